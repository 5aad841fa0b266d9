/*
 * Renders each transit plan as a run of labeled steps in one container, alternating walk segments
 * from getRoute and bus legs from getLine. Each step is a TextView with a walk or bus icon on its
 * left. Whichever kind has more entries leads, so walk segments come first only when they
 * outnumber the bus legs.
 */
package com.valretia.bus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.valretia.bus.tj.R;

public class CopyOfPlanAdapter extends BaseListAdapter<MKTransitRoutePlan> {

	private LayoutInflater mInflater;
	
	private Context mContext;
	
	/**
	 * Display density, used to turn 10 dp of padding into pixels; at density 2.0 that is 20 px.
	 */
	private float mDensity;

	public CopyOfPlanAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_plan, null);
			holder = new ViewHolder();
			holder.layout_plan = (LinearLayout) convertView.findViewById(R.id.layout_plan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MKTransitRoutePlan plan = getItem(position);
		
		// Recycled rows still hold the previous plan's step views, so they are cleared before
		// rebuilding.
		holder.layout_plan.removeAllViews();
		
		int routeNums = plan.getNumRoute();
		int lineNums = plan.getNumLines();
		
		// One pass per index up to the larger count; the shorter kind adds its entry only while
		// the index is still below its own count.
		for (int i = 0; i < Math.max(routeNums, lineNums); i++) {
			// Walk-first case, for example 3 walk segments and 2 bus legs give walk 0, bus 0, walk
			// 1, bus 1, walk 2.
			if (routeNums > lineNums) {
				TextView textRoute = new TextView(mContext);
				textRoute.setPadding((int) (10*mDensity), 0, (int) (10*mDensity), 0);
				// Size 17 is in scaled pixels, the unit setTextSize uses by default.
				textRoute.setTextSize(17);
				Drawable drawableRoute = mContext.getResources().getDrawable(R.drawable.ic_walk);
				// Bounds must be set explicitly because setCompoundDrawables draws a drawable only
				// within the bounds it already has.
				drawableRoute.setBounds(0, 0, drawableRoute.getIntrinsicWidth(), drawableRoute.getIntrinsicHeight());
				textRoute.setCompoundDrawables(drawableRoute, null, null, null);
				textRoute.setCompoundDrawablePadding((int) (10*mDensity));
				textRoute.setText(plan.getRoute(i).getTip());
				holder.layout_plan.addView(textRoute);
				if (i < lineNums) {
					TextView textLine = new TextView(mContext);
					textLine.setPadding((int) (10*mDensity), 0, (int) (10*mDensity), 0);
					textLine.setTextSize(17);
					Drawable drawableLine = mContext.getResources().getDrawable(R.drawable.ic_bus);
					drawableLine.setBounds(0, 0, drawableLine.getIntrinsicWidth(), drawableLine.getIntrinsicHeight());
					textLine.setCompoundDrawables(drawableLine, null, null, null);
					textLine.setCompoundDrawablePadding((int) (10*mDensity));
					textLine.setText(plan.getLine(i).getTip());
					holder.layout_plan.addView(textLine);
				}
			} else {
				// Otherwise each step shows bus i before walk i, and walk i exists only below
				// routeNums.
				TextView textLine = new TextView(mContext);
				textLine.setPadding((int) (10*mDensity), 0, (int) (10*mDensity), 0);
				textLine.setTextSize(17);
				Drawable drawableLine = mContext.getResources().getDrawable(R.drawable.ic_bus);
				drawableLine.setBounds(0, 0, drawableLine.getIntrinsicWidth(), drawableLine.getIntrinsicHeight());
				textLine.setCompoundDrawables(drawableLine, null, null, null);
				textLine.setCompoundDrawablePadding((int) (10*mDensity));
				textLine.setText(plan.getLine(i).getTip());
				holder.layout_plan.addView(textLine);
				if (i < routeNums) {
					TextView textRoute = new TextView(mContext);
					textRoute.setPadding((int) (10*mDensity), 0, (int) (10*mDensity), 0);
					textRoute.setTextSize(17);
					Drawable drawableRoute = mContext.getResources().getDrawable(R.drawable.ic_walk);
					drawableRoute.setBounds(0, 0, drawableRoute.getIntrinsicWidth(), drawableRoute.getIntrinsicHeight());
					textRoute.setCompoundDrawables(drawableRoute, null, null, null);
					textRoute.setCompoundDrawablePadding((int) (10*mDensity));
					textRoute.setText(plan.getRoute(i).getTip());
					holder.layout_plan.addView(textRoute);
				}
			}
		}
		
		return convertView;
	}

	static class ViewHolder {
		private LinearLayout layout_plan;
	}
	
}
