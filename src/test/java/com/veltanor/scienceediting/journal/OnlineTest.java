/*
 * Drives the app under Robolectric against a JournalServer that is started on a fresh
 * TemporaryFolder before each test and stopped after it. The tests cover the online start, the
 * refresh buttons and PDF download. Each test reaches the app through Journal's static helpers,
 * then checks both the in-memory lists held by app() and the row counts of its tables through
 * rows(). Download tests can point the first issue's PDF URL at a small HttpServer built here.
 * That server sends half a file, then either waits on a latch or hangs up, which lets the tests
 * cover pause, cancel and a cut-off transfer.
 */
package com.veltanor.scienceediting.journal;

import static com.veltanor.scienceediting.journal.Journal.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltanor.scienceediting.journal.pdfviewer.MuPDFActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import server.JournalServer;

/** The app against the stand-in server: online start, refresh and download. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * Each test gets its own data root. serve() hands it to Journal.serve, refresh() appends to
	 * its issues.tsv, and the first test compares a banner against its files/banner2.png.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private JournalServer server;

	@Before
	public void serve() throws Exception {
		// A new server per test, so a catalogue that refresh() grew never leaks into the next
		// test.
		server = Journal.serve(folder.getRoot());
	}

	@After
	public void stop() {
		// Runs after every test, including the one that has already stopped the server itself
		// before launching the app.
		server.stop();
	}

	/**
	 * Counts every row of the table in app().m_db. Comparing this with the in-memory lists shows
	 * that fetched items were also saved.
	 */
	private static long rows(String table) {
		return DatabaseUtils.queryNumEntries(app().m_db, table);
	}

	@Test
	public void onlineStartFetchesCachesAndSavesEverything() {
		MainActivity main = startOnline();
		// Index 2 is sev11n1, the issue the paged test also finds last. Its badge state and
		// registration text come straight from the server's catalogue row.
		assertEquals(3, app().mMagazinInfo.size());
		assertEquals("Vol.11, No.1, February 2014", app().mMagazinInfo.get(2).getRegDate());
		assertEquals(1, app().mMagazinInfo.get(2).getBadgeState());
		assertEquals(1566f, app().mMagazinInfo.get(0).getPdfSize(), 0);
		assertEquals(2, app().mBannerInfo.size());
		assertEquals("http://www.sponsor-two.example/", app().mBannerInfo.get(1).getLink());
		assertEquals(3, rows("magazinelist_tbl"));
		assertEquals(2, rows("bannerlist_tbl"));
		// Each image is awaited until non-empty, because these files can still be empty when the
		// start screen has moved on. Both covers appear twice, once without and once with the "2"
		// suffix.
		for (String f : new String[] { "thumbnail/sev10n1.png", "thumbnail/sev10n1.png2", "thumbnail/sev11n1.png2", "banner/0.png", "banner/1.png" })
			await(() -> new File(dataPath() + f).length() > 0);
		// The second banner's cached file must have exactly the byte length of the server's
		// banner2.png. So the image is stored whole under the banner's index, not under its source
		// name.
		assertEquals(new File(folder.getRoot(), "files/banner2.png").length(), new File(dataPath() + "banner/1.png").length());
		// Once the cache is filled, the start screen must open the grid screen and finish itself.
		follow(main, JournalMainActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void listInPagesBehindALongHeaderIsReadOnce() throws Exception {
		// page 1 holds the first issue, each later page the other two; every header is longer than an item
		HttpServer paged = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Proxies every request to the real server and reshapes its answer. JournalServer writes
		// one line for the XML declaration, one for <list>, one per item and a last one for
		// </list>.
		paged.createContext("/", ex -> {
			// String.valueOf turns a missing query into "null", so the contains and endsWith
			// checks below need no null test.
			String q = String.valueOf(ex.getRequestURI().getQuery());
			String[] lines;
			try (InputStream in = new URL("http://" + server.host() + ex.getRequestURI()).openStream()) {
				lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
			}
			// A 3000-character comment after the declaration makes the header longer than any item
			// line.
			StringBuilder xml = new StringBuilder(lines[0] + "<!--" + "x".repeat(3000) + "-->\n" + lines[1] + "\n");
			// Without nowpage every item passes, as for the banner list. With nowpage=1 only the
			// first item passes (i == 2); with any other page only the rest pass. Example: lines
			// [decl, <list>, a, b, c, </list>] give "a" for page 1 and "b, c" for page 2.
			for (int i = 2; i < lines.length - 1; i++)
				if (!q.contains("nowpage=") || (i == 2) == q.endsWith("nowpage=1"))
					xml.append(lines[i]).append('\n');
			byte[] body = xml.append(lines[lines.length - 1]).toString().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		paged.start();
		try {
			// Sends the app's list requests to the paged proxy instead of straight to the server.
			System.setProperty("journal.api", "localhost:" + paged.getAddress().getPort());
			startOnline();
			// Three issues, not more: the paged reader must stop after the pages that together
			// hold the whole list, and must not store any page twice.
			assertEquals(3, app().mMagazinInfo.size());
			assertEquals("sev11n1", app().mMagazinInfo.get(2).getCode());
			assertEquals(3, rows("magazinelist_tbl"));
			assertEquals(2, app().mBannerInfo.size());
			assertEquals(2, rows("bannerlist_tbl"));
		} finally {
			paged.stop(0);
		}
	}

	/** Adds an issue to the server's catalogue, then refreshes with the button. */
	private void refresh(View button, String code) throws Exception {
		// Opening in append mode keeps the existing issues. The server rereads issues.tsv on every
		// request, so the next list fetch already includes this row.
		try (FileWriter w = new FileWriter(new File(folder.getRoot(), "issues.tsv"), true)) {
			w.write(code + "\tNext\tSE\tsev11n1.png\t" + code + ".pdf\t1\t4\t0\tFree\t-\tnew\tN\t-\tNext\tVol.11, No.2, August 2014\t2014\n");
		}
		// The click must show a progress dialog at once. Its dismissal is the only sign awaited
		// for the end of the refresh.
		button.performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		await(() -> !progress.isShowing());
	}

	@Test
	public void refreshFromTheGridAndTheListFetchesTheListAgain() throws Exception {
		JournalMainActivity grid = follow(startOnline(), JournalMainActivity.class);
		refresh(grid.findViewById(R.id.JournalMainTopRefreshButton), "sev11n2");
		GridView gv = grid.findViewById(R.id.JournalMainGridView);
		// One more cell than the three issues of the online start.
		assertEquals(4, gv.getAdapter().getCount());
		assertEquals(4, rows("magazinelist_tbl"));

		grid.findViewById(R.id.JournalMainTopTypeButton).performClick();
		JournalMainListActivity list = follow(grid, JournalMainListActivity.class);
		refresh(list.findViewById(R.id.JournalMainListTopRefreshButton), "sev11n3");
		ExpandableListView lv = list.findViewById(R.id.JounalMainListExpandableListView);
		// After the second refresh, group 1 of the list view holds three issues and the table one
		// more row per refresh: 3 + 1 + 1 = 5.
		assertEquals(3, lv.getExpandableListAdapter().getChildrenCount(1));
		assertEquals(5, rows("magazinelist_tbl"));
	}

	/** The download screen of the first issue, whose PDF comes from the given server if one is given. */
	private DownloadDetailActivity openDownload(HttpServer pdf) {
		JournalMainActivity grid = follow(startOnline(), JournalMainActivity.class);
		// Only the in-memory URL is changed, before the grid is tapped. The download then reads
		// from the given server, whose single "/" context ignores the path.
		if (pdf != null)
			app().mMagazinInfo.get(0).setPdfUrl("http://localhost:" + pdf.getAddress().getPort() + "/sev10n1.pdf");
		GridView gv = grid.findViewById(R.id.JournalMainGridView);
		// A freshly built view for position 0 stands for the tapped cell.
		gv.performItemClick(gv.getAdapter().getView(0, null, gv), 0, 0);
		return follow(grid, DownloadDetailActivity.class);
	}

	/** Serves 1024 of 2048 bytes, then the rest once released, or, with no release, drops the connection. */
	private static HttpServer halfServer(CountDownLatch release) throws Exception {
		HttpServer half = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		half.createContext("/", ex -> {
			// Announces 2048 bytes, and the flush makes the first 1024 reach the client so its
			// progress can show 1024.
			ex.sendResponseHeaders(200, 2048);
			OutputStream out = ex.getResponseBody();
			out.write(new byte[1024]);
			out.flush();
			// With no latch the exchange is closed short of the announced length, so the client
			// sees the body end early.
			if (release == null) {
				ex.close();
				return;
			}
			// An interrupt is ignored; the second half is written either way.
			try {
				release.await();
			} catch (InterruptedException e) {
			}
			out.write(new byte[1024]);
			out.close();
		});
		half.start();
		return half;
	}

	private static String text(DownloadDetailActivity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadWritesThePdfAndOpensTheViewer() throws Exception {
		DownloadDetailActivity detail = openDownload(null);
		assertEquals("Vol.10, No.1", text(detail, R.id.DownloadDetailEditionMarkTextView));
		// The leading space is part of the expected date text.
		assertEquals(" January 2013", text(detail, R.id.DownloadDetailRegDateTextView));
		assertEquals("Free", text(detail, R.id.DownloadDetailPriceTextView));
		assertTrue(text(detail, R.id.DownloadDetailContentTextView).startsWith("Editorial"));
		// a part that an earlier download left is written over
		File pdf = file("sev10n1.pdf");
		// A 10-byte leftover must be replaced: 1566 at the end rules out appending, which would
		// give 1576.
		Files.write(pdf.toPath(), new byte[10]);
		detail.findViewById(R.id.DownloadDetailStartButton).performClick();
		// The screen finishing is the sign that the download is complete.
		await(detail::isFinishing);
		assertEquals(1566, pdf.length());
		ProgressBar bar = detail.findViewById(R.id.DownloadDetailDownStateProgressBar);
		assertEquals(1566, bar.getMax());
		assertEquals(1566, bar.getProgress());
		// The viewer is started with the saved file's path as data and the issue code as an extra.
		Intent view = intentFor(detail, MuPDFActivity.class);
		assertEquals(pdf.getPath(), view.getDataString());
		assertEquals("sev10n1", view.getStringExtra("code"));
	}

	@Test
	public void downloadPausesResumesAndCancels() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		HttpServer slow = halfServer(release);
		try {
			DownloadDetailActivity detail = openDownload(slow);
			Button start = detail.findViewById(R.id.DownloadDetailStartButton);
			TextView state = detail.findViewById(R.id.DownStateTextView);
			ProgressBar bar = detail.findViewById(R.id.DownloadDetailDownStateProgressBar);
			start.performClick();
			// Progress stops at the first half while the server waits on the latch.
			await(() -> bar.getProgress() == 1024);
			assertEquals("Installing", state.getText().toString());
			// A click during a download opens a dialog; its negative button pauses, and the next
			// click resumes without a dialog.
			start.performClick();
			press(AlertDialog.BUTTON_NEGATIVE);
			assertEquals("Downloaded Paused", state.getText().toString());
			start.performClick();
			assertEquals("Installing", state.getText().toString());
			// This time the positive button cancels: the bar is hidden at once, but the part file
			// stays until the transfer is released.
			start.performClick();
			press(AlertDialog.BUTTON_POSITIVE);
			assertEquals(View.GONE, bar.getVisibility());
			File pdf = new File(dataPath() + "sev10n1.pdf");
			assertTrue(pdf.exists());
			// Only once the server sends the rest does the cancelled download delete its file. The
			// idle second then shows it never opens the viewer.
			release.countDown();
			await(() -> !pdf.exists());
			idle(1000);
			assertFalse(detail.isFinishing());
		} finally {
			// Counting down again lets the handler thread finish if the test failed before the
			// release; a latch already at zero ignores it.
			release.countDown();
			slow.stop(0);
		}
	}

	@Test
	public void aDownloadCutOffDeletesItsPartAndSaysSo() throws Exception {
		HttpServer cut = halfServer(null);
		try {
			DownloadDetailActivity detail = openDownload(cut);
			detail.findViewById(R.id.DownloadDetailStartButton).performClick();
			await(() -> ShadowToast.getTextOfLatestToast() != null);
			// Expects the same failure message as the start with the server down.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("서버와 통신이 원활하지 않습니다."));
			// The half-written file is removed, the progress views are hidden and the screen stays
			// open.
			assertFalse(new File(dataPath() + "sev10n1.pdf").exists());
			assertEquals(View.GONE, detail.findViewById(R.id.DownStateTextView).getVisibility());
			assertEquals(View.GONE, detail.findViewById(R.id.DownloadDetailDownStateProgressBar).getVisibility());
			assertFalse(detail.isFinishing());
		} finally {
			cut.stop(0);
		}
	}

	@Test
	public void startWithTheServerDownSaysSo() {
		server.stop();
		// launchOnline rather than startOnline, since with the server down the start never reaches
		// the grid.
		MainActivity main = launchOnline();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("서버와 통신이 원활하지 않습니다."));
		// The start screen must not move on to any other screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void downloadWithTheNetworkDownOnlySaysSo() {
		DownloadDetailActivity detail = openDownload(null);
		// The network is switched off only after the screen is open, so the catalogue was fetched
		// while it was on.
		network(false);
		Button start = detail.findViewById(R.id.DownloadDetailStartButton);
		start.performClick();
		// The message shows in an alert dialog; no download starts, so no file appears and the
		// screen stays open.
		assertEquals("Network is not available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		idle(1000);
		assertFalse(new File(dataPath() + "sev10n1.pdf").exists());
		assertFalse(detail.isFinishing());
	}
}
