/*
 * Shows the installed version and, on each resume, fetches the newest version from Client on a
 * background thread. onCreate reads the local name and code from the package manager, and
 * onCreateView builds labels that show the local name. GetData's result then rewrites the "newest"
 * label and sets what the update button does. Until a result arrives, the button has no listener.
 */
package com.valretia.bus.tj;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valretia.bus.api.Client;
import com.valretia.bus.bean.Version;
import com.valretia.bus.utils.LogUtil;
import com.valretia.bus.utils.ToastUtil;

public class UpdateFragment extends BaseFragment {

	private int versionCode;
	private String versionName;
	private TextView newVersion;
	private Button btnUpdate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getCurrentVersion();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_update, container, false);
		initTop(view, R.string.title_update);
		newVersion = (TextView) view.findViewById(R.id.version_new);
		newVersion.setText("最新版本："+versionName);
		TextView localVersion = (TextView) view.findViewById(R.id.version_local);
		localVersion.setText("（当前版本："+versionName+"）");
		btnUpdate = (Button) view.findViewById(R.id.btn_update);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		new GetData().execute();
	}
	
	 public void getCurrentVersion() {
		   PackageInfo info;
		try {
			// On NameNotFoundException the code stays 0 and the name null, so both labels read
			// "null".
			info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			//版本号
			   versionCode = info.versionCode;
			   //版本名
			   versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	     
	    }
	private class GetData extends AsyncTask<Void, Void, Version>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Version doInBackground(Void... params) {
			return Client.getVersion();
		}
		
		@Override
		protected void onPostExecute(final Version version) {
			super.onPostExecute(version);
			if(version != null){
				newVersion.setText("最新版本："+version.getVersionName());
				btnUpdate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the URL through an ACTION_VIEW intent only when the server code is
						// higher, e.g. server 5 against local 4. An equal or lower code shows the
						// already-newest toast.
						if (version.getVersionCode() > versionCode) {
							LogUtil.e(version.getUrl());
							 Uri uri = Uri.parse(version.getUrl());
							 Intent it = new Intent(Intent.ACTION_VIEW, uri);
							 startActivity(it);
						} else {
							ToastUtil.toast(R.string.already_new);
						}
						
					}
				});
			}else{
				newVersion.setText("最新版本："+versionName);
				// A failed fetch resets the label and removes any listener left over from an
				// earlier resume.
				btnUpdate.setOnClickListener(null);
			}
		}
	}
	 
	
}
