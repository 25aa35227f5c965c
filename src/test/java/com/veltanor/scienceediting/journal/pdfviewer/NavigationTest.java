/*
 * Tests the viewer's bottom bar. Each screen (contents, favourites, history, thumbnails) is opened
 * for a result from MuPDFActivity, and its result is handed back through
 * ShadowActivity.receiveResult. open() prepares the catalogue and the downloaded sev10n1 and opens
 * the viewer. screen() then presses a button and builds the asked-for activity, and answer()
 * returns the finished activity's result, which moves the viewer's page or asks for the next
 * screen. The viewer and the last asking intent are shared between these steps, so each screen()
 * call must be followed by an answer() for that screen.
 */
package com.veltanor.scienceediting.journal.pdfviewer;

import static com.veltanor.scienceediting.journal.Journal.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.scienceediting.journal.FavoriteActivity;
import com.veltanor.scienceediting.journal.HistoryActivity;
import com.veltanor.scienceediting.journal.PDFIndexActivity;
import com.veltanor.scienceediting.journal.R;
import com.veltanor.scienceediting.journal.ThumbnailViewActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.JournalServer;

/** The viewer's bottom bar: each screen opened from its button and its answer handed back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest {
	/**
	 * Used only by the contents tests, as the data root for the server they start.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private MuPDFActivity viewer;
	/**
	 * Intent of the last request for a result. receiveResult needs it to match the result to that
	 * request.
	 */
	private Intent asked;

	@Before
	public void open() throws Exception {
		cacheCatalogue();
		downloadedPdf("sev10n1");
		viewer = openViewer(0);
		// Drains requests made while the viewer opened, so the first screen() call sees only the
		// one from its own button.
		while (shadowOf(viewer).getNextStartedActivityForResult() != null)
			;
	}

	/** Presses a bottom button (or none, when a returned code already asked) and builds the screen the viewer asked for. */
	private <T extends Activity> T screen(int button, Class<T> cls) {
		// Button 0 skips the click: after answer() the viewer may already have asked for the next
		// screen by itself.
		if (button != 0)
			viewer.findViewById(button).performClick();
		IntentForResult r = shadowOf(viewer).getNextStartedActivityForResult();
		// Every screen must be asked for by class and must carry the issue code.
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		assertEquals("sev10n1", r.intent.getStringExtra("code"));
		asked = r.intent;
		return Robolectric.buildActivity(cls, r.intent).setup().get();
	}

	/** Hands the finished screen's result back to the viewer. */
	private void answer(Activity screen) {
		// A result counts only from a screen that has finished itself.
		assertTrue(screen.isFinishing());
		shadowOf(viewer).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private String shown() {
		return ((TextView) viewer.findViewById(R.id.pageNumber)).getText().toString();
	}

	/**
	 * Each step is one drag across the page: from x 160 to 10 turns forward, to 310 turns back.
	 * For example, turn(-2) makes two backward drags and turn(0) does nothing.
	 */
	private void turn(int times) {
		View page = viewer.findViewById(R.id.view);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < Math.abs(times); i++) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 100, 0));
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, times > 0 ? 10 : 310, 100, 0));
		}
	}

	/**
	 * Builds a new row each time, so the title is read from the adapter's data, not from a reused
	 * view.
	 */
	private static String title(AbsListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.IndexListItemTitleTextView)).getText().toString();
	}

	private static void tap(AbsListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
	}

	@Test
	public void tableOfContentsFetchedCachedAndJumpedTo() throws Exception {
		JournalServer server = serve(folder.getRoot());
		try {
			network(true);
			PDFIndexActivity index = screen(R.id.ViewBottomIndexButton, PDFIndexActivity.class);
			AbsListView list = index.findViewById(R.id.IndexListView);
			// The adapter is set only once the fetch has finished, so its absence marks the wait.
			await(() -> list.getAdapter() != null);
			assertEquals(4, list.getAdapter().getCount());
			assertEquals("Reference accuracy", title(list, 2));
			// The contents are also saved in a table named after the issue code.
			assertEquals(4, DatabaseUtils.queryNumEntries(app().m_db, "sev10n1_magazineindex_tbl"));
			index.findViewById(R.id.IndexDoneButton).performClick();
			answer(index);
		} finally {
			server.stop();
		}
		// With the server gone and the network off, the same four rows must come from that table.
		network(false);
		PDFIndexActivity index = screen(R.id.ViewBottomIndexButton, PDFIndexActivity.class);
		AbsListView list = index.findViewById(R.id.IndexListView);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Workshop report", title(list, 3));
		tap(list, 2);
		answer(index);
		// Tapping the third row takes the viewer to page 3.
		assertEquals("3 / 4", shown());
	}

	@Test
	public void contentsRowsKeepTheirPaddingWhenReusedOnA480WideScreen() {
		network(false);
		// The row goes straight into the table, so the screen can read it with no network.
		app().m_db.execSQL("insert into sev10n1_magazineindex_tbl (indexinfo_title, indexinfo_content, pagenum, ordernum) values (?, ?, ?, ?)",
				new Object[] { "Editorial", "Asia", 1, 1 });
		RuntimeEnvironment.setQualifiers("w480dp-h854dp");
		PDFIndexActivity index = screen(R.id.ViewBottomIndexButton, PDFIndexActivity.class);
		AbsListView list = index.findViewById(R.id.IndexListView);
		View row = list.getAdapter().getView(0, null, list);
		// 10 px scaled by 854 / 800, once
		assertEquals(11, row.getPaddingBottom());
		// Passing the row back in as the reused view must keep 11, not scale the padding a second
		// time.
		assertEquals(11, list.getAdapter().getView(0, row, list).getPaddingBottom());
	}

	@Test
	public void tableOfContentsWithTheServerDownSaysSo() throws Exception {
		// The server is started and stopped at once, so requests to its address fail.
		serve(folder.getRoot()).stop();
		network(true);
		PDFIndexActivity index = screen(R.id.ViewBottomIndexButton, PDFIndexActivity.class);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("서버와 통신이 원활하지 않습니다."));
		// The progress dialog is dismissed even on failure, and no adapter is set.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(((AbsListView) index.findViewById(R.id.IndexListView)).getAdapter());
	}

	@Test
	public void favouritesListedDeletedAndJumpedTo() {
		// Adds favourites on page 3, then page 1, then page 2. The list shows them by page number:
		// Page 1, Page 2, Page 3.
		turn(2);
		viewer.findViewById(R.id.ViewTopFavoriteButton).performClick();
		turn(-2);
		viewer.findViewById(R.id.ViewTopFavoriteButton).performClick();
		turn(1);
		viewer.findViewById(R.id.ViewTopFavoriteButton).performClick();
		FavoriteActivity fav = screen(R.id.ViewBottomFavoriteButton, FavoriteActivity.class);
		assertEquals("path", dataPath() + "sev10n1.pdf", asked.getStringExtra("path"));
		AbsListView list = fav.findViewById(R.id.FavoriteListView);
		assertEquals("Page 1", title(list, 0));
		assertEquals("Page 3", title(list, 2));
		// Deleting the first row removes page 1 from both the list and the sev10n1 table.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, DatabaseUtils.queryNumEntries(app().m_db, "sev10n1"));
		assertEquals(0, DatabaseUtils.queryNumEntries(app().m_db, "sev10n1", "page_num = 1"));
		// After the delete, row 1 is Page 3.
		tap(list, 1);
		answer(fav);
		assertEquals("3 / 4", shown());
	}

	@Test
	public void historyNewestFirstDeletedAndJumpedTo() {
		// Visits pages 1, 2, 3 and back to 2. The list shows Page 2, Page 3, Page 1, newest first,
		// with page 2 once.
		turn(2);
		turn(-1);
		HistoryActivity his = screen(R.id.ViewBottomHistoryButton, HistoryActivity.class);
		AbsListView list = his.findViewById(R.id.HistoryListView);
		assertEquals("Page 2", title(list, 0));
		assertEquals("Page 3", title(list, 1));
		assertEquals("Page 1", title(list, 2));
		list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
		assertEquals(2, list.getAdapter().getCount());
		// The history table is named after the code plus "_his". Deleting row 1 removes every page
		// 3 entry, and row 1 then becomes Page 1.
		assertEquals(0, DatabaseUtils.queryNumEntries(app().m_db, "sev10n1_his", "page_num = 3"));
		tap(list, 1);
		answer(his);
		assertEquals("1 / 4", shown());
	}

	@Test
	public void thumbnailsShowEachPageAndJumpToIt() {
		// All four thumbnail files must decode before the screen opens, so every cell has an
		// image.
		for (int p = 1; p <= 4; p++) {
			File png = new File(dataPath() + "sev10n1/" + p + ".png");
			await(() -> BitmapFactory.decodeFile(png.getPath()) != null);
		}
		ThumbnailViewActivity thumbs = screen(R.id.ViewBottomThumbnailButton, ThumbnailViewActivity.class);
		assertEquals(4, asked.getIntExtra("thumbCnt", 0));
		AbsListView grid = thumbs.findViewById(R.id.ThumbGridView);
		assertEquals(4, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(3, null, grid);
		// Cell index 3 is labelled with page number 4.
		assertEquals("4", ((TextView) cell.findViewById(R.id.ThumbGridPageTextView)).getText().toString());
		assertNotNull(((ImageView) cell.findViewById(R.id.ThumbGridImageView)).getDrawable());
		tap(grid, 3);
		answer(thumbs);
		assertEquals("4 / 4", shown());
	}

	@Test
	public void eachTabCodeOpensTheScreenItNames() {
		network(false);
		PDFIndexActivity index = screen(R.id.ViewBottomIndexButton, PDFIndexActivity.class);
		index.findViewById(R.id.IndexBottomFavoriteButton).performClick();
		answer(index);
		FavoriteActivity fav = screen(0, FavoriteActivity.class);
		fav.findViewById(R.id.FavoriteBottomHistoryButton).performClick();
		answer(fav);
		HistoryActivity his = screen(0, HistoryActivity.class);
		his.findViewById(R.id.HistoryBottomThumbnailButton).performClick();
		answer(his);
		ThumbnailViewActivity thumbs = screen(0, ThumbnailViewActivity.class);
		thumbs.findViewById(R.id.ThumbBottomIndexButton).performClick();
		answer(thumbs);
		index = screen(0, PDFIndexActivity.class);
		index.findViewById(R.id.IndexDoneButton).performClick();
		answer(index);
		// Done instead returns RESULT_CANCELED, which asks for no screen and leaves the page where
		// it was.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(index).getResultCode());
		assertNull(shadowOf(viewer).getNextStartedActivityForResult());
		assertEquals("1 / 4", shown());
	}
}
