/*
 * Shows each News as one row with its title and its time formatted as a date. It inflates
 * item_news only when the list gives no view to reuse. Its TextViews are cached in a ViewHolder on
 * the view's tag, so recycled rows skip findViewById.
 */
package com.valretia.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valretia.bus.bean.News;
import com.valretia.bus.tj.R;
import com.valretia.bus.utils.TimeUtil;

/**
 * News rows: the title and its date.
 */
public class NewsListAdapter extends BaseListAdapter<News> {

	private LayoutInflater inflater;

	public NewsListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means the list has no row to recycle, so the layout is inflated and
		// its holder is attached as the tag. The else branch relies on every reused view having
		// come from this branch.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_news, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		News news = getItem(position);
		holder.title.setText(news.getTitle());
		// The time is in milliseconds, and TimeUtil turns it into a yyyy-MM-dd string; a News
		// whose time was never set shows the date for 0 ms.
		holder.time.setText(TimeUtil.toDate(news.getTime()));
		return convertView;
	}

	static class ViewHolder {
		private TextView title;
		private TextView time;
	}
}
