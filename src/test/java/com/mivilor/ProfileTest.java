/*
 * Tests saving a profile three ways: with a picked gallery photo that has a file path, again with
 * no new photo, and with a picked photo from a provider that gives no file path. Gallery is a test
 * ContentProvider that answers every query with one "_data" row. pickPhoto registers it under the
 * authority "gallery", chooses item 1 of the photo dialog and answers the pick intent with a
 * content URI. After each save the test reads the profile straight from the server's
 * GetProfileById, fetches the image URL to compare bytes, and asks server.scheme which scheme each
 * call used.
 */
package com.mivilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;

import com.mivilor.utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

	/** The gallery: one photo, at the path that the test gives it (null: a provider without file paths). */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so a test sets it before pickPhoto runs; null leaves the picked photo reachable
		 * only as a stream.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// "_data" is the media store's column for a file path; the single row holds path
			// exactly as set, null included.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();

	private static ProfileActivity open(HomeActivity home) {
		openMenuItem(home, R.id.txtProfile_menu);
		ProfileActivity profile = next(ProfileActivity.class);
		// Waits until the last dialog shown has been dismissed, so the fields hold what the screen
		// loaded before anything is typed.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return profile;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void saveAndConfirm(ProfileActivity profile) {
		// The right-hand nav image saves; the save is confirmed in a dialog, and then the screen
		// finishes and shows a success toast.
		profile.findViewById(R.id.imgvwNavRight).performClick();
		confirm();
		await(profile::isFinishing);
		assertEquals("profile updated successfully", ShadowToast.getTextOfLatestToast());
	}

	private JSONObject serverProfile() throws Exception {
		// Reads the profile straight from the server for the user_id that the app stored, going
		// around the app's screens.
		return new JSONObject(Utility.findJSONFromUrl("http://admin.server.example/dhanlabh_api/dhanlabh_api.php"
				+ "?method=GetProfileById&user_id=" + Utility.getSharedPreferences(app, "user_id"))).getJSONObject("user_info");
	}

	/** Picks the gallery's photo for the profile. */
	private static void pickPhoto(ProfileActivity profile) {
		Robolectric.buildContentProvider(Gallery.class).create("gallery");
		profile.findViewById(R.id.imgvwShow_profile).performClick();
		// Chooses item 1 of the photo-source dialog; the intent it starts is then answered with
		// the photo's content URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
	}

	@Test
	public void aProfileIsSavedWithAPickedPhotoThenByUrl() throws Exception {
		HomeActivity home = home("9600000001");
		ProfileActivity profile = open(home);
		assertEquals("9600000001", text(profile, R.id.edtMobileno_Profile));
		profile.findViewById(R.id.imgvwNavRight).performClick();
		// Saving with empty fields is refused with firstname_blank, and with names and email
		// filled in it is still refused until there is an image.
		assertEquals(app.getString(R.string.firstname_blank), ShadowToast.getTextOfLatestToast());
		type(profile, R.id.edtFirstname_Profile, "Ravi");
		type(profile, R.id.edtLastname_Profile, "Kumar");
		// The app must percent-encode the '+', because the server decodes with URLDecoder, which
		// turns a bare '+' into a space.
		type(profile, R.id.edtEmail_Profile, "ravi+1@example.com");
		profile.findViewById(R.id.imgvwNavRight).performClick();
		assertEquals(app.getString(R.string.image_blank), ShadowToast.getTextOfLatestToast());

		File photo = folder.newFile("photo.jpg");
		Files.write(photo.toPath(), "a photo".getBytes());
		Gallery.path = photo.getPath();
		pickPhoto(profile);
		saveAndConfirm(profile);
		// Fetching the stored image URL gives back the uploaded file's bytes.
		assertEquals("a photo", Utility.findJSONFromUrl(serverProfile().getString("image")));
		// Both the update and the later fetch of the profile must go over https.
		assertEquals("https", server.scheme("UpdateProfileById"));

		profile = open(home);
		assertEquals("https", server.scheme("GetProfileById"));
		assertEquals("Ravi", text(profile, R.id.edtFirstname_Profile));
		assertEquals("ravi+1@example.com", text(profile, R.id.edtEmail_Profile));
		// An unencoded '&' would split the query string, so reading back the stored last name
		// checks the encoding.
		type(profile, R.id.edtLastname_Profile, "Sharma & Sons");
		saveAndConfirm(profile);
		assertEquals("Sharma & Sons", serverProfile().getString("last_name"));
		// Saved without a new pick, the profile keeps the earlier upload's URL.
		assertTrue(serverProfile().getString("image").contains("/uploads/"));

		profile = open(home);
		// With no file path, the photo can only be read as the content resolver's input stream,
		// which is registered here.
		Gallery.path = null;
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://gallery/1"),
				() -> new ByteArrayInputStream("a cloud photo".getBytes()));
		pickPhoto(profile);
		saveAndConfirm(profile);
		assertEquals("a cloud photo", Utility.findJSONFromUrl(serverProfile().getString("image")));
	}
}
