/*
 * The about section: it inflates fragment_about and sets up the shared title bar with title_about.
 */
package com.valretia.bus.tj;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AboutFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		// Relies on fragment_about containing the title bar views that BaseFragment.initTop looks
		// up.
		initTop(view, R.string.title_about);
		return view;
	}
}
