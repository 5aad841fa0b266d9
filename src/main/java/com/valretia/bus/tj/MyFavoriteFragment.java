/*
 * Favourites tab with two buttons that switch a child fragment in R.id.container between line
 * favourites and transfer favourites. The fragment is itself the click listener for both buttons.
 * Each click restyles the buttons and replaces the child through the child fragment manager,
 * without adding the change to a back stack.
 */
package com.valretia.bus.tj;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class MyFavoriteFragment extends BaseFragment implements View.OnClickListener {
	private Button btnMyLine;
	private Button btnMyTransfer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_favorite, container,
				false);
		initTop(view, R.string.title_favorite);
		btnMyLine = (Button) view.findViewById(R.id.btn_myline);
		btnMyLine.setOnClickListener(this);
		btnMyTransfer = (Button) view.findViewById(R.id.btn_mytransfer);
		btnMyTransfer.setOnClickListener(this);

		// set default fragment
		// The line favourites are shown first until a button replaces them. A recreated view gets
		// its child back from the child fragment manager.
		if (savedInstanceState == null) {
			Fragment favoriteFragment = new LineFavoriteFragment();
			getChildFragmentManager().beginTransaction()
					.add(R.id.container, favoriteFragment).commit();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// change bg and textColor
		btnMyLine.setBackgroundDrawable(null);
		btnMyTransfer.setBackgroundDrawable(null);
		btnMyLine.setTextColor(Color.BLACK);
		btnMyTransfer.setTextColor(Color.BLACK);
		Fragment favoriteFragment;
		FragmentTransaction transaction;
		switch (v.getId()) {
		case R.id.btn_myline:
			btnMyLine.setBackgroundResource(R.drawable.btn_policy);
			btnMyLine.setTextColor(getResources().getColor(R.color.green));
			// A new child is created on every press, even of the button already selected, so the
			// shown list is rebuilt from scratch.
			favoriteFragment = new LineFavoriteFragment();
			transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(R.id.container, favoriteFragment).commit();
			break;
		case R.id.btn_mytransfer:
			btnMyTransfer.setBackgroundResource(R.drawable.btn_policy);
			btnMyTransfer.setTextColor(getResources().getColor(R.color.green));
			favoriteFragment = new TransferFavoriteFragment();
			transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(R.id.container, favoriteFragment).commit();
			break;
		}
	}

}
