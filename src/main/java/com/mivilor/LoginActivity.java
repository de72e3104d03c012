/*
 * Signs a user in by mobile number. On create it blanks the stored registration id and registers
 * with Google Cloud Messaging in the background, retrying every 5 seconds until an id comes back.
 * Submitting, whether by the nav button or the keyboard action, is refused until there is a
 * non-empty number and a registration id, and the device is online. A user already marked
 * APP_LOGIN goes straight to HomeActivity. When "from_facebook" is set, SignInSocial sends the
 * number with the stored user id and opens HomeActivity on success; otherwise SignIn sends the
 * number and opens VerifyCodeActivity. Both tasks save the returned user_id and a login_from
 * value.
 */
package com.mivilor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivilor.utility.ConnectionDetector;
import com.mivilor.utility.ProgressHUD;
import com.mivilor.utility.Utility;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is LoginActivity sublass of Activity and it is used for 
 * login user by mobile no. 
 * */
public class LoginActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener{

	/**
	 * Bind Ui components
	 * */
	private Context appContext;
	/**
	 * Checked before each network request and before opening the Facebook screen.
	 */
	private ConnectionDetector cd;
	/**
	 * Written by the background registration task and read in onPostExecute; an empty string means
	 * registration failed.
	 */
	private String RegID="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		setContentView(R.layout.activity_login);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		appContext=LoginActivity.this;
		// initComponent runs before the APP_LOGIN check, so the registration task is started even
		// when the screen closes at once.
		initComponent();
		if (Utility.getSharedPreferencesBoolean(appContext, "APP_LOGIN")) {
			startActivity(new Intent(appContext, HomeActivity.class));
			finish();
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
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * This method is override to change status of facebook button on each activity resume
	 * */
	protected void onResume() {
		super.onResume();
		((EditText) findViewById(R.id.edtMobNo)).setText("");
		// Once the Facebook flow has set this flag, the Facebook button and the OR label are
		// hidden, and submitting uses SignInSocial.
		if (Utility.getSharedPreferencesBoolean(appContext, "from_facebook")) {
			((Button) findViewById(R.id.imgvwFbLogin)).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.txtOR)).setVisibility(View.INVISIBLE);
		}else {
			((Button)findViewById(R.id.imgvwFbLogin)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtOR)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * This method is use to initialize ui pointers and variables
	 * */
	private void initComponent() {
		cd=new ConnectionDetector(appContext);
		((ImageView)findViewById(R.id.imgvwNavRight)).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.imgvwNavRight)).setOnClickListener(this);
		((Button)findViewById(R.id.imgvwFbLogin)).setOnClickListener(this);
		((TextView)findViewById(R.id.txtHeadingNav)).setText("Login");
		((EditText)findViewById(R.id.edtMobNo)).setOnEditorActionListener(this);
		// Blanking the id first makes every submit show the network toast until the task below
		// stores a fresh id.
		Utility.setSharedPreference(appContext, "registration_id", "");
		RegisterGCMId registerTask=new RegisterGCMId();
		registerTask.execute();
	}

	/**
	 * This is OnClick method to handle click event for Buttons
	 * */ 
	@Override
	public void onClick(View view) {
	// The checks run in order: empty number, missing registration id, then connectivity; only when
	// all pass is a request sent.
	if(view.getId()==R.id.imgvwNavRight){
		String mobileNo=((EditText)findViewById(R.id.edtMobNo)).getText().toString().trim();
		if(mobileNo.length()==0){
			Toast.makeText(appContext, R.string.str_mob_not_blank, Toast.LENGTH_LONG).show();
			
		}else if(Utility.getSharedPreferences(appContext, "registration_id").trim().length()==0){
			Toast.makeText(appContext, R.string.str_chk_network, Toast.LENGTH_LONG).show();
		}
		else{
			if(cd.isConnectingToInternet()){
				// The number is stored before the request so later screens can read it.
				Utility.setSharedPreference(appContext, "mobile_no", mobileNo);
				if(Utility.getSharedPreferencesBoolean(appContext, "from_facebook")){
					SignInSocial signInSocial=new SignInSocial();
					// SignInSocial takes the number first and the user id saved by the Facebook
					// flow second.
					String[] params={mobileNo,Utility.getSharedPreferences(appContext, "user_id")};
					signInSocial.execute(params);
				}
				else{
					SignIn signIn=new SignIn();
					String[] params={mobileNo};
					signIn.execute(params);
				}
			}else{
				Toast.makeText(appContext, R.string.str_chk_network, Toast.LENGTH_LONG).show();
			}
		}
	}else if(view.getId()==R.id.imgvwFbLogin){
		if(cd.isConnectingToInternet()){
			Utility.setIntegerSharedPreference(appContext, "FacebookRequest", 3);
			startActivity(new Intent(appContext, ShareOnFacebook.class));
		}
		else{
			Toast.makeText(appContext, R.string.str_chk_network, Toast.LENGTH_LONG).show();
		}
	 }
   }

	/**
	 * This is OnEdtiorAction Listener for editText
	 *   */
	@Override
	public boolean onEditorAction(TextView textView, int action, KeyEvent event) {

	       // Applies the same checks as the nav button; returning false tells the framework the
	       // action was not consumed, so its default handling also runs.
	       if(textView.getId()==R.id.edtMobNo){
	    	   String mobileNo=((EditText)findViewById(R.id.edtMobNo)).getText().toString().trim();
	    		if(mobileNo.length()==0){
					Toast.makeText(appContext, R.string.str_mob_not_blank, Toast.LENGTH_LONG).show();
				}else if(Utility.getSharedPreferences(appContext, "registration_id").trim().length()==0){
					Toast.makeText(appContext, R.string.str_chk_network, Toast.LENGTH_LONG).show();
				}
				else{
					if(cd.isConnectingToInternet()){
						Utility.setSharedPreference(appContext, "mobile_no", mobileNo);
						if(Utility.getSharedPreferencesBoolean(appContext, "from_facebook")){
							SignInSocial signInSocial=new SignInSocial();
							String[] params={mobileNo,Utility.getSharedPreferences(appContext, "user_id")};
							signInSocial.execute(params);
						}
						else{
							SignIn signIn=new SignIn();
							String[] params={mobileNo};
							signIn.execute(params);
						}
					}else{
						Toast.makeText(appContext, R.string.str_chk_network, Toast.LENGTH_LONG).show();
					}
				}
	         }
	    return false;
	}
	
	/**
	 * This method is use to get register id from gcm
	 * 	 */
	class RegisterGCMId extends AsyncTask<Void, Void, Void>{
	
		@Override
		protected Void doInBackground(Void... params) {

			try {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(appContext);
				// Blocks until registration finishes; if it throws, RegID stays empty and nothing
				// is stored, which triggers the retry in onPostExecute.
				RegID = gcm.register("YOUR_GCM_SENDER_ID");
				Utility.setSharedPreference(appContext,"registration_id",RegID);
				System.out.println("REG id **************");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
			// An empty id schedules another registration attempt after 5 seconds.
			if (RegID.equals("")) {
				// tries again after a pause, for as long as the login screen is open
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Checking isFinishing ends the retry loop once the login screen is
						// closing.
						if (!isFinishing()) {
							RegisterGCMId registerTask=new RegisterGCMId();
							registerTask.execute();
						}
					}
				}, 5000);
			}
		} catch (Exception e) {
			Toast.makeText(appContext, "Please check internet connection", Toast.LENGTH_LONG).show();
		}
		super.onPostExecute(result);
		}

	}
	
	
	/**
	 * This is SignInSocial subclass of AsyncTask and it is used for
	 * making asynchronous http call with parameters mobile no , user id , device token  and
	 * device type that method work in background. In post execute result
	 * handle successfully.
	 * 
	 * <SignInSocial : Input parameters, no progress values,
	 * post method return result as string type>
	 * */
	public class SignInSocial extends AsyncTask<String, Void, String> {
		private ProgressHUD progress;

		/**
		 * onPreExecute need to load dailog.
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the dialog calls cancel(true), so onPostExecute is skipped and no
			// navigation follows.
			progress = ProgressHUD.show(appContext, "Please wait", true, false,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							SignInSocial.this.cancel(true);
						}

					});
		}
		
		@Override
		protected String doInBackground(String... param) {

			// The number and user id are URL-encoded; the registration id is appended as stored.
			String result = Utility.findJSONFromUrl("https://admin.mantra-app.example/dhanlabh_api/dhanlabh_api.php?" + "method=SocialFromMobile"+ "&mobile_no=" + Uri.encode(param[0]) + "&user_id=" + Uri.encode(param[1])
					+ "&device_token="+ Utility.getSharedPreferences(appContext, "registration_id").trim() + "&device_type=android");
			// A null result means the request failed; onPostExecute then shows the network toast.
			if (result != null) {
				try {
					JSONObject jObj = new JSONObject(result);
					String result_code = jObj.getString("result");
					// Each of the two recognised result strings saves the returned user_id and
					// returns just that string; any other response comes back as raw text, which
					// matches neither branch in onPostExecute, so nothing further happens.
					if (result_code.equals("Verification Send Successfully")) {
						Utility.setSharedPreference(appContext, "user_id", jObj.getString("user_id"));
						return result_code;
					} else if (result_code.equals("mobile no already exist")) {
						Utility.setSharedPreference(appContext, "user_id", jObj.getString("user_id"));
						return result_code;
					} 

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result is " + result);
			if (progress.isShowing()) {
				progress.dismiss();
			}
			
			if (result == null) {
				Toast.makeText(appContext, R.string.str_chk_network,Toast.LENGTH_SHORT).show();
			} else if (result.equals("Verification Send Successfully")) {
				
				Utility.setSharedPreference(appContext, "login_from", "facebook");
				Intent intent = new Intent(appContext,HomeActivity.class);
				// NEW_TASK with CLEAR_TASK makes HomeActivity the root of a fresh task, so back
				// does not return to the login screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			} else if (result.equals("mobile no already exist")) {
				Utility.setSharedPreference(appContext, "login_from", "facebook");
				Intent intent = new Intent(appContext, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		}
	}
	
	/**
	 * This is SignIn subclass of AsyncTask and it is used for
	 * making asynchronous http call with parameters mobile no , device token  and
	 * device type that method work in background. In post execute result
	 * handle successfully.
	 * 
	 * <SignIn : Input parameters, no progress values,
	 * post method return result as string type>
	 * */
	public class SignIn extends AsyncTask<String, Void, String> {
		/**
		 * Held so onPostExecute can dismiss the dialog shown in onPreExecute.
		 */
		private ProgressHUD progress;

		/**
		 * onPreExecute need to load dailog.
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressHUD.show(appContext, "Please wait", true, false,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							SignIn.this.cancel(true);
						}

					});
		}
		@Override
		protected String doInBackground(String... param) {
			String result = Utility.findJSONFromUrl("https://admin.mantra-app.example/dhanlabh_api/"
					+ "dhanlabh_api.php?" + "method=SignIn" + "&mobile_no="
					+ Uri.encode(param[0]) + "&device_token="
					+ Utility.getSharedPreferences(appContext, "registration_id").trim()
					+ "&device_type=" + "android");
			if (result != null) {
				try {
					JSONObject jObj = new JSONObject(result);
					String result_code = jObj.getString("result");
					// Stored before the result code is checked; true only when is_subscribe equals
					// "1", and a missing field gives "" and so false.
					Utility.setSharedPreferenceBoolean(appContext,"is_subscribe", jObj.optString("is_subscribe").equals("1"));
					if (result_code.equals("Verification Send Successfully")) {
						Utility.setSharedPreference(appContext, "user_id", jObj.getString("user_id"));
						return result_code;
					} else if (result_code.equals("mobile no already exist")) {
						Utility.setSharedPreference(appContext, "user_id", jObj.getString("user_id"));
						return result_code;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result is " + result);
			if (progress.isShowing()) {
				progress.dismiss();
			}
			
			if (result == null) {
				Toast.makeText(appContext, R.string.str_chk_network,Toast.LENGTH_SHORT).show();

			} else {
				// Both recognised codes open VerifyCodeActivity; this screen is not finished, so
				// back returns to it.
				if (result.equals("Verification Send Successfully")) {
					Utility.setSharedPreference(appContext, "login_from", "app");
					startActivity(new Intent(appContext,
							VerifyCodeActivity.class));
				} else if (result.equals("mobile no already exist")) {
					Utility.setSharedPreference(appContext, "login_from", "app");
					startActivity(new Intent(appContext,
							VerifyCodeActivity.class));
				}
			}
		}
	}
	
	
}
