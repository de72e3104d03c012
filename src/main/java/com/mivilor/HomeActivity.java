/*
 * Builds the home screen after checking a subscription flag, and sends one shared click handler
 * the events from two main buttons, a toggled pop-up menu and a logout dialog. onCreate sends
 * users without that flag to PackageActivity; initComponent binds the views and listeners once.
 * Each onResume calls LoadAdd, which reads the stored ad type to show a Google banner, rotate
 * local ad images through the shared Handler, hide the ad bar, or start LoginService when no type
 * is stored yet; onPause clears that Handler. Logout clears stored preferences and opens
 * LoginActivity in a fresh task.
 */
package com.mivilor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivilor.services.LoginService;
import com.mivilor.utility.Utility;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;

public class HomeActivity extends Activity implements View.OnClickListener,
		Animation.AnimationListener {

	private Context appContext;
	/**
	 * Process-wide singleton; initComponent must call init on it before the ad rotation calls
	 * displayImage.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared display settings for local ad images: cached in memory and on disk, the view is
	 * cleared before each load, and the banner drawable shows while loading, on failure and for an
	 * empty URL; radius 0 gives square corners.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.showImageForEmptyUri(R.drawable.banner)
			.showImageOnFail(R.drawable.banner)
			.showImageOnLoading(R.drawable.banner).build();
	/**
	 * Played on the local ad image each time the rotation swaps it; this activity is its listener,
	 * which is why the three empty AnimationListener methods below exist.
	 */
	Animation animFadein;
	/**
	 * Menu overlay; while it is VISIBLE, a tap on either main button or the back key only hides
	 * it.
	 */
	private LinearLayout Popuplayout;
	private Dialog dialogLogout;
	private Facebook facebook;
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Created on the main thread, so the ad rotation callbacks run on the UI thread and may touch
	 * views directly; onPause removes everything posted to it.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = HomeActivity.this;

		// Without the flag, PackageActivity starts as the only activity in a new task, so back
		// cannot return to this screen.
		if (!Utility
				.getSharedPreferencesBoolean(appContext, "is_subscribe")) {
			Intent i = new Intent(this, PackageActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		}
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		setContentView(R.layout.activity_home);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		initComponent();

	}

	/**
	 * Plays the default notification tone as tap feedback. A null Ringtone or any playback error
	 * lands in the catch, so a failed sound never stops the click from being handled.
	 */
	public void sound() {
		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
					notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause removed the previous rotation, so each resume posts a fresh one starting at the
		// first ad.
		LoadAdd();
	}

	/** Stops the local ad rotation; LoadAdd starts it again on resume. */
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
	}

	private void initComponent() {
		// Marks the user as logged in each time the home screen is built.
		Utility.setSharedPreferenceBoolean(appContext, "APP_LOGIN", true);
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		((ImageView) findViewById(R.id.imgvwNavRight)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.imgvwNavRight)).setOnClickListener(this);
		((ImageView) findViewById(R.id.imgvwNavRight)).setImageResource(R.drawable.moreicon);
		((TextView) findViewById(R.id.txtHeadingNav)).setText(R.string.str_krishna);
		
		((Button) findViewById(R.id.btnJap)).setOnClickListener(this);
		((Button) findViewById(R.id.btnMaala)).setOnClickListener(this);
        
		// initialization of animation
		animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_in_right);
		animFadein.setAnimationListener(this);

		// Configures the shared ImageLoader with defaults; this runs in onCreate, before LoadAdd
		// in onResume can display any ad image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(appContext));
        
		/* Dialog for logout */
		dialogLogout = new Dialog(appContext);
		// The logout dialog is built once and reused; its Yes and No buttons route back into
		// onClick.
		dialogLogout.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogLogout.setContentView(R.layout.alert_dialog_reset);
		dialogLogout.setCanceledOnTouchOutside(false);
		dialogLogout.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		
		
		((Button) dialogLogout.findViewById(R.id.btnYesReset))
				.setOnClickListener(this);
		((Button) dialogLogout.findViewById(R.id.btnNoReset))
				.setOnClickListener(this);
		
		
		/*For Menu*/
		((LinearLayout) findViewById(R.id.linlayProfile_menu))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.imgvwProfile_menu))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.txtProfile_menu))
				.setOnClickListener(this);

		((LinearLayout) findViewById(R.id.linlayNoti_menu))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.imgvwNoti_menu))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.txtNoti_menu)).setOnClickListener(this);

		((LinearLayout) findViewById(R.id.linlayDiabetes_menu))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.imgvwDiabetes_menu))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.txtDiabetes_menu))
				.setOnClickListener(this);

		((LinearLayout) findViewById(R.id.linlayAyurvedic_menu))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.imgvwAyurvedic_menu))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.txtAyurvedic_menu))
				.setOnClickListener(this);

		((LinearLayout) findViewById(R.id.linlaySetting_menu))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.imgvwSetting_menu))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.txtSetting_menu))
				.setOnClickListener(this);

		((LinearLayout) findViewById(R.id.linlayAboutus_menu))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.imgvwAboutus_menu))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.txtAboutus_menu))
				.setOnClickListener(this);

		((LinearLayout) findViewById(R.id.linlayLogout_menu))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.imgvwLogout_menu))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.txtLogout_menu)).setOnClickListener(this);

		Popuplayout = (LinearLayout) findViewById(R.id.laymenu_home);
		Utility.blink((TextView) findViewById(R.id.txtHeadingNav));
	}

	@Override
	public void onClick(View view) {
		// One handler for every registered view, chosen by view id. For the two main buttons an
		// open menu takes priority: the first tap only hides it and a second tap navigates.
		if (view.getId() == R.id.btnJap) {
			sound();
			if (Popuplayout.getVisibility() == View.VISIBLE) {
				Popuplayout.setVisibility(View.INVISIBLE);
			} else {
				startActivity(new Intent(appContext, JapActivity.class));
			}
		} else if (view.getId() == R.id.btnMaala) {
			sound();
			if (Popuplayout.getVisibility() == View.VISIBLE) {
				Popuplayout.setVisibility(View.INVISIBLE);
			} else {
				startActivity(new Intent(appContext, MaalaActivity.class));
			}
		} else if (view.getId() == R.id.imgvwNavRight) {
			// The nav icon flips the menu between VISIBLE and INVISIBLE.
			sound();
            if (Popuplayout.getVisibility() == View.VISIBLE) {
            	Popuplayout.setVisibility(View.INVISIBLE);
			}
            else{
            	Popuplayout.setVisibility(View.VISIBLE);
            }
		} else if (view.getId() == R.id.btnYesReset) {
			
			// The stored login source picks the logout path: "app" only clears preferences, while
			// "facebook" also logs out of Facebook and resets from_facebook. Any other value
			// leaves the dialog open and does nothing.
			if (Utility.getSharedPreferences(appContext, "login_from").trim()
					.equals("app")) {
				onPreferenceClear();
				dialogLogout.dismiss();
				
				// CLEAR_TASK with NEW_TASK starts LoginActivity as the only activity in a new
				// task, dropping this screen from the back stack.
				Intent i = new Intent(appContext, LoginActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);

			} else if (Utility.getSharedPreferences(appContext, "login_from")
					.trim().equals("facebook")) {
				// The Facebook logout call comes before the local preferences are wiped.
				ShareOnFacebook.logoutFromFacebook(appContext, mAsyncRunner);
				onPreferenceClear();
				dialogLogout.dismiss();
				Utility.setSharedPreferenceBoolean(appContext, "from_facebook", false);
				Intent i = new Intent(appContext, LoginActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		} else if (view.getId() == R.id.btnNoReset) {
			dialogLogout.dismiss();
		} else if (view.getId() == R.id.txtProfile_menu
				|| view.getId() == R.id.imgvwProfile_menu
				|| view.getId() == R.id.linlayProfile_menu) {
			// Each menu entry listens on its row, icon and label, so any of the three ids opens
			// the same screen; the menu is hidden before the next screen starts.
			sound();
			Popuplayout.setVisibility(View.INVISIBLE);
			startActivity(new Intent(appContext, ProfileActivity.class));
		} else if (view.getId() == R.id.txtNoti_menu
				|| view.getId() == R.id.imgvwNoti_menu
				|| view.getId() == R.id.linlayNoti_menu) {
			sound();
			Popuplayout.setVisibility(View.INVISIBLE);
			startActivity(new Intent(appContext, NotificationActivity.class));
		} else if (view.getId() == R.id.txtAyurvedic_menu
				|| view.getId() == R.id.imgvwAyurvedic_menu
				|| view.getId() == R.id.linlayAyurvedic_menu) {
			sound();
			Popuplayout.setVisibility(View.INVISIBLE);
			startActivity(new Intent(appContext, AyurvedicActivity.class));
		} else if (view.getId() == R.id.txtDiabetes_menu
				|| view.getId() == R.id.imgvwDiabetes_menu
				|| view.getId() == R.id.linlayDiabetes_menu) {
			sound();
			Popuplayout.setVisibility(View.INVISIBLE);
			startActivity(new Intent(appContext, DiabetesActivity.class));
		} else if (view.getId() == R.id.txtSetting_menu
				|| view.getId() == R.id.imgvwSetting_menu
				|| view.getId() == R.id.linlaySetting_menu) {
			sound();
			Popuplayout.setVisibility(View.INVISIBLE);
			startActivity(new Intent(appContext, SettingActivity.class));
		} else if (view.getId() == R.id.txtAboutus_menu
				|| view.getId() == R.id.imgvwAboutus_menu
				|| view.getId() == R.id.linlayAboutus_menu) {
			sound();
			Popuplayout.setVisibility(View.INVISIBLE);
			startActivity(new Intent(appContext, AboutusActivity.class));
		} else if (view.getId() == R.id.txtLogout_menu
				|| view.getId() == R.id.imgvwLogout_menu
				|| view.getId() == R.id.linlayLogout_menu) {
			sound();
			// The shared dialog gets its message text again each time before it is shown.
			Popuplayout.setVisibility(View.INVISIBLE);
			((TextView) dialogLogout.findViewById(R.id.txtAlertMessage))
					.setText(R.string.str_logou_msg);
			dialogLogout.show();
		}
	}
	/**
	 * Empties the private preferences file named Dhanlaabh and commits synchronously; the second
	 * editor clears the same file again through the application context. The jsondata check only
	 * writes a log line.
	 */
	public void onPreferenceClear() {
		SharedPreferences preferences = getSharedPreferences("Dhanlaabh", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("Dhanlaabh");
		editor.clear();
		editor.commit();

		SharedPreferences.Editor editor2 = getApplicationContext()
				.getSharedPreferences("Dhanlaabh", MODE_PRIVATE)
				.edit().clear();
		editor2.commit();

		final SharedPreferences settings = getSharedPreferences(
				"Dhanlaabh", MODE_PRIVATE);

		if (settings.getString("jsondata", "") != null) {
			Log.d("CLEAR", "logout");
		}

	}
	@Override
	public void onBackPressed() {
		// Back closes an open menu first; only a second press leaves the screen.
		if (Popuplayout.getVisibility() == View.VISIBLE) {
			Popuplayout.setVisibility(View.INVISIBLE);
		}
		else{
		finish();
		super.onBackPressed();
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
	
	/**
	 * Every close of this screen, by back, logout or code, plays the slide exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	

	/**
	 * Picks the ad display from the stored add_type. An empty value means no ad setting is stored
	 * yet, so LoginService is started; any non-empty value stops the service first. Values other
	 * than google, local or off leave the ad views unchanged.
	 */
	public void LoadAdd() {
		if (Utility.getSharedPreferences(appContext, "add_type")
				.length() > 0) {
			stopService(new Intent(HomeActivity.this, LoginService.class));
			// Google mode shows the ad bar with the AdView, hides the local image and requests a
			// new ad on every resume; the 85-pixel bottom padding keeps the bottom text clear of
			// the bar.
			if (Utility.getSharedPreferences(appContext, "add_type")
					.equals("google")) {
				((TextView) findViewById(R.id.txtbottom_home)).setPadding(0, 0,
						0, 85);
				((RelativeLayout) findViewById(R.id.Addlay_home))
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.LocalAddHome))
						.setVisibility(View.INVISIBLE);
				AdView adView = (AdView) findViewById(R.id.adView);
				adView.setVisibility(View.VISIBLE);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} else if (Utility
					.getSharedPreferences(appContext, "add_type")
					.equals("local")) {
				((TextView) findViewById(R.id.txtbottom_home)).setPadding(0, 0,
						0, 85);
				((RelativeLayout) findViewById(R.id.Addlay_home))
						.setVisibility(View.VISIBLE);
				((AdView) findViewById(R.id.adView))
						.setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.LocalAddHome))
						.setVisibility(View.VISIBLE);
				// rotates through the local ads every 15 seconds
				handler.postDelayed(new Runnable() {
					// Index into LoginService.Addlist; each new Runnable starts at the first ad.
					int AddNo = 0;

					@Override
					public void run() {

						try {
							// A failed lookup or load is caught and printed; the animation and
							// rescheduling below still run, so the rotation keeps going.
							JSONObject json = LoginService.Addlist.get(AddNo);

							imageLoader.displayImage(
									json.getString("image"),
									(ImageView) findViewById(R.id.LocalAddHome),
									options);
						} catch (Exception e) {

							e.printStackTrace();
						}

						((ImageView) findViewById(R.id.LocalAddHome))
								.startAnimation(animFadein);

						// Wraps to 0 at the end: with 3 ads the order is 0, 1, 2, 0 and so on.
						AddNo++;
						if (AddNo == LoginService.Addlist.size()) {
							AddNo = 0;
						}

						// Re-posts itself, so after the first run at 2000 ms a new ad appears
						// every 15000 ms until onPause clears the Handler.
						handler.postDelayed(this, 15000);
					}

				}, 2000);

			} else if (Utility
					.getSharedPreferences(appContext, "add_type")
					.equals("off")) {
				((RelativeLayout) findViewById(R.id.Addlay_home))
						.setVisibility(View.GONE);
				((AdView) findViewById(R.id.adView))
						.setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.LocalAddHome))
						.setVisibility(View.INVISIBLE);
			}
		} else {
			// No ad type stored yet, so LoginService is started; a later resume reads the value
			// again.
			startService(new Intent(HomeActivity.this, LoginService.class));
		}
	}

	
}
