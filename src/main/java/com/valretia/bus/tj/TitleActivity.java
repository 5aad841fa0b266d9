/*
 * Sets up an activity's title bar: both initTop overloads put text into the title view and turn
 * the menu button into a back button that finishes the activity. They must be called after the
 * content view is set, since both look up views by id.
 */
package com.valretia.bus.tj;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class TitleActivity extends FragmentActivity {

	public void initTop(int resId) {
		TextView title = (TextView) findViewById(R.id.textView_title);
		title.setText(resId);

		ImageButton back = (ImageButton) findViewById(R.id.btn_menu);
		back.setImageResource(R.drawable.btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Same as the resource-id version but takes literal text.
	 */
	public void initTop(String t) {
		TextView title = (TextView) findViewById(R.id.textView_title);
		title.setText(t);

		ImageButton back = (ImageButton) findViewById(R.id.btn_menu);
		back.setImageResource(R.drawable.btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
