/*
 * Runs a prayer-bead counter: each tap on the count button turns a wheel image with 108 divisions
 * by one step and advances a bead count. Every full round of 108 taps adds one to a total of
 * completed rounds. Both numbers are stored in shared preferences as strings. initComponentMaala
 * reads them back, and every tap writes them, so they survive restarts. The reset dialog clears
 * both values and relaunches the activity. onResume shows a banner chosen by the stored "add_type"
 * value, and onPause stops the local banner rotation that LoadAdd schedules on the shared handler.
 */
package com.mivilor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivilor.services.LoginService;
import com.mivilor.utility.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MaalaActivity extends Activity implements View.OnClickListener, Animation.AnimationListener {
	private WheelMenu wheelMenu;
	private Context appContext;
	private Dialog dialogReset;
	/**
	 * Bead position within the current round, from 1 to 108. It starts at 1, not 0, and is shown
	 * exactly as held.
	 */
	private int counter = 1;
	/**
	 * Number of completed rounds. It only grows when counter reaches 109, and only the reset
	 * dialog sets it back.
	 */
	private int maala = 0;
	private final Handler handler=new Handler();
	Animation animFadein;
	ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Banner images are cached in memory and on disk, and the banner drawable is shown while
	 * loading, on failure and for an empty URI. A radius of 0 in RoundedBitmapDisplayer keeps
	 * square corners.
	 */
	DisplayImageOptions options=new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.resetViewBeforeLoading(true)
	.displayer(new RoundedBitmapDisplayer(0))
	.showImageForEmptyUri(R.drawable.banner)
	.showImageOnFail(R.drawable.banner)
	.showImageOnLoading(R.drawable.banner)
	.build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = MaalaActivity.this;
		setContentView(R.layout.activity_maala);
		initComponentMaala();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen. Because onPause removed the previous Runnable, each
		// resume starts a fresh local rotation from the first image instead of stacking a second
		// loop.
		LoadAdd();
	}

	/** Stops the local ad rotation; LoadAdd starts it again on resume. */
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
	}

	
	private void initComponentMaala() {
		// The reset dialog is built once and reused. Its Yes and No buttons send their clicks back
		// into onClick through this activity.
		dialogReset = new Dialog(appContext);
		dialogReset.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogReset.setContentView(R.layout.alert_dialog_reset);
		dialogReset.setCanceledOnTouchOutside(false);
		dialogReset.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		((Button)dialogReset.findViewById(R.id.btnYesReset)).setOnClickListener(this);
		((Button)dialogReset.findViewById(R.id.btnNoReset)).setOnClickListener(this);
		
		((ImageView) findViewById(R.id.imgvwNavLeft)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.imgvwNavLeft)).setOnClickListener(this);
		((TextView) findViewById(R.id.txtHeadingNav)).setText(R.string.str_krishna);
		Utility.blink((TextView) findViewById(R.id.txtHeadingNav));
		
		Button btnReset_maala = (Button)findViewById(R.id.btnReset_maala);
		Button btnCount_maala = (Button)findViewById(R.id.btnCount_maala);
		btnReset_maala.setOnClickListener(this);
		btnCount_maala.setOnClickListener(this);
		
		//Wheel menu
		wheelMenu = (WheelMenu) findViewById(R.id.wheelMenu);
		wheelMenu.setWheelImage(R.drawable.maala);
		// 108 divisions at 3.33 degrees each make about 360 degrees, so one full round of taps
		// turns the wheel once.
		wheelMenu.setDivCount(108);
		//set value via preference
		if(Utility.getSharedPreferences(appContext,"maala_counter").length()>0)
		{
			// onClick only ever writes this key as String.valueOf(counter) or as an empty string,
			// so a non-empty value parses back to a number.
			counter = Integer.valueOf(Utility.getSharedPreferences(appContext,"maala_counter"));
			((TextView) findViewById(R.id.txtMoti_Maala)).setText(counter+"");
			// Restores the wheel angle from the saved position. For example, counter 10 gives a
			// rotation of 33.3 degrees.
			wheelMenu.setRotation((float) (counter* 3.33));
		}
		else
		{
			((TextView) findViewById(R.id.txtMoti_Maala)).setText(counter+"");
		}
		if(Utility.getSharedPreferences(appContext,"total_maala").length()>0)
		{
			maala = Integer.valueOf(Utility.getSharedPreferences(appContext,"total_maala"));
			((TextView) findViewById(R.id.txtMaala_Maala)).setText(maala+"");
		}
		else
		{
			((TextView) findViewById(R.id.txtMaala_Maala)).setText(maala+"");
		}
		//ANIMATION
		animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_in_right);
		animFadein.setAnimationListener(this);
		// The image loader is set up here in onCreate, so it is ready before onResume calls
		// LoadAdd and the Runnable calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(appContext));
				
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgvwNavLeft) {
			finish();
		}
		else if(v.getId() == R.id.btnCount_maala)
		{
			// One tap turns the wheel by one of the 108 divisions before the count moves.
			wheelMenu.rotateWheel(3.33f);
			counter++;
			((TextView)findViewById(R.id.txtMoti_Maala)).setText(counter+"");
			Utility.setSharedPreference(appContext, "maala_counter", String.valueOf(counter));
			// A value of 109 means the 108th bead was just passed. Trace: counter 108, tap,
			// counter 109, round total +1, counter back to 1. The bead preference is cleared
			// rather than set to "1"; initComponentMaala treats both the same, because an empty
			// value leaves counter at 1.
			if(counter==109)
			{
				maala++;
				counter = 1;
				((TextView) findViewById(R.id.txtMoti_Maala)).setText(counter+"");
				((TextView) findViewById(R.id.txtMaala_Maala)).setText(maala+"");
				Utility.setSharedPreference(appContext, "maala_counter", "");
				Utility.setSharedPreference(appContext, "total_maala", String.valueOf(maala));
			}
		}else if(v.getId() == R.id.btnReset_maala)
		{
			((TextView)dialogReset.findViewById(R.id.txtAlertMessage)).setText("Do you want to reset all maala counter !");
			dialogReset.show();
		}
		else if(v.getId() == R.id.btnYesReset)
		{
			// With both values cleared to empty strings, the next initComponentMaala falls back to
			// counter 1 and maala 0.
			Utility.setSharedPreference(appContext, "maala_counter", "");
			Utility.setSharedPreference(appContext, "total_maala", "");
			dialogReset.dismiss();
			// Reusing the current intent relaunches the same screen, so fields and views are
			// rebuilt from the now-empty preferences.
			Intent intent = getIntent();
			finish();
			startActivity(intent);
			
		}
		else if(v.getId() == R.id.btnNoReset)
		{
			dialogReset.dismiss();
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}
	public void LoadAdd()
	{
		// A non-empty "add_type" means the ad mode is already stored, so LoginService is stopped
		// and the matching banner is shown. Otherwise the service is started and no banner view is
		// changed.
		if(Utility.getSharedPreferences(appContext, "add_type").length()>0)
		{
			stopService(new Intent(this, LoginService.class));
			 if(Utility.getSharedPreferences(appContext, "add_type").equals("google"))
			 {
				 ((RelativeLayout)findViewById(R.id.layAdd_maala)).setVisibility(View.VISIBLE);
				 ((ImageView)findViewById(R.id.LocalAdd_maala)).setVisibility(View.INVISIBLE);
				 AdView mAdView  = (AdView) findViewById(R.id.adView);
				 mAdView.setVisibility(View.VISIBLE);
			      AdRequest adRequest = new AdRequest.Builder()
			     .build();
			      mAdView.loadAd(adRequest);
				 
			 }
			 else if(Utility.getSharedPreferences(appContext, "add_type").equals("local"))
			 {
				 ((RelativeLayout)findViewById(R.id.layAdd_maala)).setVisibility(View.VISIBLE);
				 ((AdView)findViewById(R.id.adView)).setVisibility(View.INVISIBLE);
				 ((ImageView)findViewById(R.id.LocalAdd_maala)).setVisibility(View.VISIBLE);
				 // cycle through the local ad images every 15 seconds
				 handler.postDelayed(new Runnable() {
					// The index lives inside the Runnable, so each loop counts on its own. With
					// three images it shows 0, 1, 2, 0, and so on. The first image appears 2
					// seconds after resume, then a new one every 15 seconds.
					int i=0;
					@Override
					public void run() {

						// A failed lookup or load is printed and the loop carries on, so the fade
						// animation and the rescheduling still happen.
						try 
						{
							imageLoader.displayImage(LoginService.Addlist.get(i).getString("image"),(ImageView)findViewById(R.id.LocalAdd_maala),options);
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
						((ImageView)findViewById(R.id.LocalAdd_maala)).startAnimation(animFadein);
						i++;
						if(i==LoginService.Addlist.size()){
							i=0;
						}
						// Reposting itself keeps the loop alive until onPause removes it from the
						// handler.
						handler.postDelayed(this, 15000);
					}
				}, 2000);
			 }
			 else if(Utility.getSharedPreferences(appContext, "add_type").equals("off"))
			 {
				 ((RelativeLayout)findViewById(R.id.layAdd_maala)).setVisibility(View.GONE);
				 ((AdView)findViewById(R.id.adView)).setVisibility(View.INVISIBLE);
				 ((ImageView)findViewById(R.id.LocalAdd_maala)).setVisibility(View.INVISIBLE);
			 }
			 
		}else
		{
			startService(new Intent(this, LoginService.class));
		}
	}
	/**
	 * All three animation callbacks are empty, so the fade-in triggers nothing further.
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
