/*
 * A settings screen with one on/off toggle, kept in shared preferences under "toggel_button". At
 * start it restores the stored state, or writes "on" when nothing is stored yet. Each tap flips
 * the flag, the toggle image and the stored value together.
 */
package com.mivilor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilor.utility.Utility;

public class SettingActivity extends Activity implements View.OnClickListener {
	
	private Context appContext;
	private boolean isOn=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		setContentView(R.layout.activity_setting);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		appContext=SettingActivity.this;
		 initComponent();
	}
	
	private void initComponent() {
		((ImageView) findViewById(R.id.imgvwNavLeft)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.imgvwNavLeft)).setOnClickListener(this);
		((TextView) findViewById(R.id.txtHeadingNav)).setText(R.string.str_krishna);
		Utility.blink((TextView) findViewById(R.id.txtHeadingNav));
		((ImageView) findViewById(R.id.imvToggel_Setting)).setOnClickListener(this);
		// A stored value other than "on" or "off" leaves isOn true and the layout's default image,
		// and nothing is written back.
		if (Utility.getSharedPreferences(appContext, "toggel_button").length()>0) {
			if (Utility.getSharedPreferences(appContext, "toggel_button").equals("on")) {
				isOn=true;
				((ImageView) findViewById(R.id.imvToggel_Setting)).setImageResource(R.drawable.selectbutton_toggel);
			}else if (Utility.getSharedPreferences(appContext, "toggel_button").equals("off")) {
				isOn=false;
				((ImageView) findViewById(R.id.imvToggel_Setting)).setImageResource(R.drawable.unselectbutton_toggel);
			}
		}else{
			isOn=true;
			Utility.setSharedPreference(appContext, "toggel_button", "on");
		}
		
	}
	@Override
	public void onClick(View v) {
		
		if (v.getId()==R.id.imgvwNavLeft) {
			
			finish();
		}else if (v.getId()==R.id.imvToggel_Setting) {
			// The image, flag and preference are changed together, so the next start of this
			// screen shows the state of the last tap.
			if (isOn) {
				((ImageView) findViewById(R.id.imvToggel_Setting)).setImageResource(R.drawable.unselectbutton_toggel);
				isOn=false;
				Utility.setSharedPreference(appContext, "toggel_button", "off");
			}else{
				((ImageView) findViewById(R.id.imvToggel_Setting)).setImageResource(R.drawable.selectbutton_toggel);
				isOn=true;
				Utility.setSharedPreference(appContext, "toggel_button", "on");
			}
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
		// Set after super.finish so that closing slides back the way the screen came in.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
