/*
 * Tests three small parts on their own: the search-result screen's layout and options menu,
 * ComboList's adapter filled through set_opts, and FlushedInputStream.skip over an inner stream
 * whose skip never advances.
 */
package com.veltanor.scienceediting.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.Menu;
import android.widget.TextView;

import com.veltanor.scienceediting.util.FlushedInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

	@Test
	public void searchResultOpensItsLayoutAndMenu() {
		// setup() takes the activity through create, start and resume, so its content view is in
		// place.
		PDFSearchResultActivity activity = Robolectric.buildActivity(PDFSearchResultActivity.class).setup().get();
		assertNotNull(activity.findViewById(android.R.id.content));
		// A RoboMenu lets onCreateOptionsMenu inflate into a menu with no action bar.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_settings));
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
	}

	@Test
	public void comboListShowsTheOptionsItIsGiven() {
		// Built with no attribute set, as from code rather than from a layout.
		ComboList list = new ComboList(RuntimeEnvironment.getApplication(), null);
		list.set_opts(new String[] { "Copy", "Highlight", "Underline" });
		assertEquals(3, list.getAdapter().getCount());
		// Each option becomes one TextView row, in the order given.
		assertEquals("Highlight", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		assertEquals("Underline", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
	}

	/** A stream whose own skip always stalls at 0, as a network stream can. */
	static class StallingStream extends ByteArrayInputStream {
		StallingStream(int size) { super(new byte[size]); }
		/**
		 * read still works, so only a skip that falls back on reading can move past these bytes.
		 */
		@Override public synchronized long skip(long n) { return 0; }
	}

	@Test
	public void flushedSkipGoesOverStallsAndStopsAtTheEnd() throws IOException {
		// Ten bytes: skip(4) must return 4 although the inner skip returns 0, and skip(100)
		// returns only the 6 left. That accounts for all 10, and the next read is at the end.
		FlushedInputStream in = new FlushedInputStream(new StallingStream(10));
		assertEquals(4, in.skip(4));
		assertEquals(6, in.skip(100));
		assertEquals(-1, in.read());
	}
}
