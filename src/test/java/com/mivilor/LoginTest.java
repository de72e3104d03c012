/*
 * Covers the login screen and verification: push registration and its retry, the checks made
 * before a number is sent, the code typed in or read from an SMS, and the subscription kept by the
 * server. Screens are built through the AppTest helpers against ApiServer, whose records show what
 * the app sent and over which scheme.
 */
package com.mivilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.mivilor.utility.Utility;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void loginRegistersForPushAndSendsTheTokenAsDeviceToken() throws Exception {
		enterNumber(launch(), "9000000001");
		String registrationId = Utility.getSharedPreferences(app, "registration_id");
		// Compared against a second register call for the same sender, which must return the token
		// the login screen stored.
		assertEquals(GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID"), registrationId);
		next(VerifyCodeActivity.class);
		// The server received the number with that token as its device token.
		assertEquals(registrationId, server.deviceToken("9000000001"));
		assertEquals("https", server.scheme("SignIn"));
	}

	/** Lets the app's background tasks run for a while without moving the clock. */
	private static void settle() throws InterruptedException {
		// Thirty passes of about 10 ms each, roughly 0.3 s of real time, while the looper clock
		// stays put, so a retry posted with a delay does not fire.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Opens the login screen with no network and waits until its first push registration has failed. */
	private static LoginActivity launchOffline(ConnectivityManager connectivity) {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Counted before launch, so the wait below ends on a task finished after it: the first
		// registration attempt, made without a network.
		long done = tasks.getCompletedTaskCount();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		LoginActivity login = launch();
		await(() -> tasks.getCompletedTaskCount() > done);
		return login;
	}

	@Test
	public void aFailedPushRegistrationIsTriedAgainAfterAPauseWhileLoginIsOpen() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		launchOffline(connectivity);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		settle();
		// The network is back, but the retry is still waiting out its delay.
		assertEquals("", Utility.getSharedPreferences(app, "registration_id"));
		// Moving the clock five seconds lets the delayed retry run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> Utility.getSharedPreferences(app, "registration_id").length() > 0);

		// Finished straight away, so any retry it scheduled must not store a token.
		launchOffline(connectivity).finish();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle();
		// Still empty after both the delay and the background wait, so the retry is dropped once
		// login closes.
		assertEquals("", Utility.getSharedPreferences(app, "registration_id"));
	}

	@Test
	public void keyboardActionSignsInAndOpensVerification() {
		LoginActivity login = launch();
		await(() -> Utility.getSharedPreferences(login, "registration_id").length() > 0);
		EditText number = login.findViewById(R.id.edtMobNo);
		number.setText("9000000002");
		// The keyboard's done action sends the number just as the arrow does.
		number.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Verification", text(next(VerifyCodeActivity.class), R.id.txtHeadingNav));
		// "app" marks a login by number, as opposed to "facebook".
		assertEquals("app", Utility.getSharedPreferences(app, "login_from"));
	}

	@Test
	public void anEmptyNumberOrNoNetworkSendsNothing() {
		LoginActivity login = launch();
		// enterNumber still waits for the token first, so this checks the empty-number toast and
		// not registration.
		enterNumber(login, "");
		assertEquals(app.getString(R.string.str_mob_not_blank), ShadowToast.getTextOfLatestToast());

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		enterNumber(login, "9000000003");
		assertEquals(app.getString(R.string.str_chk_network), ShadowToast.getTextOfLatestToast());
		// Neither case opened a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aWrongCodeGoesBackTheSentCodeOpensHome() {
		enterNumber(launch(), "9000000004");
		VerifyCodeActivity verify = next(VerifyCodeActivity.class);
		verify.findViewById(R.id.imgvwNavRight).performClick();
		assertEquals(app.getString(R.string.str_code_not_blank), ShadowToast.getTextOfLatestToast());
		// Picks a code that cannot match: "2222" if the sent code is "1111", otherwise "1111".
		String wrong = smsCode("9000000004").equals("1111") ? "2222" : "1111";
		((EditText) verify.findViewById(R.id.edtCode)).setText(wrong);
		verify.findViewById(R.id.imgvwNavRight).performClick();
		// A wrong code closes the verify screen and shows the server's message as a toast.
		await(verify::isFinishing);
		assertEquals("verification code not matched", ShadowToast.getTextOfLatestToast());
		assertEquals("https", server.scheme("Verified"));

		signIn("9000000004");
		next(HomeActivity.class);
	}

	@Test
	public void theCodeSmsFillsTheBoxAndVerifies() {
		enterNumber(launch(), "9000000005");
		VerifyCodeActivity verify = next(VerifyCodeActivity.class);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { server.smsPdu("9000000005") }).putExtra("format", "3gpp");
		app.sendBroadcast(sms);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The code lands in the box and, with no tap, verification goes on to Home.
		assertEquals(smsCode("9000000005"), text(verify, R.id.edtCode));
		next(HomeActivity.class);

		VerifyCodeActivity again = Robolectric.buildActivity(VerifyCodeActivity.class).setup().get();
		Object shown = ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(R.id.edtCode)).setText("1");
		// A new verify screen given a single digit shows no new dialog, so a short code starts no
		// verification.
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void signInKeepsTheServersSubscription() {
		signIn("9000000006");
		// Without a subscription, Home closes itself and opens PackageActivity.
		assertTrue(next(HomeActivity.class).isFinishing());
		next(PackageActivity.class);

		server.setSubscribed("9000000006", true);
		app.getSharedPreferences("Dhanlaabh", 0).edit().clear().commit(); // as logout leaves them
		signIn("9000000006");
		// Once the server marks the number as subscribed, a fresh sign-in stores is_subscribe from
		// the server and Home stays open.
		assertTrue(Utility.getSharedPreferencesBoolean(app, "is_subscribe"));
		assertFalse(next(HomeActivity.class).isFinishing());
	}
}
