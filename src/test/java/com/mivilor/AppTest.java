/*
 * Base for the app's Robolectric tests: each test gets a fresh ApiServer on the default data file,
 * and helpers drive the screens as a user would. Robolectric does not run the activities the app
 * starts, so next picks up the latest started intent and builds that screen itself. await ties the
 * main looper to the app's background tasks by idling it in a loop. signIn and home chain these
 * helpers into the usual path from launch through verification.
 */
package com.mivilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.widget.EditText;
import android.widget.TextView;

import com.mivilor.utility.Utility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** Runs the app under Robolectric against the server replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Replaced on each useData call, so a test must read it after any such call.
	 */
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		useData(new File("stubs/server-data.json"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Restarts the server replacement on a data file of the test's own. */
	protected void useData(String json) throws Exception {
		File data = folder.newFile();
		Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
		// The temporary folder deletes this file when the test ends.
		useData(data);
	}

	private void useData(File data) throws Exception {
		// The old server is stopped first, so only one runs at a time.
		if (server != null)
			server.stop();
		server = new ApiServer(data);
		server.start();
	}

	/** Idles the main looper until the value is there (non-null and not false), as the app's tasks finish. */
	protected static <T> T await(Supplier<T> value) {
		// Ten seconds of real time. Each pass idles the looper, then sleeps 10 ms so background
		// threads can move on. A Supplier<Boolean> that keeps returning false waits the full time.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.get();
			if (v != null && !Boolean.FALSE.equals(v))
				return v;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// fail throws, so the null below is never returned.
		fail("timed out");
		return null;
	}

	/** Opens the screen that the app started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so each started screen is taken
		// only once.
		Intent intent = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup runs the screen through create, start and resume before it is returned.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	protected static LoginActivity launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.mivilor");
		return (LoginActivity) Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
	}

	/** Types the number on the login screen and taps the arrow, once push registration is done. */
	protected static void enterNumber(LoginActivity login, String mobileNo) {
		// The click is made only once a push token is stored, so the number is sent together with
		// a token.
		await(() -> Utility.getSharedPreferences(login, "registration_id").length() > 0);
		((EditText) login.findViewById(R.id.edtMobNo)).setText(mobileNo);
		login.findViewById(R.id.imgvwNavRight).performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected String smsCode(String mobileNo) {
		// Strips everything but digits from the SMS text, leaving just the code.
		return SmsMessage.createFromPdu(server.smsPdu(mobileNo)).getMessageBody().replaceAll("\\D", "");
	}

	/** Logs in by number and verification code, as a user does, and returns the screen it leads to. */
	protected VerifyCodeActivity signIn(String mobileNo) {
		enterNumber(launch(), mobileNo);
		VerifyCodeActivity verify = next(VerifyCodeActivity.class);
		((EditText) verify.findViewById(R.id.edtCode)).setText(smsCode(mobileNo));
		verify.findViewById(R.id.imgvwNavRight).performClick();
		return verify;
	}

	/** A subscribed user's Home screen after logging in. */
	protected HomeActivity home(String mobileNo) {
		signIn(mobileNo);
		// Set before Home is built, so Home opens as a subscriber's screen; an unsubscribed Home
		// finishes and opens PackageActivity instead.
		Utility.setSharedPreferenceBoolean(RuntimeEnvironment.getApplication(), "is_subscribe", true);
		return next(HomeActivity.class);
	}

	/** Opens an item of Home's menu. */
	protected static void openMenuItem(HomeActivity home, int id) {
		// The more icon shows the menu first, so its items are tapped only while it is open.
		home.findViewById(R.id.imgvwNavRight).performClick();
		home.findViewById(id).performClick();
	}

	/** Taps Yes on the confirmation dialog shown last. */
	protected static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYesReset).performClick();
	}
}
