/*
 * Each test starts from three cached issues, two cached banners and an empty sev10n2.pdf, which is
 * enough for that issue to count as downloaded. It then launches offline and drives one screen:
 * the issue grid, the rotating banner, the year-grouped list, the info popup or the edit grid.
 * Screens are reached the way the app reaches them: a click, then follow builds the intent that
 * was started. Results are read back from views, started intents, files and sqlite_master.
 */
package com.veltanor.scienceediting.journal;

import static com.veltanor.scienceediting.journal.Journal.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.scienceediting.journal.pdfviewer.MuPDFActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app started offline from the cached catalogue: grid, list, popup and edit mode. */
@RunWith(RobolectricTestRunner.class)
public class OfflineScreensTest {

	@Before
	public void cache() throws Exception {
		cacheCatalogue();
		// Position 1 (April 2013) is the only issue on disk unless a test adds another file.
		file("sev10n2.pdf");
	}

	private static View cell(GridView grid, int i) {
		// A null convertView makes each call build a new cell, so no state carries over between
		// positions.
		return grid.getAdapter().getView(i, null, grid);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void offlineStartShowsTheCachedIssuesInTheGrid() {
		JournalMainActivity main = startOffline();
		// Three issues and two banners are exactly the rows cacheCatalogue wrote, read back with
		// the network down.
		assertEquals(3, app().mMagazinInfo.size());
		assertEquals(2, app().mBannerInfo.size());
		// The app's data path matches the helper's, so files made with file() sit where the app
		// looks for them.
		assertEquals(dataPath(), app().getDataPath());
		GridView grid = main.findViewById(R.id.JournalMainGridView);
		assertEquals(3, grid.getAdapter().getCount());
		String[] dates = { "Vol.10, No.1, January 2013", "Vol.10, No.2, April 2013", "Vol.11, No.1, February 2014" };
		for (int i = 0; i < 3; i++) {
			View cell = cell(grid, i);
			assertEquals(dates[i], text(cell, R.id.GridSubjectTextView));
			// only the downloaded issue hides its download mark; only the new one wears a badge
			assertEquals(i == 1 ? View.GONE : View.VISIBLE, cell.findViewById(R.id.GridDownloadImageView).getVisibility());
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.GridBadgeImageView).getVisibility());
		}
		// the 200x380 cover scaled once to this 470 px high screen
		View cover = cell(grid, 0).findViewById(R.id.GridThumnailImageView);
		assertEquals(74, cover.getLayoutParams().width);
		assertEquals(140, cover.getLayoutParams().height);
	}

	/** Banner images as the online start saves them: 120 and 48 px wide. */
	private static void bannerImages() throws Exception {
		// Copies two of the app's drawables to banner/0.png and banner/1.png, so the bitmap width
		// tells which banner is on show.
		String png = "src/main/res/drawable/";
		Files.copy(Paths.get(png + "b_download.png"), file("banner/0.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(Paths.get(png + "b_new.png"), file("banner/1.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	public void bannersRotateAndATapOpensTheOneShown() throws Exception {
		bannerImages();
		JournalMainActivity main = startOffline();
		ImageView banner = main.findViewById(R.id.MainSponsorImageView);
		await(() -> banner.getDrawable() != null);
		// The first banner shows first, and the link a touch opens follows the image on show: at
		// width 120 it opens link one, and once rotation brings the 48 px image a touch opens link
		// two.
		assertEquals(120, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
		long now = SystemClock.uptimeMillis();
		// A lone ACTION_DOWN is enough to open the link.
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertStarted(main, Intent.ACTION_VIEW, "http://sponsor.example/one");
		await(() -> ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 48);
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertStarted(main, Intent.ACTION_VIEW, "http://sponsor.example/two");
	}

	@Test
	public void bannersStopWhenTheGridOrTheListGoes() throws Exception {
		bannerImages();
		startOffline();
		// Both banner screens are built directly here, after startOffline has loaded the cached
		// lists they read.
		ActivityController<JournalMainActivity> grid = Robolectric.buildActivity(JournalMainActivity.class).setup();
		ActivityController<JournalMainListActivity> list = Robolectric.buildActivity(JournalMainListActivity.class).setup();
		ImageView[] shown = { grid.get().findViewById(R.id.MainSponsorImageView), list.get().findViewById(R.id.MainListSponsorImageView) };
		await(() -> shown[0].getDrawable() != null && shown[1].getDrawable() != null);
		grid.pause().stop().destroy();
		list.pause().stop().destroy();
		// The sleep and idle let work already queued before destruction run out before the markers
		// go in.
		Thread.sleep(100);
		idle(0);
		// A blank ColorDrawable marks each view; if either screen's rotation still ran, the 2.5 s
		// wait and looper run would let a banner bitmap replace it.
		for (ImageView v : shown)
			v.setImageDrawable(new ColorDrawable());
		Thread.sleep(2500);
		idle(0);
		for (ImageView v : shown)
			assertTrue(v.getDrawable() instanceof ColorDrawable);
	}

	@Test
	public void listGroupsIssuesByYearAndSwitchesBackToTheGrid() {
		JournalMainActivity main = startOffline();
		// The type button finishes the grid and starts the list, which follow then builds from the
		// started intent.
		main.findViewById(R.id.JournalMainTopTypeButton).performClick();
		assertTrue(main.isFinishing());
		JournalMainListActivity list = follow(main, JournalMainListActivity.class);
		ExpandableListView lv = list.findViewById(R.id.JounalMainListExpandableListView);
		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		// There is one group per year of the cached rows, in year order and all expanded, and 2013
		// holds two issues.
		assertEquals(2, adapter.getGroupCount());
		assertEquals("2013", adapter.getGroup(0));
		assertEquals("2014", adapter.getGroup(1));
		assertTrue(lv.isGroupExpanded(0) && lv.isGroupExpanded(1));
		assertEquals(2, adapter.getChildrenCount(0));
		// Child 1 of group 0 is April 2013, the second 2013 issue in cache order.
		View april = adapter.getChildView(0, 1, false, null, lv);
		assertEquals("April", text(april, R.id.JournalListItemMonthTextView));
		assertEquals("Volume 10", text(april, R.id.JournalListItemEditionMarkTextView));
		assertEquals("Free", text(april, R.id.JournalListItemPriceTextView));
		// April 2013 is on disk: its button opens the viewer; February 2014 is not: its button opens the download
		april.findViewById(R.id.JournalListItemDownloadImageView).performClick();
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(dataPath() + "sev10n2.pdf", view.getDataString());
		adapter.getChildView(1, 0, true, null, lv).findViewById(R.id.JournalListItemDownloadImageView).performClick();
		Intent download = shadowOf(list).getNextStartedActivity();
		assertEquals(DownloadDetailActivity.class.getName(), download.getComponent().getClassName());
		// The index extra is the issue's position in the cached list: February 2014 is the third
		// row written, so it is 2.
		assertEquals(2, download.getIntExtra("index", -1));
		list.findViewById(R.id.JournalMainListTopTypeButton).performClick();
		assertTrue(list.isFinishing());
		follow(list, JournalMainActivity.class);
	}

	@Test
	public void popupButtonsOpenTheirPagesAndClose() {
		JournalMainActivity main = startOffline();
		main.findViewById(R.id.JournalMainTopInfoButton).performClick();
		Intent popupIntent = intentFor(main, JournalMainInofPopupActivity.class);
		int[] buttons = { R.id.AimsNScopeButton, R.id.AuthorsButton, R.id.ContactUsButton };
		String[] pages = { "index", "editorial", "contact" };
		for (int i = 0; i < 3; i++) {
			// Each click finishes the popup, so a new one is built from the same intent for every
			// button.
			JournalMainInofPopupActivity popup = Robolectric.buildActivity(JournalMainInofPopupActivity.class, popupIntent).setup().get();
			popup.findViewById(buttons[i]).performClick();
			assertStarted(popup, Intent.ACTION_VIEW, "http://www.journal.example/about/" + pages[i] + ".php");
			assertTrue(popup.isFinishing());
		}
	}

	private static boolean tableExists(String name) {
		// Matches the exact table name in sqlite_master, so sev10n2 and sev10n2_his are checked
		// separately.
		Cursor c = app().m_db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[] { name });
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}

	private JournalEditActivity openEdit() throws Exception {
		// Adds a second file on disk, an empty thumbnail under sev10n2/, and the favourites and
		// history tables of both downloaded issues, quoted as the viewer names them. sev10n1 has
		// no file and so stays off the edit grid.
		file("sev11n1.pdf");
		new FileOutputStream(file("sev10n2/1.png")).close();
		for (String code : new String[] { "sev10n2", "sev11n1" }) {
			app().m_db.execSQL("create table if not exists \"" + code + "\" (page_num integer)");
			app().m_db.execSQL("create table if not exists \"" + code + "_his\" (id integer, page_num integer)");
		}
		JournalMainActivity main = startOffline();
		main.findViewById(R.id.JournalMainTopEditButton).performClick();
		return follow(main, JournalEditActivity.class);
	}

	@Test
	public void editDeletesOneIssueWithItsFilesAndTables() throws Exception {
		JournalEditActivity edit = openEdit();
		GridView grid = edit.findViewById(R.id.EditGridView);
		assertEquals(2, grid.getAdapter().getCount());
		edit.findViewById(R.id.EditDeleteButton).performClick();
		// The grid is looked up again after each change instead of reusing the earlier reference.
		grid = edit.findViewById(R.id.EditGridView);
		View first = cell(grid, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.MainGridDeleteImageView).getVisibility());
		first.findViewById(R.id.MainGridDeleteImageView).performClick();
		// The PDF is gone as soon as the dialog's press is handled, while the issue's folder goes
		// later and is awaited. Only the deleted issue's tables are dropped.
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(dataPath() + "sev10n2.pdf").exists());
		await(() -> !new File(dataPath() + "sev10n2").exists());
		assertFalse(tableExists("sev10n2"));
		assertFalse(tableExists("sev10n2_his"));
		assertTrue(tableExists("sev11n1"));
		grid = edit.findViewById(R.id.EditGridView);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Vol.11, No.1, February 2014", text(cell(grid, 0), R.id.GridSubjectTextView));
	}

	@Test
	public void editHidesAnIssueWhoseFileWentButNotTheNextInItsCell() throws Exception {
		JournalEditActivity edit = openEdit();
		GridView grid = edit.findViewById(R.id.EditGridView);
		// Deleting the file after the grid exists makes position 1 render hidden. Passing that
		// same hidden view back for position 0 must show it again, so a recycled cell doesn't keep
		// the hidden state.
		new File(dataPath() + "sev11n1.pdf").delete();
		View cell = cell(grid, 1);
		assertEquals(View.GONE, cell.findViewById(R.id.GridItemLinear).getVisibility());
		cell = grid.getAdapter().getView(0, cell, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.GridItemLinear).getVisibility());
		assertEquals("Vol.10, No.2, April 2013", text(cell, R.id.GridSubjectTextView));
	}

	@Test
	public void editDeletesAllIssues() throws Exception {
		JournalEditActivity edit = openEdit();
		// Delete-all asks once; after the positive press the grid is empty, and both files and
		// sev11n1_his are gone.
		edit.findViewById(R.id.EditDeleteAllButton).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, ((GridView) edit.findViewById(R.id.EditGridView)).getAdapter().getCount());
		assertFalse(new File(dataPath() + "sev10n2.pdf").exists());
		assertFalse(new File(dataPath() + "sev11n1.pdf").exists());
		assertFalse(tableExists("sev11n1_his"));
	}

	@Test
	public void editOpensAnIssueInTheViewer() throws Exception {
		JournalEditActivity edit = openEdit();
		GridView grid = edit.findViewById(R.id.EditGridView);
		// Tapping position 1 (February 2014) hands the viewer its PDF path as data and the code
		// that names its tables, then finishes the edit screen.
		grid.performItemClick(cell(grid, 1), 1, 0);
		Intent view = intentFor(edit, MuPDFActivity.class);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(dataPath() + "sev11n1.pdf", view.getDataString());
		assertEquals("sev11n1", view.getStringExtra("code"));
		assertTrue(edit.isFinishing());
	}
}
