/*
 * Frameless loading dialog fragment shown by the screens that fetch remote data; callers show it
 * with a tag and later remove it with dismissAllowingStateLoss.
 */
package com.valretia.bus.tj;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LoadingDialog extends DialogFragment {
	public static final String NAME = "LoadingDialog";
	private DialogInterface.OnCancelListener mCancelListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.loading, null, false);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (mCancelListener != null) {
			// The optional listener runs before the framework's own cancel handling; with none
			// set, cancelling behaves as in a plain DialogFragment.
			mCancelListener.onCancel(dialog);
		}
		super.onCancel(dialog);
	}

	public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
		mCancelListener = cancelListener;
	}

	public static LoadingDialog newInstance(Bundle bundle) {
		LoadingDialog dialog = new LoadingDialog();
		dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog);
		dialog.setArguments(bundle);
		return dialog;
	}

	public static LoadingDialog newInstance() {
		LoadingDialog dialog = new LoadingDialog();
		dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog);
		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Adding through a transaction committed with commitAllowingStateLoss avoids the
		// IllegalStateException that a normal commit throws once the host has saved its state, for
		// example when a task starts while the screen is going away.
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}
}
