/*
 * Lists shlokas fetched from a remote JSON API and opens JapListDetailActivity for the one tapped.
 * initComponentJap checks connectivity and starts the Getslokas task, which fills listslokas in
 * the background and then builds the list adapter on the UI thread. The ad bar follows the stored
 * add_type: LoadAdd runs on each resume, and the Handler is cleared on pause so the local rotation
 * stops.
 */
package com.mivilor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivilor.adapter.ItemListAdapter;
import com.mivilor.services.LoginService;
import com.mivilor.utility.ConnectionDetector;
import com.mivilor.utility.ProgressHUD;
import com.mivilor.utility.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JapActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, Animation.AnimationListener {

	private Context appContext;
	private ConnectionDetector cd;
	/**
	 * Filled by Getslokas on the background thread, then read by the adapter and onItemClick; list
	 * positions map directly to its indexes.
	 */
	private ArrayList<JSONObject> listslokas;
	private ItemListAdapter adapter;
	/**
	 * Runs the local ad rotation on the UI thread; onPause removes all its callbacks.
	 */
	private final Handler handler = new Handler();
	ImageLoader imageLoader = ImageLoader.getInstance();
    Animation animFadein;
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.showImageForEmptyUri(R.drawable.banner)
			.showImageOnFail(R.drawable.banner)
			.showImageOnLoading(R.drawable.banner).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		setContentView(R.layout.activity_jap);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		appContext = JapActivity.this;
		initComponentJap();
	}


	@Override
	protected void onResume() {
		super.onResume();
		LoadAdd();
	}

	/** Stops the local ad rotation; LoadAdd starts it again on resume. */
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
	}
	
	private void initComponentJap() {
		cd = new ConnectionDetector(appContext);
		((ImageView) findViewById(R.id.imgvwNavLeft))
				.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.imgvwNavLeft))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.txtHeadingNav))
			.setText(R.string.str_krishna);
		Utility.blink((TextView) findViewById(R.id.txtHeadingNav));
		((ListView) findViewById(R.id.lstvwJap))
				.setOnItemClickListener(this);
		
		// initialization of animation
		animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_in_right);
		animFadein.setAnimationListener(this);

		// Configures the shared ImageLoader before LoadAdd in onResume can display any ad image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(appContext));
		listslokas = new ArrayList<JSONObject>();
		// Without a connection no request is made; the list stays empty and only a toast appears.
		if (cd.isConnectingToInternet()) {
			new Getslokas().execute();
		} else {
			Toast.makeText(appContext, R.string.str_chk_network,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imgvwNavLeft) {
			finish();
		} 
	}

	/**
	 * Fetches all shlokas and hands onPostExecute a status string: "successfully", "failed", null
	 * when no response came, or the raw response when parsing fails or the result is unknown.
	 */
	public class Getslokas extends AsyncTask<String, Void, String> {
		private ProgressHUD progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The progress dialog can be cancelled; doing so cancels the task, and AsyncTask then
			// skips onPostExecute.
			progress = ProgressHUD.show(appContext, "Please wait", true, false,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
		}

		@Override
		protected String doInBackground(String... params) {
			String result;
			String response = Utility
					.findJSONFromUrl("http://admin.mantra-api.example/dhanlabh_api/dhanlabh_api.php?method=GetAllShlok");
			if (response != null) {
				try {
					JSONObject jobj = new JSONObject(response);
					result = jobj.getString("result");
					if (result.equals("successfully")) {
						JSONArray jarraySlokas = jobj
								.getJSONArray("all_shlok");

						// The list is replaced only when the array has entries; an empty array
						// still reports success and leaves the list as it was.
						if (jarraySlokas != null && jarraySlokas.length() > 0) {
							listslokas.clear();
							for (int i = 0; i < jarraySlokas.length(); i++) {
								JSONObject jobjSlokas = jarraySlokas
										.getJSONObject(i);
								listslokas.add(jobjSlokas);
							}
						}
						return result;
					} else if (result.equals("failed")) {
						return result;
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			// A non-null string returned here matches no branch in onPostExecute, so only the
			// progress dialog is dismissed.
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result is " + result);

			if (progress.isShowing()) {
				progress.dismiss();
			}
			if (result == null) {
				Toast.makeText(appContext, R.string.str_chk_network,
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("successfully")) {
				// The adapter is created only after the background fill has finished, so the list
				// view and onItemClick see the complete list.
				adapter = new ItemListAdapter(appContext,1, listslokas);
				((ListView) findViewById(R.id.lstvwJap)).setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else if (result.equals("failed")) {
				((TextView) findViewById(R.id.txtNolistJap))
						.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtNolistJap))
						.setText("No slokas available");
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		    // Passes the chosen item to the detail screen as a JSON string extra under jobject.
		    JSONObject json=listslokas.get(position);
		    Intent i=new Intent(appContext, JapListDetailActivity.class);
		    i.putExtra("jobject", json.toString());
		    startActivity(i);
	}
	@Override
	public void onBackPressed() {
		
		finish();
		super.onBackPressed();
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * Same add_type rules as the home screen, without the bottom padding change.
	 */
	public void LoadAdd() {
		if (Utility.getSharedPreferences(appContext, "add_type").length() > 0) {
			stopService(new Intent(JapActivity.this, LoginService.class));
			if (Utility.getSharedPreferences(appContext, "add_type").equals(
					"google")) {
				((RelativeLayout) findViewById(R.id.layAdd_jap))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.LocalAdd_jap))
						.setVisibility(View.INVISIBLE);
				AdView adView = (AdView) findViewById(R.id.adView);
				adView.setVisibility(View.VISIBLE);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} else if (Utility.getSharedPreferences(appContext, "add_type")
					.equals("local")) {
				((RelativeLayout) findViewById(R.id.layAdd_jap))
				.setVisibility(View.VISIBLE);
		((AdView) findViewById(R.id.adView))
				.setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.LocalAdd_jap))
				.setVisibility(View.VISIBLE);
				// rotates through the local ads every 15 seconds
				handler.postDelayed(new Runnable() {
					// Index into LoginService.Addlist; each resume's new Runnable starts at the
					// first ad.
					int AddNo = 0;

					@Override
					public void run() {

						try {
							// Errors are caught and printed so the animation and rescheduling
							// below still run.
							JSONObject json = LoginService.Addlist.get(AddNo);

							imageLoader.displayImage(
									json.getString("image"),
									(ImageView) findViewById(R.id.LocalAdd_jap),
									options);
						} catch (Exception e) {

							e.printStackTrace();
						}

						((ImageView) findViewById(R.id.LocalAdd_jap))
								.startAnimation(animFadein);

						// Wraps to 0 at the end: with 2 ads the order is 0, 1, 0, 1.
						AddNo++;
						if (AddNo == LoginService.Addlist.size()) {
							AddNo = 0;
						}

						// First run after 2000 ms, then every 15000 ms until onPause clears the
						// Handler.
						handler.postDelayed(this, 15000);
					}

				}, 2000);

			} else if (Utility.getSharedPreferences(appContext, "add_type").equals(
					"off")) {
				((RelativeLayout) findViewById(R.id.layAdd_jap))
				.setVisibility(View.GONE);
		((AdView) findViewById(R.id.adView))
				.setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.LocalAdd_jap))
				.setVisibility(View.INVISIBLE);
			}
		} else {
			// No ad type stored yet, so LoginService is started.
			startService(new Intent(JapActivity.this, LoginService.class));
		}
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		
	}


	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}


	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
