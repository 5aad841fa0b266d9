/*
 * Summarizes each transit plan in one row: its description, total time, total distance, and the
 * walking distance summed over all its walk segments. The static formatTime and formatDistance
 * helpers turn the raw numbers into the text shown and can also be called from outside the
 * adapter.
 */
package com.valretia.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.valretia.bus.tj.R;

import java.text.DecimalFormat;

public class PlanAdapter extends BaseListAdapter<MKTransitRoutePlan> {
	
	private LayoutInflater mInflater;

	public PlanAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_plan, null);
			holder = new ViewHolder();
			holder.planTitle = (TextView) convertView.findViewById(R.id.plan_title);
			holder.planTime = (TextView) convertView.findViewById(R.id.plan_time);
			holder.planDistance = (TextView) convertView.findViewById(R.id.plan_distance);
			holder.planWalkDistance = (TextView) convertView.findViewById(R.id.plan_walk_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MKTransitRoutePlan plan = getItem(position);
		holder.planTitle.setText(plan.getContent());
		holder.planTime.setText(formatTime(plan.getTime()));
		holder.planDistance.setText(formatDistance(plan.getDistance()));
		
		// Adds up the distance of every walk segment; a plan with none shows 0米.
		int walkDistance = 0;
		for (int i = 0; i < plan.getNumRoute(); i++) {
			MKRoute route = plan.getRoute(i);
			walkDistance += route.getDistance();
		}
		holder.planWalkDistance.setText("步行" + formatDistance(walkDistance));
		return convertView;
	}
	
	// 格式化时间
	public static String formatTime(int time) {
		String s = null;
		time = time/60;
		if (time < 60) {
			s = time + "分钟";
		} else {
			int hour = time / 60;
			int min = time - hour * 60;
			if (min > 0) {
				s = hour + "小时" + min + "分";
			} else {
				s = hour + "小时";
			}
		}
		return s;
	}
	
	// 格式化距离
	public static String formatDistance(int distance) {
		String s = null;
		if (distance < 1000) {
			s = distance + "米";
		} else {
			DecimalFormat df = new DecimalFormat();
			String style = "######0.0公里";
			df.applyPattern(style);
			double i = distance * 1.0 / 1000d;
			s = df.format(i);
		}
		return s;
	}

	static class ViewHolder {
		private TextView planTitle;
		private TextView planTime;
		private TextView planDistance;
		private TextView planWalkDistance;
	}
	
}
