/*
 * Checks the Facebook path from end to end: signing in, going on by number, filling the profile
 * from the Facebook data, and ending the session at logout. facebookSignIn taps the button and
 * takes the sign-in screen, which has already finished by then. It then pauses and resumes login
 * to return to it.
 */
package com.mivilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mivilor.utility.Utility;
import com.facebook.android.Facebook;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FacebookTest extends AppTest {

	/**
	 * The profile that the sign-in hands back. Its "id" is what user_id holds until the server's
	 * login replaces it.
	 */
	private static final String ME = "{\"id\":\"fb42\",\"first_name\":\"Meera\",\"last_name\":\"Bai\",\"email\":\"meera@example.com\"}";
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void signedOut() {
		// With no account, the sign-in reports a cancel, which aCancelledSignInKeepsNothing relies
		// on.
		Facebook.setAccount(null);
	}

	/** Taps the Facebook button and comes back to the login screen. */
	private LoginActivity facebookSignIn() {
		LoginActivity login = launch();
		login.findViewById(R.id.imgvwFbLogin).performClick();
		assertTrue(next(ShareOnFacebook.class).isFinishing());
		// Login reads the stored sign-in when it resumes, as it would on returning from another
		// screen.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
		return login;
	}

	@Test
	public void facebookLoginSendsTheNumberBySocialLogin() {
		Facebook.setAccount(ME);
		LoginActivity login = facebookSignIn();
		assertEquals(View.INVISIBLE, login.findViewById(R.id.imgvwFbLogin).getVisibility());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.txtOR).getVisibility());
		assertEquals("fb42", Utility.getSharedPreferences(app, "user_id"));

		enterNumber(login, "9100000001");
		Utility.setSharedPreferenceBoolean(app, "is_subscribe", true);
		HomeActivity home = next(HomeActivity.class);
		assertEquals("facebook", Utility.getSharedPreferences(app, "login_from"));
		// The server's user id, "1", replaces the Facebook id once SocialFromMobile answers.
		assertEquals("1", Utility.getSharedPreferences(app, "user_id"));
		assertEquals("https", server.scheme("SocialFromMobile"));

		openMenuItem(home, R.id.txtProfile_menu);
		ProfileActivity profile = next(ProfileActivity.class);
		// Waits until the profile screen has loaded its fields from the Facebook data.
		await(() -> text(profile, R.id.edtFirstname_Profile).equals("Meera"));
		assertEquals("meera@example.com", text(profile, R.id.edtEmail_Profile));
	}

	@Test
	public void aCancelledSignInKeepsNothing() {
		LoginActivity login = facebookSignIn();
		assertFalse(Utility.getSharedPreferencesBoolean(app, "from_facebook"));
		assertEquals("", Utility.getSharedPreferences(app, "facebook_data"));
		assertEquals(View.VISIBLE, login.findViewById(R.id.imgvwFbLogin).getVisibility());
	}

	@Test
	public void facebookLogoutEndsTheSession() {
		Facebook.setAccount(ME);
		enterNumber(facebookSignIn(), "9100000002");
		Utility.setSharedPreferenceBoolean(app, "is_subscribe", true);
		HomeActivity home = next(HomeActivity.class);
		// A new Facebook object sees the session, so the session is not kept per object.
		assertTrue(new Facebook("YOUR_FACEBOOK_APP_ID").isSessionValid());

		openMenuItem(home, R.id.txtLogout_menu);
		confirm();
		assertFalse(new Facebook("YOUR_FACEBOOK_APP_ID").isSessionValid());
		// Logout also resets the Facebook flag and the user id before login opens.
		assertFalse(Utility.getSharedPreferencesBoolean(app, "from_facebook"));
		assertEquals("", Utility.getSharedPreferences(app, "user_id"));
		next(LoginActivity.class);
	}
}
