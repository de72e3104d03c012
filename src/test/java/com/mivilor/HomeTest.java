/*
 * Drives HomeActivity and the screens it opens: the pop-up menu, the text screens, logout, and the
 * ad bar, whose mode comes from the server through LoginService. The ad tests reset add_type and
 * Addlist themselves, because both outlive a single screen.
 */
package com.mivilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivilor.services.LoginService;
import com.mivilor.utility.Utility;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class HomeTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void theMoreIconTogglesTheMenuWhoseItemsOpenTheirScreens() {
		HomeActivity home = home("9300000001");
		View menu = home.findViewById(R.id.laymenu_home);
		// Hidden at first. The more icon shows the menu, and back only hides it, leaving Home
		// open.
		assertEquals(View.INVISIBLE, menu.getVisibility());
		home.findViewById(R.id.imgvwNavRight).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		home.onBackPressed();
		assertEquals(View.INVISIBLE, menu.getVisibility());
		assertFalse(home.isFinishing());

		home.findViewById(R.id.imgvwNavRight).performClick();
		// With the menu open, the first tap only closes it; the second tap opens Jap.
		home.findViewById(R.id.btnJap).performClick();
		assertEquals(View.INVISIBLE, menu.getVisibility());
		home.findViewById(R.id.btnJap).performClick();
		next(JapActivity.class);
		home.findViewById(R.id.btnMaala).performClick();
		next(MaalaActivity.class);

		int[] items = { R.id.txtProfile_menu, R.id.imgvwNoti_menu, R.id.linlayDiabetes_menu, R.id.txtAyurvedic_menu,
				R.id.imgvwSetting_menu, R.id.linlayAboutus_menu };
		Class<?>[] screens = { ProfileActivity.class, NotificationActivity.class, DiabetesActivity.class,
				AyurvedicActivity.class, SettingActivity.class, AboutusActivity.class };
		for (int i = 0; i < items.length; i++) {
			openMenuItem(home, items[i]);
			assertEquals(View.INVISIBLE, menu.getVisibility());
			// Read straight from the queue without building the screen, so the loop checks only
			// which screen each item starts.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void theMenuScreensShowTheirTextAndGoBack() {
		HomeActivity home = home("9300000002");
		// txtAboutus_menu here and linlayAboutus_menu above both lead to AboutusActivity.
		int[] items = { R.id.txtAboutus_menu, R.id.txtDiabetes_menu, R.id.txtAyurvedic_menu };
		int[] texts = { R.string.str_aboutus, R.string.str_diabetes, R.string.str_ayurvedic };
		Class<?>[] screens = { AboutusActivity.class, DiabetesActivity.class, AyurvedicActivity.class };
		for (int i = 0; i < items.length; i++) {
			openMenuItem(home, items[i]);
			Activity screen = next(screens[i].asSubclass(Activity.class));
			assertEquals(app.getString(R.string.str_krishna), text(screen, R.id.txtHeadingNav));
			assertEquals(app.getString(texts[i]), text(screen, R.id.txtInfo));
			// The arrow finishes each screen, so Home stays underneath for the next item.
			screen.findViewById(R.id.imgvwNavLeft).performClick();
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void logoutClearsThePreferencesAndOpensLogin() {
		HomeActivity home = home("9300000003");
		openMenuItem(home, R.id.txtLogout_menu);
		assertEquals(app.getString(R.string.str_logou_msg),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtAlertMessage)).getText().toString());
		confirm();
		assertFalse(Utility.getSharedPreferencesBoolean(app, "APP_LOGIN"));
		assertEquals("", Utility.getSharedPreferences(app, "user_id"));
		// Login is opened as a live screen, not one that closes itself at once.
		assertFalse(next(LoginActivity.class).isFinishing());
	}

	/** "google", "local" or "off", as the screen's ad bar shows it. */
	private static String adShown(Activity screen, int bar, int local) {
		// "none" is returned when the bar shows but both ad views are hidden. That value matches
		// no expected type, so the check fails.
		if (screen.findViewById(bar).getVisibility() == View.GONE)
			return "off";
		return screen.findViewById(local).getVisibility() == View.VISIBLE ? "local"
				: screen.findViewById(R.id.adView).getVisibility() == View.VISIBLE ? "google" : "none";
	}

	@Test
	public void theScreensShowTheAdsThatTheServerSets() throws Exception {
		String data = new String(Files.readAllBytes(new File("stubs/server-data.json").toPath()));
		for (String type : new String[] { "google", "local", "off" }) {
			// The replace needs the data file to contain exactly "add_type": "local", with that
			// spacing; otherwise every run serves the file's own type.
			useData(data.replace("\"add_type\": \"local\"", "\"add_type\": \"" + type + "\""));
			// An empty add_type makes Home start LoginService again, and the cleared Addlist shows
			// that the ads come from this run.
			Utility.setSharedPreference(app, "add_type", "");
			LoginService.Addlist.clear();
			HomeActivity home = home("9300000004");
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			// Robolectric only records the start, so the service is built and started here by
			// hand.
			Robolectric.buildService(LoginService.class, service).create().startCommand(0, 1);
			await(() -> Utility.getSharedPreferences(app, "add_type").equals(type));
			// The data file lists two ads.
			assertEquals(2, LoginService.Addlist.size());

			// Called again so Home applies the add_type that arrived after it first resumed.
			home.onResume();
			assertEquals(type, adShown(home, R.id.Addlay_home, R.id.LocalAddHome));
			home.findViewById(R.id.btnJap).performClick();
			JapActivity jap = next(JapActivity.class);
			assertEquals(type, adShown(jap, R.id.layAdd_jap, R.id.LocalAdd_jap));
			await(() -> ((ListView) jap.findViewById(R.id.lstvwJap)).getAdapter() != null);
			// Opens the first jap, once the list has its adapter.
			jap.onItemClick(null, null, 0, 0);
			assertEquals(type, adShown(next(JapListDetailActivity.class), R.id.layAdd_japdetail, R.id.LocalAdd_japDetails));
			home.findViewById(R.id.btnMaala).performClick();
			assertEquals(type, adShown(next(MaalaActivity.class), R.id.layAdd_maala, R.id.LocalAdd_maala));
			// Clears all preferences, so the next type starts signed out with add_type empty.
			app.getSharedPreferences("Dhanlaabh", 0).edit().clear().commit();
		}
	}

	/** Pauses the screen, checks that its local ads stand still, then that they turn again once it resumes. */
	private static void assertAdsTurnOnlyWhileShown(Activity screen, int[] shown) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		// Counted from here, after the pause, so reads made before it do not count.
		shown[0] = 0;
		// Sixty seconds of looper time with the screen paused must bring no ad read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(0, shown[0]);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
		// Within three seconds of resuming, the screen must read the ad exactly once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, shown[0]);
		// Paused again so this screen's ad timer does not add to the next screen's count.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
	}

	@Test
	public void localAdsTurnOnlyWhileTheirScreenIsShown() {
		int[] shown = { 0 };
		// Preset so that no screen needs LoginService. Addlist holds one ad whose getString counts
		// every read.
		Utility.setSharedPreference(app, "add_type", "local");
		LoginService.Addlist.clear();
		LoginService.Addlist.add(new JSONObject() {
			@Override
			public String getString(String name) {
				shown[0]++;
				return "";
			}
		});
		HomeActivity home = home("9300000005");
		assertAdsTurnOnlyWhileShown(home, shown);
		home.findViewById(R.id.btnJap).performClick();
		JapActivity jap = next(JapActivity.class);
		assertAdsTurnOnlyWhileShown(jap, shown);
		await(() -> ((ListView) jap.findViewById(R.id.lstvwJap)).getAdapter() != null);
		jap.onItemClick(null, null, 0, 0);
		assertAdsTurnOnlyWhileShown(next(JapListDetailActivity.class), shown);
		home.findViewById(R.id.btnMaala).performClick();
		assertAdsTurnOnlyWhileShown(next(MaalaActivity.class), shown);
	}
}
