/*
 * Lists station-name strings with a 1-based position label, in one of two modes chosen by whether
 * a StationHistoryUtil has been set. With one, each row's button deletes the entry from both the
 * adapter and the database; without it, the button shows an arrow and does nothing. Child views
 * are cached in a ViewHolder kept in each row's tag.
 */
package com.valretia.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valretia.bus.db.StationHistoryUtil;
import com.valretia.bus.tj.R;

public class StationHistoryAdapter extends BaseListAdapter<String> {

	private LayoutInflater inflater;
	
	public StationHistoryAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * Optional; set through setDbUtil before rows are bound to turn on deletion.
	 */
	private StationHistoryUtil mDbUtil;

	public void setDbUtil(StationHistoryUtil mDbUtil) {
		this.mDbUtil = mDbUtil;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_station, null);
			holder = new ViewHolder();
			holder.station_position = (TextView) convertView.findViewById(R.id.station_position);
			holder.station_name = (TextView) convertView.findViewById(R.id.station_name);
			holder.station_direction = (TextView) convertView.findViewById(R.id.station_direction);
			holder.btn_delete = (ImageButton)convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final String s = getItem(position);
		// Position 0 is shown as "1".
		holder.station_position.setText(String.valueOf(position+1));
		holder.station_name.setText(s);
		// History rows carry only a name, so the direction field is hidden and takes no space.
		holder.station_direction.setVisibility(View.GONE);
		if (mDbUtil != null) {
			holder.btn_delete.setImageResource(R.drawable.abs__ic_clear_search_api_holo_light);
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the item from the adapter first, then the stored entry by its
					// string, then redraws; without notifyDataSetChanged the list would keep
					// showing the deleted row.
					remove(position);
					mDbUtil.remove(s);
					notifyDataSetChanged();
				}
			});
		}else{
			holder.btn_delete.setImageResource(R.drawable.ic_arrow1);
			// Clearing the listener stops a recycled row from keeping a delete action bound
			// earlier.
			holder.btn_delete.setOnClickListener(null);
		}
		return convertView;
	}

	static class ViewHolder {
		private TextView station_position, station_name,station_direction;
		private ImageButton btn_delete;
	}
}
