/*
 * Parses update info from JSON: a numeric version code, a display name and a download address,
 * each kept only when its key exists. A JSONException is logged and leaves the later fields unset;
 * versionCode stays 0 if absent.
 */
package com.valretia.bus.bean;

import com.valretia.bus.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Version {

    private int versionCode;
    private String versionName;
    private String url;

    public Version(JSONObject o) {
        try {
            if (o.has("version_code")) {
                this.versionCode = o.getInt("version_code");
            }
            if (o.has("version_name")) {
                this.versionName = o.getString("version_name");
            }
            if (o.has("app_url")) {
                this.url = o.getString("app_url");
            }
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

}
