/*
 * Shows one news item received as the serializable "news" extra sent by NewsFragment, filling the
 * title, the content and a date that TimeUtil.toDate builds from its time.
 */
package com.valretia.bus.tj;

import android.os.Bundle;
import android.widget.TextView;

import com.valretia.bus.bean.News;
import com.valretia.bus.utils.TimeUtil;

public class NewsActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		initTop(R.string.title_news);

		News news = (News) getIntent().getSerializableExtra("news");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(news.getTitle());
		TextView content = (TextView) findViewById(R.id.content);
		content.setText(news.getContent());
		TextView time = (TextView) findViewById(R.id.time);
		time.setText(TimeUtil.toDate(news.getTime()));
	}
}
