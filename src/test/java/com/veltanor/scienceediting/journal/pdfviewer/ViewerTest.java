/*
 * Tests reading in MuPDFActivity on the downloaded four-page sev10n1. It covers swipe page turns
 * and the history they record, case-blind text search in both directions, favourites, the
 * thumbnail files and a file that cannot be opened. cacheCatalogue runs before each test. open()
 * puts the PDF in place and opens the viewer on the first grid item. Results are read from the
 * page label and, through column(), from the app's database.
 */
package com.veltanor.scienceediting.journal.pdfviewer;

import static com.veltanor.scienceediting.journal.Journal.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.scienceediting.journal.R;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The viewer opened from the grid on a downloaded issue (sev10n1, four pages). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {

	@Before
	public void cache() {
		cacheCatalogue();
	}

	private static MuPDFActivity open() throws Exception {
		downloadedPdf("sev10n1");
		return openViewer(0);
	}

	private static String shown(MuPDFActivity v) {
		return ((TextView) v.findViewById(R.id.pageNumber)).getText().toString();
	}

	/**
	 * A drag from right to left turns forward and one from left to right turns back. The up event
	 * comes 100 ms after the down.
	 */
	private static void swipe(MuPDFActivity v, float fromX, float toX) {
		View page = v.findViewById(R.id.view);
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/**
	 * Collects the first column of each result row as an int, in the order the query returns them.
	 */
	private static List<Integer> column(String sql) {
		List<Integer> pages = new ArrayList<Integer>();
		Cursor c = app().m_db.rawQuery(sql, null);
		while (c.moveToNext())
			pages.add(c.getInt(0));
		c.close();
		return pages;
	}

	@Test
	public void readingTurnsPagesAndRecordsHistory() throws Exception {
		MuPDFActivity v = open();
		assertEquals("1 / 4", shown(v));
		assertNotNull(((ImageView) v.findViewById(R.id.view)).getDrawable());
		// A backward swipe on page 1 leaves the page as it is.
		swipe(v, 50, 250);
		assertEquals("1 / 4", shown(v));
		// Four forward swipes from page 1 stop at page 4; the fourth has no page left to go to.
		for (int i = 0; i < 4; i++)
			swipe(v, 250, 50);
		assertEquals("4 / 4", shown(v));
		swipe(v, 50, 250);
		assertEquals("3 / 4", shown(v));
		// The visits 1, 2, 3, 4, 3 leave the rows 1, 2, 4, 3. Revisiting page 3 keeps a single row
		// for it, now ordered last, and neither the stuck swipe on page 4 nor the one on page 1
		// adds a row.
		assertArrayEquals(new Object[] { 1, 2, 4, 3 }, column("select page_num from sev10n1_his order by id").toArray());
	}

	private static void search(MuPDFActivity v, String words, int button) {
		((EditText) v.findViewById(R.id.ViewSearchEditText)).setText(words);
		v.findViewById(button).performClick();
	}

	@Test
	public void searchFindsTheNearestPageEitherWay() throws Exception {
		MuPDFActivity v = open();
		v.findViewById(R.id.ViewTopSearchButton).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.ViewSearchLinear).getVisibility());
		// Case is ignored. From page 1, next finds page 2, next again finds page 4, and prev from
		// 4 returns to 2.
		search(v, "PEER review", R.id.btn_next);
		assertEquals("2 / 4", shown(v));
		search(v, "peer review", R.id.btn_next);
		assertEquals("4 / 4", shown(v));
		search(v, "peer review", R.id.btn_prev);
		assertEquals("2 / 4", shown(v));
		// A search with no match leaves the page where it is and says so.
		search(v, "editorial", R.id.btn_next);
		assertEquals("2 / 4", shown(v));
		assertEquals("Text not found", ShadowToast.getTextOfLatestToast());
		// Words that are only spaces count as none.
		search(v, "  ", R.id.btn_prev);
		assertEquals("Enter the words to search for", ShadowToast.getTextOfLatestToast());
		assertEquals("2 / 4", shown(v));
		v.findViewById(R.id.ViewSearchDoneButton).performClick();
		assertEquals(View.GONE, v.findViewById(R.id.ViewSearchLinear).getVisibility());
	}

	@Test
	public void favouriteIsAddedOnce() throws Exception {
		MuPDFActivity v = open();
		swipe(v, 250, 50);
		v.findViewById(R.id.ViewTopFavoriteButton).performClick();
		assertEquals("Page 2 added to your favorites", ShadowToast.getTextOfLatestToast());
		v.findViewById(R.id.ViewTopFavoriteButton).performClick();
		assertEquals("Page 2 is already in your favorites", ShadowToast.getTextOfLatestToast());
		// The favourites table is named after the issue code and holds page 2 only once.
		assertEquals(List.of(2), column("select page_num from sev10n1"));
		v.findViewById(R.id.ViewTopHomeButton).performClick();
		assertTrue(v.isFinishing());
	}

	@Test
	public void thumbnailsAreWrittenOnePerPage() throws Exception {
		open();
		for (int p = 1; p <= 4; p++) {
			File png = new File(dataPath() + "sev10n1/" + p + ".png");
			// the file may be seen while it is still being written
			await(() -> android.graphics.BitmapFactory.decodeFile(png.getPath()) != null);
		}
	}

	@Test
	public void aFileThatIsNotAPdfClosesTheViewer() throws Exception {
		// A text file under the PDF's name makes opening fail. The viewer finishes itself and
		// shows a toast.
		try (FileWriter w = new FileWriter(file("sev10n1.pdf"))) {
			w.write("not a pdf");
		}
		MuPDFActivity v = openViewer(0);
		assertTrue(v.isFinishing());
		assertEquals("Cannot open document", ShadowToast.getTextOfLatestToast());
	}
}
