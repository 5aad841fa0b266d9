/*
 * Binds each Line item to an item_station_detail row for a list view, showing the line name with
 * its vehicle number, its distance from this station and, when positive, a passenger count.
 * getView looks up the child views once per inflated row, caches them in a ViewHolder stored as
 * the view tag, and reuses them when the row is recycled.
 */
package com.valretia.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valretia.bus.bean.Line;
import com.valretia.bus.tj.R;

public class StationDetailAdapter extends BaseListAdapter<Line> {

	private LayoutInflater inflater;
	private Context mContext;
	public StationDetailAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		mContext = ctx;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a freshly inflated row needs the findViewById lookups; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_station_detail, null);
			holder = new ViewHolder();
			holder.dot = (ImageView)convertView.findViewById(R.id.dot);
			holder.peopleNum = (TextView) convertView.findViewById(R.id.in_time);
			holder.name = (TextView) convertView.findViewById(R.id.line_name);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.realtime = (ImageButton)convertView.findViewById(R.id.btn_realtime);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Line line = getItem(position);
		// For example, name "5" and vehicle number "1023" display as "5(1023)".
		holder.name.setText(line.getName()+"("+line.getVehicleNo()+")");
		holder.distance.setText("距离本站"+line.getDistance()+"米");
		// A count of zero or less hides the label, and INVISIBLE rather than GONE keeps the row
		// layout from shifting. Both branches set visibility because a recycled row may arrive
		// hidden or shown.
		if(line.getNum()>0){
			holder.peopleNum.setVisibility(View.VISIBLE);
			holder.peopleNum.setText(line.getNum()+"人");
		}else{
			holder.peopleNum.setVisibility(View.INVISIBLE);
		}
		holder.realtime.setVisibility(View.INVISIBLE);
		
		return convertView;
	}

	static class ViewHolder {
		private ImageView dot;
		private TextView name, distance,peopleNum;
		private ImageView realtime;
	}
}
