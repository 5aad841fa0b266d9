/*
 * Shows Station items with a 1-based index, name and direction label, reusing row views through a
 * ViewHolder stored in the tag. When a MyStationUtil is set, the row button removes the station
 * from the adapter and then from the database by its number; otherwise it shows an arrow icon with
 * no click action. The helper must be set before rows are drawn for the delete mode to appear.
 */
package com.valretia.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valretia.bus.bean.Station;
import com.valretia.bus.db.MyStationUtil;
import com.valretia.bus.tj.R;

public class StationListAdapter extends BaseListAdapter<Station> {

	/**
	 * Null by default, which leaves rows without a delete action.
	 */
	private MyStationUtil mDbUtil;

	public void setDbUtil(MyStationUtil mDbUtil) {
		this.mDbUtil = mDbUtil;
	}

	private LayoutInflater inflater;
	public StationListAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_station, null);
			holder = new ViewHolder();
			holder.station_position = (TextView) convertView
					.findViewById(R.id.station_position);
			holder.station_name = (TextView) convertView
					.findViewById(R.id.station_name);
			holder.station_direction = (TextView) convertView
					.findViewById(R.id.station_direction);
			holder.btn_delete = (ImageButton) convertView
					.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Station station = getItem(position);
		holder.station_position.setText(String.valueOf(position + 1));
		holder.station_name.setText(station.getName());
		// Putting the constant first tolerates a null direction; only "1" gives the up-direction
		// label, and anything else, such as "2" or null, shows the down-direction label.
		if ("1".equals(station.getDirection())) {
			holder.station_direction.setText("上行");
		} else {
			holder.station_direction.setText("下行");
		}
		if (mDbUtil != null) {
			holder.btn_delete
					.setImageResource(R.drawable.abs__ic_clear_search_api_holo_light);
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The station is captured when the row is bound, so the database removal still
					// has its number after the adapter list has changed.
					remove(position);
					notifyDataSetChanged();
					mDbUtil.removeStation(station.getNo());
				}
			});
		}else{
			holder.btn_delete.setImageResource(R.drawable.ic_arrow1);
			// Drops any delete listener a recycled row still holds from an earlier bind.
			holder.btn_delete.setOnClickListener(null);

		}
		return convertView;
	}

	static class ViewHolder {
		private TextView station_position, station_name, station_direction;
		private ImageButton btn_delete;
	}
}
