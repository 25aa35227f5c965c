package com.veltanor.scienceediting.journal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.veltanor.scienceediting.journal.pdfviewer.MuPDFActivity;

import server.JournalServer;

/** What the tests share: the app's state, its data path, waiting, and following started screens. */
public final class Journal {
	private Journal() {}

	public static ApplicationData app() {
		return (ApplicationData) RuntimeEnvironment.getApplication();
	}

	public static String dataPath() {
		return app().getApplicationInfo().dataDir + "/jeehp/";
	}

	/** Rows as an earlier online start leaves them: three issues over two years and two banners. */
	public static void cacheCatalogue() {
		issue("Science Editing 10-1", "sev10n1", "Vol.10, No.1, January 2013", "2013", 0, "<p>Editorial</p>");
		issue("Science Editing 10-2", "sev10n2", "Vol.10, No.2, April 2013", "2013", 0, "<p>Peer review</p>");
		issue("Science Editing 11-1", "sev11n1", "Vol.11, No.1, February 2014", "2014", 1, "<p>Open access</p>");
		banner("http://banner.example/1.png", "http://sponsor.example/one");
		banner("http://banner.example/2.png", "http://sponsor.example/two");
	}

	public static void issue(String title, String code, String regdate, String year, int newyn, String content) {
		app().m_db.execSQL("insert into magazinelist_tbl (appdtl_title, appmst_code, appdel_code, appdtl_thumb, appdtl_thumbname, appdtl_fileurl,"
				+ " appdtl_filename, appdtl_size, appdtl_version, appdtl_pagecnt, appdtl_downcnt, appdtl_price, newyn, buyyn, appdtl_website,"
				+ " appdtl_content, regdate, pyear, totalcnt) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { title, "SE", code, "http://covers.example/" + code + ".png", code + ".png", "http://pdf.example/" + code + ".pdf",
						code + ".pdf", 1, "1", 4, 0, "Free", newyn, "N", "http://journal.example", content, regdate, year, 3 });
	}

	public static void banner(String image, String link) {
		app().m_db.execSQL("insert into bannerlist_tbl (banner_vimg, appmst_code, banner_link, regdate) values (?, ?, ?, ?)",
				new Object[] { image, "SE", link, "2014-01-01" });
	}

	/** A file standing for a downloaded PDF (or any file) under the data path. */
	public static File file(String name) throws IOException {
		File f = new File(dataPath() + name);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	/** Mobile data down, and Wi-Fi up or down, as a device would report them. */
	public static void network(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** The stand-in server on a copy of its data, with both server settings pointing at it. */
	public static JournalServer serve(File copy) throws IOException {
		File data = new File("stubs/server/data");
		try (Stream<Path> files = Files.walk(data.toPath())) {
			for (Path p : (Iterable<Path>) files::iterator)
				if (Files.isRegularFile(p)) {
					File to = new File(copy, data.toPath().relativize(p).toString());
					to.getParentFile().mkdirs();
					Files.copy(p, to.toPath());
				}
		}
		JournalServer server = JournalServer.start(0, copy);
		System.setProperty("journal.api", server.host());
		System.setProperty("journal.server", server.host());
		return server;
	}

	/** MainActivity launched with Wi-Fi up, as a device with the phone-state permission would launch it. */
	public static MainActivity launchOnline() {
		network(true);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** MainActivity started online, once it has fetched the lists, covers and banners and opened the grid. */
	public static MainActivity startOnline() {
		MainActivity main = launchOnline();
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		return main;
	}

	/** MainActivity started with the network down: it reads the cache and opens the grid. */
	public static JournalMainActivity startOffline() {
		network(false);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1100);
		return follow(main, JournalMainActivity.class);
	}

	/** The issue's PDF from the stand-in server's data, as a download leaves it. */
	public static void downloadedPdf(String code) throws IOException {
		Files.copy(new File("stubs/server/data/files/" + code + ".pdf").toPath(), file(code + ".pdf").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	/** Starts offline from the cache and taps the issue in the grid, which opens the viewer on it. */
	public static MuPDFActivity openViewer(int position) {
		JournalMainActivity main = startOffline();
		GridView grid = main.findViewById(R.id.JournalMainGridView);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		return follow(main, MuPDFActivity.class);
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits, running the main looper's clock along, until the condition holds (at most 15 s). */
	public static void await(BooleanSupplier condition) {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle(50);
		}
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** Every activity the given one started, oldest first. */
	public static List<Intent> started(Activity from) {
		List<Intent> all = new ArrayList<Intent>();
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;)
			all.add(0, i);
		return all;
	}

	/** The intent of the screen of this class that the activity started, taken from its started list. */
	public static Intent intentFor(Activity from, Class<?> cls) {
		for (Intent i : started(from))
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
				return i;
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	/** Builds the screen the activity started, as Android would. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, intentFor(from, cls)).setup().get();
	}

	/** Presses a button of the newest dialog; the dialog hands the press on through the main looper. */
	public static void press(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		idle(0);
	}

	public static void assertStarted(Activity from, String action, String data) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(action, i.getAction());
		assertEquals(data, i.getDataString());
	}
}
