/*
 * Drives the notification list, the notification toggle in settings and push delivery through the
 * app's own screens under Robolectric. Each test signs in with a mobile number of its own, opens a
 * side-menu item and takes the screen that opens through next. The lists fill in later, so every
 * check on them first waits for the adapter or the empty-list text. The toggle is checked three
 * ways: by the image's source resource, by the stored "toggel_button" preference, and by a newly
 * built SettingActivity that has to read that preference back.
 */
package com.mivilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivilor.utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

public class NotificationTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private NotificationActivity notifications() {
		// Starts from a new home screen for its own number and opens the side menu's notifications
		// item; settings() does the same for the settings item.
		openMenuItem(home("9500000001"), R.id.txtNoti_menu);
		return next(NotificationActivity.class);
	}

	@Test
	public void theMessagesAreListedWithDateAndTime() {
		NotificationActivity screen = notifications();
		ListView list = screen.findViewById(R.id.lstvw_Noti);
		// The adapter is set only once the messages have loaded, so reading the count before that
		// would hit null.
		await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// A null convertView makes the adapter inflate a fresh row, so its texts can be read
		// without laying out the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ekadashi falls tomorrow: remember your fast.",
				((TextView) row.findViewById(R.id.txtDetail_adapter)).getText().toString());
		assertEquals("Date 2026-12-20", ((TextView) row.findViewById(R.id.txtDateAdapter)).getText().toString());
		assertEquals("Time 06:00", ((TextView) row.findViewById(R.id.txtTimeAdapter)).getText().toString());
	}

	@Test
	public void withNoMessagesTheListSaysSo() throws Exception {
		useData("{\"add_type\": \"off\"}");
		NotificationActivity screen = notifications();
		// The empty-list text is filled in later, so the test waits until it is non-empty before
		// comparing it.
		await(() -> text(screen, R.id.txtNolist_Noti).length() > 0);
		assertEquals("No message available", text(screen, R.id.txtNolist_Noti));
	}

	private static int toggleImage(SettingActivity settings) {
		// The shadow's getCreatedFromResId gives the resource the drawable was loaded from, which
		// is how the selected and unselected images are told apart.
		return shadowOf(((ImageView) settings.findViewById(R.id.imvToggel_Setting)).getDrawable()).getCreatedFromResId();
	}

	private SettingActivity settings() {
		openMenuItem(home("9500000002"), R.id.txtSetting_menu);
		return next(SettingActivity.class);
	}

	@Test
	public void theNotificationToggleSwitchesAndIsKept() {
		SettingActivity settings = settings();
		// From the default state, one click turns notifications off: the image becomes the
		// unselected one and the preference becomes "off".
		settings.findViewById(R.id.imvToggel_Setting).performClick();
		assertEquals(R.drawable.unselectbutton_toggel, toggleImage(settings));
		assertEquals("off", Utility.getSharedPreferences(app, "toggel_button"));

		// A newly built SettingActivity must also show the off image, so the state has to come
		// back from the preference and not from the first screen.
		assertEquals(R.drawable.unselectbutton_toggel, toggleImage(Robolectric.buildActivity(SettingActivity.class).setup().get()));
		settings.findViewById(R.id.imvToggel_Setting).performClick();
		assertEquals(R.drawable.selectbutton_toggel, toggleImage(settings));
		assertEquals("on", Utility.getSharedPreferences(app, "toggel_button"));
	}

	@Test
	public void aPushMessageShowsANotificationUnlessTurnedOff() {
		SettingActivity settings = settings();
		// only Google's push service holds the permission that the receiver asks of its sender
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Jap at 6");
		app.sendBroadcast(push);
		// The broadcast reaches the receiver only when the main looper runs its queue, so idle is
		// needed before the notifications are counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Jap at 6", shadowOf(shown).getContentText());
		// The notification's content intent must open NotificationActivity.
		assertEquals(NotificationActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// The latest wake lock must be released by the time the receiver is done.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// With notifications switched off, the same push sent again must add no second
		// notification.
		settings.findViewById(R.id.imvToggel_Setting).performClick();
		app.sendBroadcast(push);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
	}
}
