/*
 * Keeps a backing ArrayList for list adapters and leaves each row's view to subclasses. Edits go
 * straight to the list, so callers must call notifyDataSetChanged afterwards. Subclasses read rows
 * back through getItem.
 */
package com.valretia.bus.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A BaseAdapter over a list. Changes to the list show after notifyDataSetChanged.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	private List<T> mList = new ArrayList<T>();

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so after remove the ids of all later rows shift down by
		// one.
		return position;
	}

	public void clear() {
		mList.clear();
	}

	public void addAll(Collection<? extends T> items) {
		mList.addAll(items);
	}

	public void addItem(T item) {
		mList.add(item);
	}

	public void remove(int position) {
		mList.remove(position);
	}
}
