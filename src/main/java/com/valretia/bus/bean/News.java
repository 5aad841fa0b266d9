/*
 * Serializable news item filled from one JSON object with the keys news_title, news_content and
 * news_time.
 */
package com.valretia.bus.bean;

import com.valretia.bus.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class News implements Serializable {

    private static final long serialVersionUID = 1L;
    private String title;
    private String content;
    private long time;

    /**
     * A missing key leaves its field at 0 or null.
     */
    public News(JSONObject o) {
        // Keys are read in this order, and a JSONException (a value of the wrong type) skips every
        // later key and is only logged. For example, a news_time of "today" throws, so time stays
        // 0 while an earlier title has already been kept.
        try {
            if (o.has("news_title")) {
                this.title = o.getString("news_title");
            }
            if (o.has("news_content")) {
                this.content = o.getString("news_content");
            }
            if (o.has("news_time")) {
                this.time = o.getLong("news_time");
            }
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

}
