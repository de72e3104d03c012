/*
 * Takes the PackagePojo passed as the "data" extra, shows its name and amount, and pays for it
 * when the pay button is tapped. If PaymentGateway.pay reports the payment as done, the screen
 * stores is_subscribe as true, opens HomeActivity and closes. If it reports the payment as not
 * done, a toast shows and the screen stays open for another try.
 */
package com.mivilor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivilor.pojo.PackagePojo;
import com.mivilor.utility.Utility;

import payment.PaymentGateway;

/**
 * Shows the package chosen on PackageActivity and pays for it; a paid package subscribes the user.
 * */
public class BillingActivity extends Activity implements View.OnClickListener {

	private Context appContext;
	private PackagePojo pack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		setContentView(R.layout.activity_billing);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		appContext = BillingActivity.this;
		initComponent();
	}

	private void initComponent() {
		((ImageView) findViewById(R.id.imgvwNavLeft)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.imgvwNavLeft)).setOnClickListener(this);
		((TextView) findViewById(R.id.txtHeadingNav)).setText(R.string.str_krishna);
		Utility.blink((TextView) findViewById(R.id.txtHeadingNav));
		// The extra must be present: a missing one leaves pack null, and the next line throws. An
		// amount of "499" shows as "₹ 499 Only".
		pack = (PackagePojo) getIntent().getSerializableExtra("data");
		((TextView) findViewById(R.id.txtPackageName_billing)).setText(pack.getPackageName());
		((TextView) findViewById(R.id.txtAmount_billing)).setText("₹ " + pack.getAmount() + " Only");
		((Button) findViewById(R.id.btnPay_billing)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgvwNavLeft) {
			finish();
		} else if (v.getId() == R.id.btnPay_billing) {
			if (PaymentGateway.pay(pack.getPackageName(), pack.getAmount())) {
				// Stored before HomeActivity starts, so the Home screen opened next reads the user
				// as subscribed.
				Utility.setSharedPreferenceBoolean(appContext, "is_subscribe", true);
				startActivity(new Intent(appContext, HomeActivity.class));
				finish();
			} else {
				// The screen stays put with the same package, so the user can tap pay again.
				Toast.makeText(appContext, R.string.str_payment_unpaid, Toast.LENGTH_LONG).show();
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
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
