/*
 * Checks the launch path: a fresh start stays on Login, and once the login and subscription
 * preferences are set, a second launch finishes LoginActivity and opens HomeActivity.
 */
package com.mivilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivilor.utility.Utility;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void launchOpensLoginAndALoggedInUserGoesHome() {
		LoginActivity login = launch();
		assertEquals("Login", text(login, R.id.txtHeadingNav));
		assertFalse(login.isFinishing());

		Utility.setSharedPreferenceBoolean(login, "APP_LOGIN", true);
		Utility.setSharedPreferenceBoolean(login, "is_subscribe", true);
		assertTrue(launch().isFinishing());
		assertFalse(next(HomeActivity.class).isFinishing());
	}
}
