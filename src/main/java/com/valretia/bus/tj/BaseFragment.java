/*
 * Base class for the sections that MainActivity swaps in.
 */
package com.valretia.bus.tj;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

/**
 * A section of MainActivity. Its title bar's btn_menu opens the section list.
 */
public class BaseFragment extends Fragment {

	/**
	 * Precondition: the view must contain textView_title and btn_menu, and the fragment must be
	 * attached to a MainActivity, since the click handler casts getActivity() to it.
	 */
	public void initTop(View view, int resId) {
		TextView title = (TextView) view.findViewById(R.id.textView_title);
		title.setText(resId);

		view.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showMenu();
			}
		});
	}
}
