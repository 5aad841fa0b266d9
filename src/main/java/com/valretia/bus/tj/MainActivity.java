/*
 * Hosts one section fragment at a time in fragment_container. The first section comes from the
 * "pos" extra, and later ones from the menu that BaseFragment's btn_menu opens through showMenu.
 * Both paths end in showSection, which maps a position to a fragment in the same order as
 * R.array.sections.
 */
package com.valretia.bus.tj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Shows one section at a time, starting with the one at the "pos" extra. The positions follow
 * R.array.sections.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// A recreated activity gets its section back from the fragment manager.
		if (savedInstanceState == null) {
			// A missing "pos" extra gives 0, which shows LineSearchFragment.
			showSection(getIntent().getIntExtra("pos", 0));
		}
	}

	/**
	 * The list of sections by name; a pick replaces the section shown.
	 */
	public void showMenu() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setItems(R.array.sections, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index of the tapped item in R.array.sections is passed on as the
						// position, so the array order must match the cases in showSection.
						showSection(which);
					}
				}).show();
	}

	public void showSection(int pos) {
		Fragment fragment;
		// Position 0 and any position with no case, such as -1 or 8, fall to the default and show
		// LineSearchFragment.
		switch (pos) {
		case 1:
			fragment = new StationSearchFragment();
			break;
		case 2:
			fragment = new TransferSearchFragment();
			break;
		case 3:
			fragment = new MyFavoriteFragment();
			break;
		case 4:
			fragment = new NewsFragment();
			break;
		case 5:
			fragment = new MyLineFragment();
			break;
		case 6:
			fragment = new UpdateFragment();
			break;
		case 7:
			fragment = new AboutFragment();
			break;
		default:
			fragment = new LineSearchFragment();
			break;
		}
		// replace removes the section shown before, so only one section is attached at a time.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment).commit();
	}
}
