/*
 * Lists the transfers saved as FAVORITE in MyTransferUtil and opens TransferDetailActivity for the
 * tapped one. The database helper is opened in onCreate, shared with the adapter, and closed in
 * onDestroy. onStart reloads the list on a background AsyncTask each time the fragment starts, so
 * favorites toggled in the detail activity show when the user returns.
 */
package com.valretia.bus.tj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valretia.bus.adapter.TransferListAdapter;
import com.valretia.bus.bean.Transfer;
import com.valretia.bus.db.MyTransferUtil;

import java.util.List;

public class TransferFavoriteFragment extends BaseFragment {

    private TransferListAdapter mAdapter;
    private MyTransferUtil mDBUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDBUtil = new MyTransferUtil(getActivity());
        mDBUtil.open();
        mAdapter = new TransferListAdapter(getActivity());
        mAdapter.setDbUtil(mDBUtil);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transferfavorite, container, false);
        ListView transfers = (ListView) view.findViewById(R.id.listView_lines);
        transfers.setAdapter(mAdapter);
        transfers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TransferDetailActivity.class);
                // The Transfer is passed under "transfer", the key TransferDetailActivity reads in
                // onCreate.
                intent.putExtra("transfer", mAdapter.getItem(position));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh task is needed on each start, because an AsyncTask instance can execute only
        // once.
        new GetMyTransfers().execute();
    }

    @Override
    public void onDestroy() {
        mDBUtil.close();
        super.onDestroy();
    }

    private class GetMyTransfers extends AsyncTask<Void, Void, List<Transfer>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Transfer> doInBackground(Void... params) {
            // The query runs off the main thread, using the helper opened in onCreate.
            return mDBUtil.getTransfers(MyTransferUtil.FAVORITE);
        }

        @Override
        protected void onPostExecute(List<Transfer> result) {
            // The list is cleared before the refill so a reload does not duplicate rows.
            mAdapter.clear();
            if (result.size() > 0) {
                mAdapter.addAll(result);
                mAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }

}
