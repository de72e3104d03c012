/*
 * Runs the app once by hand rather than checking anything: it starts the server replacement,
 * launches the login screen, prints a text picture of its visible views and stops the server.
 * print walks the view tree depth first and skips a hidden view together with all its children. It
 * writes edit fields as [hint] text, buttons as (text), described images as <description> and any
 * other non-empty text as it stands.
 */
package com.mivilor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * Starts the app: the launcher activity under Robolectric, against the server replacement in
 * stubs/ with its data file (-Ddata=FILE for another), and prints what the first screen shows.
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ApiServer server = new ApiServer(new File(System.getProperty("data", "stubs/server-data.json")));
		server.start();
		LoginActivity login = AppTest.launch();
		System.out.println("Screen: " + login.getClass().getSimpleName());
		print(login.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// EditText and Button are both TextViews, so they are tested first; in the other order
		// they would print as plain text.
		if (view instanceof EditText)
			System.out.println("[" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
		else if (view instanceof Button)
			System.out.println("(" + ((Button) view).getText() + ")");
		else if (view instanceof ImageView && view.getContentDescription() != null)
			System.out.println("<" + view.getContentDescription() + ">");
		else if (view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println(((TextView) view).getText());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			print(((ViewGroup) view).getChildAt(i));
	}
}
