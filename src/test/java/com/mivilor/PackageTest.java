/*
 * Tests the subscription screens that a new user reaches: the package list, its buy buttons into
 * billing, and coupon codes checked against the server replacement. A fresh sign-in has no
 * subscription, so home passes on to PackageActivity. Rows are read from the RecyclerView after a
 * forced layout, and codes are typed into whichever AlertDialog was shown last. A success is
 * judged by the "is_subscribe" preference and by HomeActivity opening, and a failure by a toast
 * with the preference still false.
 */
package com.mivilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivilor.utility.Utility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PackageTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** A new user's login: without a subscription Home sends it to the packages. */
	private PackageActivity packages() {
		signIn("9200000001");
		next(HomeActivity.class);
		return next(PackageActivity.class);
	}

	private static View row(PackageActivity packages, int position) {
		RecyclerView list = packages.findViewById(R.id.rv_packages);
		// The adapter is set only after the packages have loaded.
		await(() -> list.getAdapter() != null);
		// Robolectric lays out nothing by itself, so without this measure and layout
		// findViewByPosition would return null. Measuring at an exact width of 2000 with an
		// unspecified height and then laying out creates the row views.
		list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		list.layout(0, 0, 2000, list.getMeasuredHeight());
		return list.getLayoutManager().findViewByPosition(position);
	}

	/** Types the code in the coupon dialog shown last and taps OK. */
	private static void enterCoupon(String code) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = find(dialog.getWindow().getDecorView());
		input.setText(code);
		// The app may show a framework AlertDialog or a support-library one, so the positive
		// button is fetched through whichever class the dialog actually is.
		View ok = dialog instanceof android.app.AlertDialog
				? ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
				: ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
		ok.performClick();
	}

	/**
	 * Searches the view tree depth first and returns the first EditText in child order, or null
	 * when there is none.
	 */
	private static EditText find(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		// The ViewGroup test in the loop condition keeps leaf views from being cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = find(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void eachPackageIsARowWhoseBuyOpensBilling() {
		PackageActivity packages = packages();
		View row = row(packages, 1);
		// There are three packages in all; the row at position 1 is "Half yearly" at ₹ 499.
		assertEquals(3, ((RecyclerView) packages.findViewById(R.id.rv_packages)).getAdapter().getItemCount());
		assertEquals("Half yearly", ((TextView) row.findViewById(R.id.tv_package_name)).getText().toString());
		assertEquals("₹ 499 Only", ((TextView) row.findViewById(R.id.tv_package_price)).getText().toString());
		row.findViewById(R.id.btn_buy).performClick();
		// Buying passes the chosen package's name on to BillingActivity.
		assertEquals("Half yearly", text(next(BillingActivity.class), R.id.txtPackageName_billing));
	}

	@Test
	public void aRowsCouponIsVerifiedByTheServer() {
		PackageActivity packages = packages();
		row(packages, 0).findViewById(R.id.tv_apply_coupon).performClick();
		enterCoupon("OM108");
		// Before the code is registered the server rejects it: the app shows the rejection as a
		// toast and stores no subscription. await returns the toast text once a toast exists.
		assertEquals("invalid coupon code", await(ShadowToast::getTextOfLatestToast));
		assertFalse(Utility.getSharedPreferencesBoolean(app, "is_subscribe"));

		// Once the code is registered, the same entry subscribes the user and brings back
		// HomeActivity.
		server.addPromoCode("OM108");
		row(packages, 0).findViewById(R.id.tv_apply_coupon).performClick();
		enterCoupon("OM108");
		assertFalse(next(HomeActivity.class).isFinishing());
		assertTrue(Utility.getSharedPreferencesBoolean(app, "is_subscribe"));
	}

	@Test
	public void theCouponLinkIsVerifiedByTheServer() {
		// The coupon link below the list opens the same dialog; after a success the packages
		// screen finishes itself.
		server.addPromoCode("SHIVA");
		PackageActivity packages = packages();
		packages.findViewById(R.id.tv_package_coupon).performClick();
		enterCoupon("SHIVA");
		next(HomeActivity.class);
		assertTrue(packages.isFinishing());
		assertTrue(Utility.getSharedPreferencesBoolean(app, "is_subscribe"));
	}

	@Test
	public void anUnpaidBillSubscribesNothing() {
		row(packages(), 2).findViewById(R.id.btn_buy).performClick();
		BillingActivity billing = next(BillingActivity.class);
		assertEquals("₹ 899 Only", text(billing, R.id.txtAmount_billing));
		billing.findViewById(R.id.btnPay_billing).performClick();
		// An unpaid answer shows str_payment_unpaid, leaves is_subscribe false and starts no
		// further screen.
		assertEquals(app.getString(R.string.str_payment_unpaid), ShadowToast.getTextOfLatestToast());
		assertFalse(Utility.getSharedPreferencesBoolean(app, "is_subscribe"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
