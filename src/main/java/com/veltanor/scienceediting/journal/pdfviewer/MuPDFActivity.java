package com.veltanor.scienceediting.journal.pdfviewer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.scienceediting.journal.ApplicationData;
import com.veltanor.scienceediting.journal.FavoriteActivity;
import com.veltanor.scienceediting.journal.HistoryActivity;
import com.veltanor.scienceediting.journal.PDFIndexActivity;
import com.veltanor.scienceediting.journal.R;
import com.veltanor.scienceediting.journal.ThumbnailViewActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The issue viewer. Opens the PDF named by the intent's data, shows one page at a time (a swipe
 * turns it), records each page read in the "_his" table, and reaches the favourites,
 * search, table of contents, history and thumbnails. Pages are counted from 1 everywhere outside
 * MuPDFCore.
 */
public class MuPDFActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private static final int SWIPE = 50;		//페이지를 넘기는 최소 이동 거리(px)
	
	private MuPDFCore core;
	private ApplicationData appData;
	private String code;
	private String path;
	private int page;
	private int pageCount;
	private float downX;
	private ImageView pageView;
	private TextView pageNumber;
	private View searchBar;
	private EditText searchText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appData = (ApplicationData) getApplicationContext();
		path = getIntent().getData().getPath();
		code = getIntent().getStringExtra("code");
		
		try {
			core = new MuPDFCore(path);
			pageCount = core.countPages();
		} catch (Exception e) {
			Toast.makeText(this, R.string.cannot_open_document, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.reader);
		
		// 즐겨찾기, 읽은 기록, 목차 테이블 (없을 때만 만든다)
		appData.m_db.execSQL("CREATE TABLE IF NOT EXISTS " + table("") + " (page_num integer)");
		appData.m_db.execSQL("CREATE TABLE IF NOT EXISTS " + table("_his") + " (id integer, page_num integer)");
		appData.m_db.execSQL("CREATE TABLE IF NOT EXISTS " + table("_magazineindex_tbl") + " (indexinfo_idx integer PRIMARY KEY autoincrement,"
				+ " indexinfo_title text, indexinfo_content text, pagenum integer, ordernum integer)");
		
		pageView = (ImageView) findViewById(R.id.view);
		pageView.setOnTouchListener(this);
		pageNumber = (TextView) findViewById(R.id.pageNumber);
		searchBar = findViewById(R.id.ViewSearchLinear);
		searchText = (EditText) findViewById(R.id.ViewSearchEditText);
		int[] buttons = { R.id.ViewTopHomeButton, R.id.ViewTopFavoriteButton, R.id.ViewTopSearchButton, R.id.btn_prev, R.id.btn_next,
				R.id.ViewSearchDoneButton, R.id.ViewBottomIndexButton, R.id.ViewBottomFavoriteButton, R.id.ViewBottomHistoryButton,
				R.id.ViewBottomThumbnailButton };
		for (int id : buttons)
			findViewById(id).setOnClickListener(this);
		
		showPage(1);
		new ThreadPerTaskExecutor().execute(new MakeThumbnails());
	}
	
	/** The table with the suffix, quoted as JournalEditActivity quotes it. */
	private String table(String suffix) {
		return "\"" + (code + suffix).replace("\"", "\"\"") + "\"";
	}
	
	/** Shows the page (from 1) and records it as the newest page read. */
	private void showPage(int p) {
		try {
			pageView.setImageBitmap(core.drawPage(p - 1, getResources().getDisplayMetrics().widthPixels));
		} catch (Exception e) {
			e.printStackTrace();
		}
		page = p;
		pageNumber.setText(page + " / " + pageCount);
		
		appData.m_db.execSQL("DELETE FROM " + table("_his") + " WHERE page_num = ?", new Object[] { page });
		appData.m_db.execSQL("INSERT INTO " + table("_his") + " (id, page_num) SELECT IFNULL(MAX(id), 0) + 1, ? FROM " + table("_his"),
				new Object[] { page });
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			downX = event.getX();
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			// 왼쪽으로 밀면 다음 페이지, 오른쪽으로 밀면 이전 페이지
			if (dx < -SWIPE && page < pageCount)
				showPage(page + 1);
			else if (dx > SWIPE && page > 1)
				showPage(page - 1);
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ViewTopHomeButton:
			finish();
			break;
		case R.id.ViewTopFavoriteButton:
			addFavorite();
			break;
		case R.id.ViewTopSearchButton:
			searchBar.setVisibility(View.VISIBLE);
			break;
		case R.id.ViewSearchDoneButton:
			searchBar.setVisibility(View.GONE);
			break;
		case R.id.btn_next:
			search(1);
			break;
		case R.id.btn_prev:
			search(-1);
			break;
		case R.id.ViewBottomIndexButton:
			open(1);
			break;
		case R.id.ViewBottomFavoriteButton:
			open(2);
			break;
		case R.id.ViewBottomHistoryButton:
			open(3);
			break;
		case R.id.ViewBottomThumbnailButton:
			open(4);
			break;
		}
	}
	
	private void addFavorite() {
		Cursor c = appData.m_db.rawQuery("SELECT page_num FROM " + table("") + " WHERE page_num = ?",
				new String[] { String.valueOf(page) });
		boolean saved = c.getCount() > 0;
		c.close();
		if (saved) {
			Toast.makeText(this, "Page " + page + " is already in your favorites", Toast.LENGTH_SHORT).show();
			return;
		}
		appData.m_db.execSQL("INSERT INTO " + table("") + " (page_num) VALUES (?)", new Object[] { page });
		Toast.makeText(this, "Page " + page + " added to your favorites", Toast.LENGTH_SHORT).show();
	}
	
	/** Shows the nearest page after (step 1) or before (step -1) this one whose text holds the words. */
	private void search(int step) {
		String words = searchText.getText().toString().trim();
		if (words.length() == 0) {
			Toast.makeText(this, "Enter the words to search for", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			for (int p = page + step; p >= 1 && p <= pageCount; p += step)
				if (core.pageHasText(p - 1, words)) {
					showPage(p);
					return;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(this, R.string.text_not_found, Toast.LENGTH_SHORT).show();
	}
	
	/** Opens the screen a bottom button or a returned code names: 1 contents, 2 favourites, 3 history, 4 thumbnails. */
	private void open(int screen) {
		Intent intent;
		switch (screen) {
		case 1:
			intent = new Intent(this, PDFIndexActivity.class);
			break;
		case 2:
			intent = new Intent(this, FavoriteActivity.class);
			break;
		case 3:
			intent = new Intent(this, HistoryActivity.class);
			break;
		default:
			intent = new Intent(this, ThumbnailViewActivity.class);
			intent.putExtra("thumbCnt", pageCount);
			break;
		}
		intent.putExtra("code", code);
		intent.putExtra("path", path);
		startActivityForResult(intent, screen);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
			showPage(data.getIntExtra("page", page));
		else if (resultCode >= 1 && resultCode <= 4)
			open(resultCode);
	}
	
	/** Draws each page's thumbnail not yet on disk and saves it as <data path><code>/<page>.png. */
	class MakeThumbnails implements Runnable {
		public void run() {
			File dir = new File(appData.getDataPath() + code);
			dir.mkdirs();
			for (int p = 1; p <= pageCount; p++) {
				File file = new File(dir, p + ".png");
				if (file.exists())
					continue;
				try {
					Bitmap thumb = core.drawPage(p - 1, 120);
					FileOutputStream out = new FileOutputStream(file);
					thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
