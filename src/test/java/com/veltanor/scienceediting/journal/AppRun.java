/*
 * Drives the app from an online start to its issue grid, waiting on files and views that fill in
 * asynchronously. It then prints each issue's date, new badge and download state, and the banner
 * links, and saves a PNG picture of the whole window.
 */
package com.veltanor.scienceediting.journal;

import static com.veltanor.scienceediting.journal.Journal.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: run.sh runs the app with it against the stand-in server (settings journal.api and
 * journal.server), prints the screen MainActivity opens and saves a picture of it in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
	@Test
	public void run() throws Exception {
		MainActivity main = startOnline();
		// Each issue's cover file is polled until it has bytes, so the picture shows covers rather
		// than empty slots.
		for (int i = 0; i < app().mMagazinInfo.size(); i++) {
			String cover = dataPath() + "thumbnail/" + app().mMagazinInfo.get(i).getThumbName();
			await(() -> new File(cover).length() > 0);
		}
		JournalMainActivity screen = follow(main, JournalMainActivity.class);
		ImageView banner = screen.findViewById(R.id.MainSponsorImageView);
		await(() -> banner.getDrawable() != null);
		GridView grid = screen.findViewById(R.id.JournalMainGridView);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + ", " + grid.getAdapter().getCount() + " issues");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh cell for each position.
			View cell = grid.getAdapter().getView(i, null, grid);
			System.out.println("  " + ((TextView) cell.findViewById(R.id.GridSubjectTextView)).getText()
					+ (cell.findViewById(R.id.GridBadgeImageView).getVisibility() == View.VISIBLE ? "  [new]" : "")
					+ (cell.findViewById(R.id.GridDownloadImageView).getVisibility() == View.VISIBLE ? "  (to download)" : "  (downloaded)"));
		}
		for (int i = 0; i < app().mBannerInfo.size(); i++)
			System.out.println("Banner " + i + ": " + app().mBannerInfo.get(i).getLink());
		View decor = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and the native graphics mode lets draw
		// put real pixels into it.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		// The stream closes even if compress throws, and the path is relative to the working
		// directory.
		try (FileOutputStream out = new FileOutputStream("target/app-grid.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/app-grid.png");
	}
}
