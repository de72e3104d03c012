/*
 * Shows a screen where the user enters a verification code and sends it, with the stored user_id,
 * to a remote API on a background task. A code is submitted from the right nav icon, from the
 * keyboard's editor action, or automatically after TextMessageReceiver calls the static
 * updateMessageBox. That method sets a flag and writes into the field, and the text watcher then
 * submits it. The static messageBox and codeFromSms are the state shared between the receiver and
 * the live screen.
 */
package com.mivilor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivilor.utility.ConnectionDetector;
import com.mivilor.utility.ProgressHUD;
import com.mivilor.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeActivity extends Activity implements View.OnClickListener,TextView.OnEditorActionListener {
	private Context appContext;
	private ConnectionDetector cd;
	/**
	 * Set only by updateMessageBox and cleared by the text watcher, so only a text change caused
	 * by an SMS triggers automatic submission, not typing.
	 */
	static boolean codeFromSms;
	/**
	 * Static handle on the code field so the receiver can reach it without an activity instance;
	 * while it is null, updateMessageBox does nothing.
	 */
	static EditText messageBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		setContentView(R.layout.activity_verify_code);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		appContext = this;
		initComponentVerify();
	}

	private void initComponentVerify() {
		cd = new ConnectionDetector(appContext);
		((ImageView) findViewById(R.id.imgvwNavRight)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.imgvwNavRight)).setOnClickListener(this);
		((ImageView) findViewById(R.id.imgvwNavLeft)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.imgvwNavLeft)).setOnClickListener(this);
		((TextView) findViewById(R.id.txtHeadingNav)).setText("Verification");
		((EditText) findViewById(R.id.edtCode)).setOnEditorActionListener(this);
		messageBox=((EditText) findViewById(R.id.edtCode));
		((EditText) findViewById(R.id.edtCode)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// a code filled in from a received SMS is verified right away
				if(codeFromSms){
					// Reset before submitting so later changes to the field, including user edits,
					// are not sent again.
					codeFromSms=false;
					if (cd.isConnectingToInternet())
						new Verify().execute(Utility.getSharedPreferences(appContext, "user_id"),((EditText) findViewById(R.id.edtCode)).getText().toString().trim());
					else
						Toast.makeText(appContext, R.string.str_chk_network, Toast.LENGTH_LONG).show();
				}
				
			}
		});

	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgvwNavLeft:
			finish();
			break;
		case R.id.imgvwNavRight:
			String code = ((EditText) findViewById(R.id.edtCode)).getText().toString().trim();
			if (code.length() == 0)
				Toast.makeText(appContext, R.string.str_code_not_blank, Toast.LENGTH_LONG).show();
			else {
				if (cd.isConnectingToInternet())
					new Verify().execute(Utility.getSharedPreferences(appContext, "user_id"), code);
				else
					Toast.makeText(appContext, R.string.str_chk_network, Toast.LENGTH_LONG).show();
			}
			break;
		}

	}

	public class Verify extends AsyncTask<String, Void, String> {
		private ProgressHUD progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressHUD.show(appContext, "Please wait", true, false, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							// Cancelling the dialog cancels the task, so onPostExecute does not
							// run and the reply is never handled.
							Verify.this.cancel(true);
						}
					});
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns the raw response body; onPostExecute treats null as a connection failure.
			return Utility
					.findJSONFromUrl("https://admin.api-host.example/dhanlabh_api/dhanlabh_api.php?method=Verified&user_id="
							+ params[0] + "&verification_code=" + params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result is "+result);
			if (progress.isShowing())
				progress.dismiss();
			if (result == null) {
				Toast.makeText(appContext, R.string.str_chk_network, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonResponse = new JSONObject(result);
				// optString yields an empty string when the key is absent; if parsing fails,
				// result keeps the raw response text and is compared as is below.
				result = jsonResponse.optString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only these two exact replies are recognised; any other text, including an empty
			// result, falls to the network-error toast.
			if (result.equals("verified successfully")) {
				Intent home = new Intent(appContext, HomeActivity.class);
				home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				home.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// CLEAR_TASK together with NEW_TASK empties the back stack, so pressing back from
				// the home screen does not return here.
				home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(home);
				finish();
			} else if (result.equals("verification code not matched")) {
				Toast.makeText(appContext, "verification code not matched", Toast.LENGTH_SHORT).show();
				// A mismatch also closes this screen instead of leaving it open for another try.
				finish();
			} else {
				Toast.makeText(appContext, R.string.str_chk_network, Toast.LENGTH_SHORT).show();
			}
		}

	}
	public static void updateMessageBox(String msg){
		if (messageBox == null)
			return;
		codeFromSms=true;
		// Strips the fixed prefix, so "Your Verification Code is: 1234" leaves "1234"; any other
		// message text is written in full.
		messageBox.setText(msg.replace("Your Verification Code is: ", ""));
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.edtCode:
			String code = ((EditText) findViewById(R.id.edtCode)).getText().toString().trim();
			if (code.length() == 0)
				Toast.makeText(appContext, R.string.str_code_not_blank, Toast.LENGTH_LONG).show();
			else {
				if (cd.isConnectingToInternet())
					new Verify().execute(Utility.getSharedPreferences(appContext, "user_id"), code);
				else
					Toast.makeText(appContext, R.string.str_chk_network, Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only while it still points at this activity's field, so a newer instance's
		// reference is kept.
		if (messageBox == findViewById(R.id.edtCode))
			messageBox = null;
	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	@Override
	public void finish() {
		super.finish();
		// Runs on every exit, including back and the left nav icon, so leaving always uses the
		// same slide animation.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
