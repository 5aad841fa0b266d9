/*
 * Builds the home screen. Tile sizes come from the screen's pixel size and density, and each tile
 * opens MainActivity with a "pos" extra choosing the part to show. The top bar and banner heights
 * scale with screen width, and the height left below them is split among the tiles by fixed
 * fractions. Layout params are edited in place in onCreate, before the first layout pass reads
 * them. A background Client.saveTotal call starts once the tiles are set, and its result is not
 * used.
 */
package com.valretia.bus.tj;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valretia.bus.api.Client;

public class IndexActivity extends TitleActivity
{

	/**
	 * Pixels of height left after the top bar and banner. The local H in onCreate shadows it, and
	 * it is the base for the second group of tiles.
	 */
	int H;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_index);

		initTop(R.string.app_name);

		ImageButton back = (ImageButton) findViewById(R.id.btn_menu);
		back.setVisibility(View.GONE);

		int W = getResources().getDisplayMetrics().widthPixels;
		int H = getResources().getDisplayMetrics().heightPixels;
		float density = getResources().getDisplayMetrics().density;
		float padding = 45;
		// Two tiles share a row, with 45 dp taken out for margins. At 720 px wide and density 2,
		// each is (720 - 90) / 2 = 315 px.
		int width1 = (int) ((W - padding * density) / 2);

		RelativeLayout layout_top = (RelativeLayout) findViewById(R.id.top);
		ViewGroup.LayoutParams params = layout_top.getLayoutParams();
		params.width = W;
		// Height follows width: 720 px wide gives (int)(720 × 0.14166667) = 102 px, and the banner
		// below gets (int)(720 × 0.2375) = 171 px.
		params.height = (int) (W * 0.14166667f);
		H -= params.height;

		ImageView banner_top = (ImageView) findViewById(R.id.banner_top);
		params = banner_top.getLayoutParams();
		params.width = W;
		params.height = (int) (W * 0.2375f);
		H -= params.height;

		this.H = H;

		// 留空和间隔
		H -= 60f * density;

		// The compound subtraction above casts back to int. On a 1280 px screen, 1280 - 102 - 171
		// leaves 1007, and 60 dp at density 2 brings H to 887.
		RelativeLayout layout_transfer = (RelativeLayout) findViewById(R.id.layout_transfer);
		params = layout_transfer.getLayoutParams();
		params.width = width1;
		// The transfer, line search and about-us tiles take 35%, 40% and 25% of H, the whole of
		// it. With H 887 that is 310, 354 and 221 px, and the integer math truncates each.
		params.height = (int) (H * 3.5 / 10);
		layout_transfer.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(IndexActivity.this,
						MainActivity.class);
				// Each tile passes a fixed "pos" for MainActivity: 2 here, then 0, 7, 1, 3 and 4
				// for the tiles below.
				intent.putExtra("pos", 2);
				startActivity(intent);
			}
		});

		RelativeLayout layout_linesearch = (RelativeLayout) findViewById(R.id.layout_linesearch);
		params = layout_linesearch.getLayoutParams();
		params.width = width1;
		params.height = H * 4 / 10;
		layout_linesearch.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(IndexActivity.this,
						MainActivity.class);
				intent.putExtra("pos", 0);
				startActivity(intent);
			}
		});

		RelativeLayout layout_aboutus = (RelativeLayout) findViewById(R.id.layout_aboutus);
		params = layout_aboutus.getLayoutParams();
		// Only the height is set here, so the width stays as the layout defines it.
		params.height = (int) (H * 2.5 / 10);
		layout_aboutus.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(IndexActivity.this,
						MainActivity.class);
				intent.putExtra("pos", 7);
				startActivity(intent);
			}
		});

		// The second group starts from this.H less the about-us tile and 75 dp: 1007 - 221 - 150 =
		// 636. That gives 190, 254 and 190 px for the 30/40/30 split below.
		H = (int) (this.H - params.height - 75f * density);

		RelativeLayout layout_stationsearch = (RelativeLayout) findViewById(R.id.layout_stationsearch);
		params = layout_stationsearch.getLayoutParams();
		params.width = width1;
		params.height = H * 3 / 10;
		layout_stationsearch.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(IndexActivity.this,
						MainActivity.class);
				intent.putExtra("pos", 1);
				startActivity(intent);
			}
		});

		RelativeLayout layout_favorite = (RelativeLayout) findViewById(R.id.layout_favorite);
		params = layout_favorite.getLayoutParams();
		params.width = width1;
		params.height = H * 4 / 10;
		layout_favorite.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(IndexActivity.this,
						MainActivity.class);
				intent.putExtra("pos", 3);
				startActivity(intent);
			}
		});

		RelativeLayout layout_news = (RelativeLayout) findViewById(R.id.layout_news);
		params = layout_news.getLayoutParams();
		params.width = width1;
		params.height = H * 3 / 10;
		layout_news.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(IndexActivity.this,
						MainActivity.class);
				intent.putExtra("pos", 4);
				startActivity(intent);
			}
		});

		// Runs once per onCreate. The task has no onPostExecute, so nothing on screen waits for
		// it.
		new SaveTotal().execute();
	}

	private class SaveTotal extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			return Client.saveTotal();
		}

	}

}
