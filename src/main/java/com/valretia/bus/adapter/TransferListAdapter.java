/*
 * Lists Transfer routes as "start - end" with a 1-based index, reusing inflated item_transfer rows
 * through a ViewHolder kept in the view tag. If a MyTransferUtil is supplied through setDbUtil,
 * each row button deletes that transfer; if not, the button shows an arrow and has no click
 * handler.
 */
package com.valretia.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valretia.bus.bean.Transfer;
import com.valretia.bus.db.MyTransferUtil;
import com.valretia.bus.tj.R;

public class TransferListAdapter extends BaseListAdapter<Transfer> {

	private LayoutInflater inflater;
	
	/**
	 * Stays null unless setDbUtil is called, which leaves deletion off.
	 */
	private MyTransferUtil mDbUtil;
	
	public void setDbUtil(MyTransferUtil mDbUtil) {
		this.mDbUtil = mDbUtil;
	}

	public TransferListAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_transfer, null);
			holder = new ViewHolder();
			holder.line_position = (TextView) convertView.findViewById(R.id.line_position);
			holder.line_name = (TextView) convertView.findViewById(R.id.line_name);
			holder.btn_delete = (ImageButton)convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Transfer transfer = getItem(position);
		holder.line_position.setText(String.valueOf(position+1));
		// For example, start "A" and end "B" display as "A - B".
		holder.line_name.setText(transfer.getStart()+" - "+transfer.getEnd());
		if (mDbUtil != null) {
			holder.btn_delete.setImageResource(R.drawable.abs__ic_clear_search_api_holo_light);
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The transfer and its type both go to the database helper; the adapter entry
					// is removed first and the refresh comes last so the list redraws without the
					// row.
					remove(position);
					mDbUtil.removeTransfer(transfer,transfer.getType());
					notifyDataSetChanged();
				}
			});
		}else{
			// Rows without a database helper get the arrow icon and lose any listener left over
			// from a recycled row.
			holder.btn_delete.setImageResource(R.drawable.ic_arrow1);
			holder.btn_delete.setOnClickListener(null);
			
		}
		return convertView;
	}

	static class ViewHolder {
		private TextView line_position, line_name;
		private ImageButton btn_delete;
	}
}
