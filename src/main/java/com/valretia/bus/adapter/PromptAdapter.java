/*
 * Lists point-of-interest results from the map search, one row per result, with each result's name
 * and address in two text views.
 */
package com.valretia.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.MKPoiInfo;
import com.valretia.bus.tj.R;

public class PromptAdapter extends BaseListAdapter<MKPoiInfo> {

	private LayoutInflater inflater;

	public PromptAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_prompt, null);
			holder = new ViewHolder();
			holder.promptKey = (TextView) convertView.findViewById(R.id.prompt_key);
			holder.promptDistrict = (TextView) convertView.findViewById(R.id.prompt_district);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MKPoiInfo prompt = getItem(position);
		// Name and address are read straight from the result's public fields.
		holder.promptKey.setText(prompt.name);
		holder.promptDistrict.setText(prompt.address);
		
		return convertView;
	}

	static class ViewHolder {
		private TextView promptKey;
		private TextView promptDistrict;
	}
	
}
