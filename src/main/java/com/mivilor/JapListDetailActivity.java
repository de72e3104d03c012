/*
 * Shows one chant entry passed in as JSON text, counts how many times the user taps the read
 * button, and keeps that count in shared preferences under the entry's id so it survives restarts.
 * onCreate builds the screen through initComponentJap, which fills the text views and restores any
 * saved count; onClick increments the count and writes it back. On every resume LoadAdd reads the
 * stored "add_type" to show a Google banner, a rotating local image banner driven by the shared
 * Handler, or no banner, and starts LoginService when no type is stored yet. onPause clears the
 * Handler so rotations don't pile up across resumes.
 */
package com.mivilor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivilor.services.LoginService;
import com.mivilor.utility.ConnectionDetector;
import com.mivilor.utility.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This JapListDetailActivity is used to display Jap and its text with meaning to user.
 * */
public class JapListDetailActivity extends Activity implements View.OnClickListener,Animation.AnimationListener{

	/**
	 * Bind Ui components
	 * */
	private Context appContext;
	private ConnectionDetector cd;
	/**
	 * Running tap count for this entry; starts at 0 and is replaced by the stored value when one
	 * exists.
	 */
	private int counter=0;
	/**
	 * The entry's "id" field, used as the shared-preferences key for its count.
	 */
	private String id;
	private JSONObject jObj;
	/**
	 * Runs the local banner rotation on the main thread; onPause removes every callback posted
	 * here, and LoadAdd posts a fresh rotation on the next resume.
	 */
	private final Handler handler = new Handler();
	ImageLoader imageLoader = ImageLoader.getInstance();
	Animation animFadein;
	/**
	 * Images are cached in memory and on disc, the view is cleared before each load, and the
	 * banner drawable is shown while loading, on failure or for an empty URI; a corner radius of 0
	 * keeps square corners.
	 */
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
		setContentView(R.layout.activity_japlistdetail);
		// Of the two overridePendingTransition calls, the later one sets the animation used as
		// this screen opens.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		// The activity itself serves as the context for preferences, the image loader and service
		// intents.
		appContext=JapListDetailActivity.this;
		initComponentJap();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so an ad type stored since the last visit is picked up when the
		// user returns.
		LoadAdd();
	}

	/** Stops the local ad rotation; LoadAdd starts it again on resume. */
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * This method is use to initialize ui pointers and variables
	 * */
	private void initComponentJap() {
		cd=new ConnectionDetector(appContext);
		((ImageView)findViewById(R.id.imgvwNavLeft)).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.imgvwNavLeft)).setOnClickListener(this);
		((TextView)findViewById(R.id.txtHeadingNav)).setText(R.string.str_krishna);
		Utility.blink((TextView)findViewById(R.id.txtHeadingNav));
		((Button)findViewById(R.id.btnRead_japdetail)).setOnClickListener(this);
		((TextView)findViewById(R.id.txtRead_japdetail)).setText(""+counter);

		/**
		 * Set animation for local image viewer
		 * */
		animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_in_right);
		animFadein.setAnimationListener(this);
		
		/**
		 * Getting Jap data from JSONObject
		 * */
		imageLoader.init(ImageLoaderConfiguration.createDefault(appContext));
		// Expects the extra "jobject" to hold the entry as JSON text with the keys shlok,
		// eng_shlok, note and id.
		Bundle bundle = getIntent().getExtras();
		String strJsonData = bundle.getString("jobject");

		try {
			// If any of these keys is missing, getString throws and the remaining steps in the
			// block, including reading id and the stored count, are skipped.
			jObj = new JSONObject(strJsonData);
			((TextView) findViewById(R.id.txt1_japlistdetail)).setText(Html
					.fromHtml(jObj.getString("shlok")));
			((TextView) findViewById(R.id.txt2_japlistdetail)).setText(Html
					.fromHtml(jObj.getString("eng_shlok")));
			((TextView)findViewById(R.id.txtNote_japlistdetail)).setText( Html.fromHtml(jObj.getString("note")));
			id=jObj.getString("id");

			/**
			 * Get and Set total jap counter 
			 * */
			if (Utility.getSharedPreferences(appContext, id).trim().length() > 0) {
				// The count is stored as text; for example, a stored "12" sets counter to 12 and
				// shows 12, and the next tap writes "13".
				counter = Integer.valueOf(Utility.getSharedPreferences(
						appContext, id).trim());
				((TextView) findViewById(R.id.txtRead_japdetail)).setText(""
						+ counter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is OnClick method to handle click event for Buttons
	 * */
	@Override
	public void onClick(View v) {
		 // The left nav icon closes the screen through the overridden finish, so the slide-out
		 // animation plays.
		 if(v.getId()==R.id.imgvwNavLeft){
			finish();
		}else if(v.getId()==R.id.btnRead_japdetail){
			
			/**
			 * Increment counter on each click of button for jap
			 * */
			counter=counter+1;
			((TextView)findViewById(R.id.txtRead_japdetail)).setText(""+counter);
			// Saved after every tap, so leaving the screen at any point keeps the latest count.
			Utility.setSharedPreference(appContext, id, String.valueOf(counter));
		}
		
	}
	
	 /**
	 * This method is use to override default back press event 
	 * */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
  /**
	 * This method is override to add new Animation for Activity transition
	 * */
	@Override
	public void finish() {
		// Every close path, including back and the nav icon, passes through here, so the exit
		// animation is always applied.
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * This method is used to load add if exist
	 * */
	public void LoadAdd(){

		// An empty value means no ad type is stored yet; in that case the else branch starts
		// LoginService, and once a type exists the service is stopped here.
		if (Utility.getSharedPreferences(appContext, "add_type").length() > 0) {
			stopService(new Intent(JapListDetailActivity.this,
					LoginService.class));

			/**
			 * Load google add
			 * */
			if (Utility.getSharedPreferences(appContext, "add_type")
					.equals("google")) {
				((RelativeLayout) findViewById(R.id.layAdd_japdetail))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.LocalAdd_japDetails))
						.setVisibility(View.INVISIBLE);
				// Google mode: the local image is hidden and a new ad request is loaded into the
				// banner view.
				AdView mAdView = (AdView) findViewById(R.id.adView);
				mAdView.setVisibility(View.VISIBLE);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);

			}
			/**
			 * Load local add
			 * */
			else if (Utility.getSharedPreferences(appContext, "add_type")
					.equals("local")) {
				((RelativeLayout) findViewById(R.id.layAdd_japdetail))
						.setVisibility(View.VISIBLE);
				((AdView) findViewById(R.id.adView))
						.setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.LocalAdd_japDetails))
						.setVisibility(View.VISIBLE);

				// First image appears after 2 seconds, then the runnable reposts itself every 15
				// seconds; its index i lives in the runnable, so each LoadAdd call starts again at
				// the first entry of LoginService.Addlist.
				handler.postDelayed(new Runnable() {
					int i = 0;
					public void run() {
						try {
							// Any failure reading the entry or its "image" field is caught, so the
							// animation and the repost below still run.
							imageLoader.displayImage(
									LoginService.Addlist.get(i).getString("image"),
									((ImageView) findViewById(R.id.LocalAdd_japDetails)),
									options);
						} catch (Exception e) {
							e.printStackTrace();
						}
						((ImageView) findViewById(R.id.LocalAdd_japDetails)).startAnimation(animFadein);
						// Wraps the index: with three images, i goes 0, 1, 2 and then back to 0.
						i++;
						if (i == LoginService.Addlist.size())
							i = 0;

						handler.postDelayed(this, 15000);

					}
				}, 2000);

			}
			/**
			 * Hide add
			 * */
			else if (Utility.getSharedPreferences(appContext, "add_type")
					.equals("off")) {
				((RelativeLayout) findViewById(R.id.layAdd_japdetail))
						.setVisibility(View.GONE);
				((AdView) findViewById(R.id.adView))
						.setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.LocalAdd_japDetails))
						.setVisibility(View.INVISIBLE);
			}

		}else{
			// With no ad type stored, LoginService is started; the next resume then checks again.
			startService(new Intent(JapListDetailActivity.this,LoginService.class));
		}
	
	}
	
	/**
	 * These three callbacks are required by Animation.AnimationListener and do nothing here.
	 */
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
