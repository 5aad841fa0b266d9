/*
 * Shows lines as numbered rows with the name and the start-end direction. When a MyLineUtil has
 * been given through setDbUtil, each row's button deletes that line from both the list and the
 * database. Without one, the button shows an arrow and does nothing.
 */
package com.valretia.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valretia.bus.bean.Line;
import com.valretia.bus.db.MyLineUtil;
import com.valretia.bus.tj.R;

public class LineListAdapter extends BaseListAdapter<Line> {

	private LayoutInflater inflater;
	
	private MyLineUtil mDbUtil;
	
	public LineListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Every row bound after this call is in delete mode; rows already on screen change only after
	 * the next redraw.
	 */
	public void setDbUtil(MyLineUtil dbUtil) {
		mDbUtil = dbUtil;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_line, null);
			holder = new ViewHolder();
			holder.line_position = (TextView) convertView.findViewById(R.id.line_position);
			holder.line_name = (TextView) convertView.findViewById(R.id.line_name);
			holder.line_direction = (TextView) convertView.findViewById(R.id.line_direction);
			holder.btn_delete = (ImageButton) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Line line = getItem(position);
		
		// Numbering is one-based: position 0 shows 1.
		holder.line_position.setText(String.valueOf(position + 1));
		holder.line_name.setText(line.getName());
		holder.line_direction.setText(line.getStartStation() + "-" + line.getEndStation());
		
		if (mDbUtil != null) {
			holder.btn_delete.setImageResource(R.drawable.abs__ic_clear_search_api_holo_light);
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the line from the adapter first, then from the database by line
					// number, then redraws so the following rows renumber and capture their new
					// positions.
					remove(position);
					mDbUtil.removeLine(line.getNo());
					notifyDataSetChanged();
				}
			});
		} else {
			holder.btn_delete.setImageResource(R.drawable.ic_arrow1);
			// Clears any delete listener that a recycled row may still carry.
			holder.btn_delete.setOnClickListener(null);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		private TextView line_position;
		private TextView line_name;
		private TextView line_direction;
		private ImageButton btn_delete;
	}

}
