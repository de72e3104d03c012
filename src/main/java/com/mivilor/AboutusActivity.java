/*
 * Shows a fixed text screen. onCreate sets up the heading and the back arrow, then fills the body
 * with the string that textId returns, so a subclass changes only that method to show other text.
 * The back arrow and the back key both leave through finish, which adds the slide-back animation.
 */
package com.mivilor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilor.utility.Utility;

/**
 * Shows the text of a menu item; DiabetesActivity and AyurvedicActivity show theirs the same way.
 * */
public class AboutusActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		setContentView(R.layout.activity_info);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		((ImageView) findViewById(R.id.imgvwNavLeft)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.imgvwNavLeft)).setOnClickListener(this);
		((TextView) findViewById(R.id.txtHeadingNav)).setText(R.string.str_krishna);
		// The heading fades in and out for as long as the screen shows; see Utility.blink.
		Utility.blink((TextView) findViewById(R.id.txtHeadingNav));
		((TextView) findViewById(R.id.txtInfo)).setText(textId());
	}

	/**
	 * Called once from onCreate, after setContentView. The id must name a string resource, because
	 * setText(int) looks it up.
	 */
	protected int textId() {
		return R.string.str_aboutus;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgvwNavLeft) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Goes through the overridden finish so that the back key gets the same slide-out as the
		// arrow.
		finish();
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		// Set right after super.finish, so the closing transition slides the screen out to the
		// right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
