/*
 * Binds a line's stations to rows showing the station name, a dot marking the station held in
 * BusApplication.mClickStation, and one inflated view per bus near that station. The get-off and
 * reach buttons reflect and toggle the stations held in BusApplication.mGetoffStation and
 * BusApplication.mReachStation. Tapping the button on the currently set station clears that field,
 * while tapping it on any other station opens GetoffActivity or ReachActivity with the station.
 * Every match against these shared fields compares station numbers, and each tap redraws the list
 * so the pressed images follow the fields.
 */
package com.valretia.bus.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valretia.bus.bean.Bus;
import com.valretia.bus.bean.Line;
import com.valretia.bus.bean.Station;
import com.valretia.bus.tj.BusApplication;
import com.valretia.bus.tj.GetoffActivity;
import com.valretia.bus.tj.R;
import com.valretia.bus.tj.ReachActivity;
import com.valretia.bus.utils.LocationUtil;

public class LineDetailAdapter extends BaseListAdapter<Station> {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Line passed to ReachActivity together with the tapped station.
	 */
	private Line mLine;

	public LineDetailAdapter(Context context, Line line) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mLine = line;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_line_detail, null);
			holder = new ViewHolder();
			holder.dot = (ImageView) convertView.findViewById(R.id.dot);
			holder.s_name = (TextView) convertView.findViewById(R.id.s_name);
			holder.reach = (ImageButton) convertView.findViewById(R.id.btn_reach);
			holder.getoff = (ImageButton) convertView.findViewById(R.id.btn_getoff);
			holder.layoutBus = (LinearLayout) convertView.findViewById(R.id.layout_bus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Station station = getItem(position);
		holder.s_name.setText(station.getName());

		// Compared by station number, so a different Station object with the same number still
		// gets the red dot.
		if (BusApplication.mClickStation != null
				&& BusApplication.mClickStation.getNo().equals(station.getNo())) {
			holder.dot.setImageResource(R.drawable.dot_red);
		} else {
			holder.dot.setImageResource(R.drawable.dot_gray);
		}
		
		if (station.getBuses().size() == 0) {
			holder.layoutBus.setVisibility(View.GONE);
		} else {
			holder.layoutBus.setVisibility(View.VISIBLE);
			// Recycled rows keep the bus views of the station they last showed, so those are
			// removed before this station's buses are added; when there are no buses the container
			// is only hidden.
			holder.layoutBus.removeAllViews();
			for (int i = 0; i < station.getBuses().size(); i++) {
				holder.layoutBus.addView(getBusView(station.getBuses().get(i)));
			}
		}

		// getoff
		Station getoffStation = BusApplication.mGetoffStation;
		// The pressed image marks the station that currently holds the get-off reminder; every
		// other row gets the normal image, which also resets recycled rows.
		if (getoffStation != null && getoffStation.getNo().equals(station.getNo())) {
			holder.getoff.setImageResource(R.drawable.btn_getoff_pressed);
		} else {
			holder.getoff.setImageResource(R.drawable.btn_getoff);
		}
		holder.getoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The get-off reminder requires location. When LocationUtil.isOpen is false, a
				// dialog offers LocationUtil.openGPS, and cancel does nothing.
				if (LocationUtil.isOpen(mContext)) {
					
					Station getoffStation = BusApplication.mGetoffStation;
					if (getoffStation != null
							&& getoffStation.getNo().equals(station.getNo())) {
						// Tapping the already-set station clears the reminder instead of reopening
						// the screen.
						BusApplication.mGetoffStation = null;
					} else {
						Intent intent = new Intent(mContext, GetoffActivity.class);
						intent.putExtra("station", station);
						mContext.startActivity(intent);
					}
					// Redraws every row so the button images match BusApplication.mGetoffStation.
					notifyDataSetChanged();
				} else {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.app_name)
							.setMessage(R.string.no_gps)
							.setPositiveButton(R.string.btn_confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											LocationUtil.openGPS(mContext);
										}
									}
							)
							.setNegativeButton(R.string.btn_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {}
									}
							)
							.create().show();
				}
			}
		});

		// reach
		Station reachStation = BusApplication.mReachStation;
		if (reachStation != null && reachStation.getNo().equals(station.getNo())) {
			holder.reach.setImageResource(R.drawable.btn_reach_pressed);
		} else {
			holder.reach.setImageResource(R.drawable.btn_reach);
		}
		holder.reach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Station reachStation = BusApplication.mReachStation;
				// Same toggle as the get-off button, keyed on BusApplication.mReachStation; no
				// location check is made here.
				if (reachStation != null && reachStation.getNo().equals(station.getNo())) {
					BusApplication.mReachStation = null;
				} else {
					Intent intent = new Intent(mContext, ReachActivity.class);
					intent.putExtra("line", mLine);
					intent.putExtra("station", station);
					mContext.startActivity(intent);
				}
				notifyDataSetChanged();
			}
		});

		return convertView;
	}
	
	/**
	 * Inflates a fresh view on every call, so each bind of a row builds new views for all its
	 * buses. The vehicle number is wrapped in full-width parentheses, and the people count appears
	 * only when it is above zero. The distance is shown in meters, and the realtime button is
	 * always hidden.
	 */
	public View getBusView(Bus bus) {
		View view = mInflater.inflate(R.layout.view_bus, null);
		TextView busNo = (TextView) view.findViewById(R.id.busno);
		busNo.setText("（" + bus.getVehicleNo() + "）");
		TextView peopleNum = (TextView) view.findViewById(R.id.people);
		if (bus.getPeopleNum() > 0) {
			peopleNum.setVisibility(View.VISIBLE);
			peopleNum.setText(bus.getPeopleNum() + "人");
		} else {
			peopleNum.setVisibility(View.GONE);
		}
		TextView distance = (TextView) view.findViewById(R.id.distance);
		distance.setText("距离本站" + bus.getDistance() + "米");
		ImageButton realtime = (ImageButton) view.findViewById(R.id.btn_realtime);
		realtime.setVisibility(View.GONE);
		return view;
	}

	static class ViewHolder {
		private ImageView dot;
		private TextView s_name;
		private LinearLayout layoutBus;
		private ImageButton reach;
		private ImageButton getoff;
	}
	
}
