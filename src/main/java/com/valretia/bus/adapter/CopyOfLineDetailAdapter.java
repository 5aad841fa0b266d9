/*
 * Binds one line's stations to list rows whose content is stretched to screen width inside a
 * horizontal scroll view, so the action buttons sit off-screen to the right until the row is
 * swiped. On finger release the row snaps fully open or shut. Opening a row records it in
 * mShowPosition and redraws the list, so getView closes any other recycled row that is still
 * scrolled open. Stations with a zero count show a gray dot and hide the count, get-off and
 * realtime buttons. The row content and each button start a screen or service with the line,
 * station or bus data.
 */
package com.valretia.bus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valretia.bus.bean.Line;
import com.valretia.bus.bean.Station;
import com.valretia.bus.tj.GetoffActivity;
import com.valretia.bus.tj.R;
import com.valretia.bus.tj.ReachService;
import com.valretia.bus.tj.RealtimeActivity;
import com.valretia.bus.tj.StationDetailActivity;
import com.valretia.bus.utils.ToastUtil;

public class CopyOfLineDetailAdapter extends BaseListAdapter<Station> {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private Line mLine;
	/**
	 * Screen width in pixels, read once; each inflated row's content gets this width so that it
	 * alone fills the visible area.
	 */
	private int mWidth;
	
	/**
	 * Position of the row last swiped open, or -1 before any row has been opened.
	 */
	private int mShowPosition = -1;

	public CopyOfLineDetailAdapter(Context context, Line line) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mLine = line;
		mWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_line_detail1, null);
			holder = new ViewHolder();
			holder.hsv = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
			holder.content = (LinearLayout) convertView.findViewById(R.id.content);
			holder.dot = (ImageView) convertView.findViewById(R.id.dot);
			holder.s_name = (TextView) convertView.findViewById(R.id.s_name);
			holder.in_time = (TextView) convertView.findViewById(R.id.in_time);
			holder.buttons = (LinearLayout) convertView.findViewById(R.id.buttons);
			holder.reach = (Button) convertView.findViewById(R.id.btn_reach);
			holder.getoff = (Button) convertView.findViewById(R.id.btn_getoff);
			holder.realtime = (Button) convertView.findViewById(R.id.btn_realtime);
			// Widening the content to the full screen width pushes the buttons past the right
			// edge; this is done only on inflation because recycled rows keep it.
			ViewGroup.LayoutParams params = holder.content.getLayoutParams();
			params.width = mWidth;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Station station = getItem(position);
		holder.s_name.setText(station.getName());
		
		// 人数为0时不显示
		if (station.getNum() == 0) {
			holder.in_time.setVisibility(View.GONE);
			holder.dot.setImageResource(R.drawable.dot_gray);
			holder.getoff.setVisibility(View.GONE);
			holder.realtime.setVisibility(View.GONE);
		} else {
			holder.dot.setImageResource(R.drawable.dot_red);
			holder.in_time.setVisibility(View.VISIBLE);
			holder.in_time.setText(station.getNum() + "人");
			holder.getoff.setVisibility(View.VISIBLE);
			holder.realtime.setVisibility(View.VISIBLE);
		}
		
		// 点击查看站点信息
		holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StationDetailActivity.class);
				intent.putExtra("station", station);
				mContext.startActivity(intent);
			}
		});
		
		final ViewHolder itemHolder = holder;
		holder.hsv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// Snap rule, for example with buttons 300 px wide: releasing at scrollX
						// 140 is under 150 and closes the row, while releasing at 160 scrolls to
						// 300 and opens it.
						int x = itemHolder.hsv.getScrollX();
						int w = itemHolder.buttons.getWidth();
						if (x < w / 2) {
							itemHolder.hsv.smoothScrollTo(0, 0);
						} else {
							itemHolder.hsv.smoothScrollTo(w, 0);
							mShowPosition = position;
							notifyDataSetChanged();
						}
						// Returning true consumes the release event, so the scroll view does not
						// handle it further.
						ret = true;
						break;
				}
				return ret;
			}
		});
		
		// A recycled view keeps the scroll offset of the row it last showed, so any row other than
		// the opened one is scrolled back shut when rebound.
		if (holder.hsv.getScrollX() != 0) {
			if (position != mShowPosition) {
				holder.hsv.smoothScrollTo(0, 0);
			}
		}
		
		// 到达提醒
		holder.reach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reach reminder is handed to the service with both line and station, and the
				// toast appears right after the start request without waiting for the service.
				Intent intent = new Intent(mContext, ReachService.class);
				intent.putExtra("line", mLine);
				intent.putExtra("station", station);
				mContext.startService(intent);
				ToastUtil.toast(R.string.reach_remind_setted);
			}
		});
		
		// 下车提醒
		holder.getoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GetoffActivity.class);
				intent.putExtra("line", mLine);
				intent.putExtra("busNo", station.getBusNo());
				// Passes the row index, not the station, alongside the bus number.
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});
		
		// 查看实时信息
		holder.realtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RealtimeActivity.class);
				intent.putExtra("busNo", station.getBusNo());
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	static class ViewHolder {
		private HorizontalScrollView hsv;
		private LinearLayout content;
		private ImageView dot;
		private TextView s_name;
		private TextView in_time;
		private LinearLayout buttons;
		private Button reach;
		private Button getoff;
		private Button realtime;
	}

}
