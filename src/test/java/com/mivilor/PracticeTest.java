/*
 * Covers the chanting screens reached from home: the shlok list with its detail pages, the read
 * counters kept per shlok, and the maala bead counter. A list is only read once its adapter is
 * set, and every call to detail clicks a list item and so gives a new JapListDetailActivity. The
 * maala test checks the counters on screen as well as the "maala_counter" and "total_maala"
 * preferences that hold them.
 */
package com.mivilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.mivilor.utility.Utility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PracticeTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private JapActivity jap() {
		// Home's Jap button opens the shlok list.
		home("9400000001").findViewById(R.id.btnJap).performClick();
		return next(JapActivity.class);
	}

	private static JapListDetailActivity detail(JapActivity jap, int position) {
		ListView list = jap.findViewById(R.id.lstvwJap);
		await(() -> list.getAdapter() != null);
		// Only the position is given here; the row view is null and the id is 0.
		list.performItemClick(null, position, 0);
		return next(JapListDetailActivity.class);
	}

	@Test
	public void theShloksAreListedAndATapOpensOne() {
		JapActivity jap = jap();
		ListView list = jap.findViewById(R.id.lstvwJap);
		await(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// Each row is a single TextView; position 1 holds the second shlok's title.
		TextView row = (TextView) list.getAdapter().getView(1, null, list);
		assertEquals("Maha Mantra", row.getText().toString());

		// Position 0 opens the first shlok, and its detail screen shows the two text fields and
		// the note.
		JapListDetailActivity detail = detail(jap, 0);
		assertTrue(text(detail, R.id.txt1_japlistdetail).startsWith("Om Bhur Bhuvah Svah"));
		assertTrue(text(detail, R.id.txt2_japlistdetail).startsWith("We meditate"));
		assertEquals("Chant at sunrise, 108 times.", text(detail, R.id.txtNote_japlistdetail));
	}

	@Test
	public void withNoShloksTheListSaysSo() throws Exception {
		useData("{\"add_type\": \"off\", \"shloks\": []}");
		JapActivity jap = jap();
		await(() -> text(jap, R.id.txtNolistJap).length() > 0);
		assertEquals("No slokas available", text(jap, R.id.txtNolistJap));
	}

	@Test
	public void readCountsAreKeptPerShlok() {
		JapActivity jap = jap();
		JapListDetailActivity first = detail(jap, 0);
		// Three taps on Read raise this shlok's count to 3.
		for (int i = 0; i < 3; i++)
			first.findViewById(R.id.btnRead_japdetail).performClick();
		assertEquals("3", text(first, R.id.txtRead_japdetail));
		// The second shlok shows 0, and a new detail screen for the first shows 3 again, so counts
		// are kept per shlok and outlast the screen.
		assertEquals("0", text(detail(jap, 1), R.id.txtRead_japdetail));
		assertEquals("3", text(detail(jap, 0), R.id.txtRead_japdetail));
	}

	@Test
	public void theMaalaCountsBeadsThenMaalasAndResets() {
		home("9400000002").findViewById(R.id.btnMaala).performClick();
		MaalaActivity maala = next(MaalaActivity.class);
		WheelMenu wheel = maala.findViewById(R.id.wheelMenu);
		// The bead count starts at 1, not 0.
		assertEquals("1", text(maala, R.id.txtMoti_Maala));
		maala.findViewById(R.id.btnCount_maala).performClick();
		assertEquals("2", text(maala, R.id.txtMoti_Maala));
		// Each bead turns the wheel by 3.33 degrees, about 360 / 108.
		assertEquals(3.33f, wheel.getRotation(), 0.01f);
		// After 108 clicks in all, the bead wraps from 108 back to 1 and one maala is counted; one
		// more click stores bead 2 in maala_counter and 1 in total_maala.
		for (int i = 0; i < 107; i++)
			maala.findViewById(R.id.btnCount_maala).performClick();
		assertEquals("1", text(maala, R.id.txtMoti_Maala));
		assertEquals("1", text(maala, R.id.txtMaala_Maala));
		maala.findViewById(R.id.btnCount_maala).performClick();
		assertEquals("2", Utility.getSharedPreferences(app, "maala_counter"));
		assertEquals("1", Utility.getSharedPreferences(app, "total_maala"));

		maala.findViewById(R.id.btnReset_maala).performClick();
		// Reset asks for confirmation and then opens MaalaActivity anew, at bead 1 with no maalas.
		confirm();
		MaalaActivity again = next(MaalaActivity.class);
		assertEquals("1", text(again, R.id.txtMoti_Maala));
		assertEquals("0", text(again, R.id.txtMaala_Maala));
	}
}
