/*
 * Shows downloaded journals in a grid for editing. Items can be opened, per-item delete mode can
 * be toggled, and everything can be deleted: files, folders and each journal's two tables. The
 * grid comes from JournalMainGridParser, and Refresh rebuilds the parser, list and adapter
 * whenever the contents or mode change. finish is overridden so that every exit, whether a button,
 * an item tap or a delete, first starts the main or list screen chosen by the "type" extra. The
 * writable database opened in onCreate is used by the delete-all handler and closed in onDestroy.
 */
package com.veltanor.scienceediting.journal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.veltanor.scienceediting.adapter.JournalMainGridAdapter;
import com.veltanor.scienceediting.adapter.JournalMainGridList;
import com.veltanor.scienceediting.adapter.JournalMainGridParser;
import com.veltanor.scienceediting.journal.pdfviewer.MuPDFActivity;
import com.veltanor.scienceediting.util.DBManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class JournalEditActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ApplicationData appData;
	private Button btnChangeView, btnEdit, btnInfo, btnRefresh, btnDelete,
			btnDeleteAll;
	private GridView m_gv;
	private List<JournalMainGridList> m_gridInfo;
	private JournalMainGridAdapter m_adapter;
	private JournalMainGridParser parser;
	private int page;

	private String packagePath, str_res, strErrorMsg;
	private ProgressDialog dialog;
	private SQLiteDatabase db;
	/**
	 * Tracks per-item delete mode. It is toggled by the delete button and passed to the adapter as
	 * its mode flag through Refresh.
	 */
	private boolean editFlag = false;
	private String path;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journal_edit);
		appData = (ApplicationData) this.getApplicationContext();
		// Opened here and closed in onDestroy, which every exit from this screen reaches.
		db = (new DBManager(this)).getWritableDatabase();
		// This is called before the buttons are looked up below, which is why InitViewSize finds
		// each view itself instead of using fields.
		InitViewSize();

		parser = new JournalMainGridParser();
		try {
			// Parse errors are only printed, and getList is still used for whatever the parser
			// holds afterwards.
			parser.parse(appData, true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_gridInfo = parser.getList();
		// The false flag starts the grid outside delete mode. The activity is also passed as the
		// last argument.
		m_adapter = new JournalMainGridAdapter(this, R.layout.main_grid_item,
				m_gridInfo, false, this);
		m_gv = (GridView) findViewById(R.id.EditGridView);
		m_gv.setAdapter(m_adapter);
		m_gv.setOnItemClickListener(this);

		btnChangeView = (Button) findViewById(R.id.EditTopTypeButton);
		btnChangeView.setOnClickListener(this);
		btnEdit = (Button) findViewById(R.id.EditTopEditButton);
		btnEdit.setOnClickListener(this);
		btnInfo = (Button) findViewById(R.id.EditTopInfoButton);
		btnInfo.setOnClickListener(this);
		btnRefresh = (Button) findViewById(R.id.EditTopRefreshButton);
		btnRefresh.setOnClickListener(this);
		btnDelete = (Button) findViewById(R.id.EditDeleteButton);
		btnDelete.setOnClickListener(this);
		btnDeleteAll = (Button) findViewById(R.id.EditDeleteAllButton);
		btnDeleteAll.setOnClickListener(this);

	}

	/**
	 * flag becomes the adapter's mode flag. deleteFlag both goes to parse and selects the data:
	 * true shows the parsed list, false shows an empty list, which is used after delete-all.
	 * childFlag true also clears editFlag.
	 */
	public void Refresh(boolean flag, boolean deleteFlag, boolean childFlag) {
		appData = (ApplicationData) this.getApplicationContext();

		parser = new JournalMainGridParser();
		try {
			parser.parse(appData, deleteFlag);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (deleteFlag)
			m_gridInfo = parser.getList();
		else
			m_gridInfo = new ArrayList<JournalMainGridList>();

		m_adapter = new JournalMainGridAdapter(this, R.layout.main_grid_item,
				m_gridInfo, flag, this);
		m_gv = (GridView) findViewById(R.id.EditGridView);
		// A new adapter replaces the old one instead of notifying it, so m_gridInfo always refers
		// to the list currently shown.
		m_gv.setAdapter(m_adapter);
		m_gv.setOnItemClickListener(this);

		if (childFlag)
			editFlag = false;
	}

	/**
	 * Rescales views by the display's ratio to 720x1280, rounding up. For example, on 540x960 the
	 * height ratio is 0.75, so an 80px button becomes 60x60 if it was 80x80. Button widths also
	 * use the height ratio.
	 */
	public void InitViewSize() {
		Display d = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int dispWidth = d.getWidth();
		int dispHeight = d.getHeight();
		float tmpWidth = (float) dispWidth / 720;
		float tmpHeight = (float) dispHeight / 1280;

		// default => preview : 720 * 1280
		if (dispWidth != 720 || dispHeight != 1280) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.EditTopMenuLinear);
			ll.getLayoutParams().height = (int) Math.ceil((float) ll.getLayoutParams().height * tmpHeight);
			Button btn = (Button) findViewById(R.id.EditTopTypeButton);
			btn.getLayoutParams().width = (int) Math.ceil((float) btn.getLayoutParams().width * tmpHeight);
			btn.getLayoutParams().height = (int) Math.ceil((float) btn.getLayoutParams().height * tmpHeight);
			btn = (Button) findViewById(R.id.EditTopEditButton);
			btn.getLayoutParams().width = (int) Math.ceil((float) btn.getLayoutParams().width * tmpHeight);
			btn.getLayoutParams().height = (int) Math.ceil((float) btn.getLayoutParams().height * tmpHeight);
			btn = (Button) findViewById(R.id.EditTopInfoButton);
			btn.getLayoutParams().width = (int) Math.ceil((float) btn.getLayoutParams().width * tmpHeight);
			btn.getLayoutParams().height = (int) Math.ceil((float) btn.getLayoutParams().height * tmpHeight);
			btn = (Button) findViewById(R.id.EditTopRefreshButton);
			btn.getLayoutParams().width = (int) Math.ceil((float) btn.getLayoutParams().width * tmpHeight);
			btn.getLayoutParams().height = (int) Math.ceil((float) btn.getLayoutParams().height * tmpHeight);
			btn = (Button) findViewById(R.id.EditDeleteButton);
			btn.getLayoutParams().width = (int) Math.ceil((float) btn.getLayoutParams().width * tmpHeight);
			btn.getLayoutParams().height = (int) Math.ceil((float) btn.getLayoutParams().height * tmpHeight);
			btn = (Button) findViewById(R.id.EditDeleteAllButton);
			btn.getLayoutParams().width = (int) Math.ceil((float) btn.getLayoutParams().width * tmpHeight);
			btn.getLayoutParams().height = (int) Math.ceil((float) btn.getLayoutParams().height * tmpHeight);

			ll = (LinearLayout) findViewById(R.id.EditButtonLinear);
			ll.getLayoutParams().height = (int) Math.ceil((float) ll
					.getLayoutParams().height * tmpHeight);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The item is read back from the grid's own adapter, so it matches the tile that was
		// tapped.
		JournalMainGridList obj = (JournalMainGridList) m_gv
				.getItemAtPosition(position);
		// The overridden finish() starts the main or list screen. The viewer is started after it,
		// so it is launched last.
		finish();
		// The PDF lives at the data path plus the item's file name, and the plain path is turned
		// into the intent's data URI.
		String path = appData.getDataPath() + obj.getPdfName();
		String code =obj.getCode();
		Uri uri = Uri.parse(path);
		Intent i = new Intent(this, MuPDFActivity.class);
		i.setAction(Intent.ACTION_VIEW);
		i.setData(uri);
		// The journal code goes with the intent under "code" next to the file URI.
		i.putExtra("code", code);
		startActivity(i);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.EditTopTypeButton:
			// The type, refresh and edit buttons all just finish, and the overridden finish opens
			// the main or list screen.
			finish();
			break;

		case R.id.EditTopInfoButton: {
			// The info popup opens on top, and this screen stays in place.
			Intent i = new Intent(this, JournalMainInofPopupActivity.class);
			startActivity(i);
		}
			break;
		case R.id.EditTopRefreshButton:
			finish();
			break;

		case R.id.EditTopEditButton:
			finish();
			break;

		case R.id.EditDeleteAllButton:
			// Nothing is deleted unless the user presses Delete, and Cancel only dismisses the
			// dialog.
			new AlertDialog.Builder(this)
					.setTitle("Are you sure you want to delete this item?")
					.setMessage(
							"This item will be removed from your devices. you may download ite again at anytime for free")
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton("Delete",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The bound comes from the grid but indexes m_gridInfo, so
									// this relies on the grid's adapter showing exactly
									// m_gridInfo, which Refresh keeps true. Each pass removes one
									// journal's PDF, its folder named by code, and its two tables.
									for (int i = 0; i < m_gv.getCount(); i++) {
										path = appData.getDataPath()
												+ m_gridInfo.get(i).getPdfName();

										File file = new File(path);
										// The boolean result is ignored, so a file that is already
										// gone is passed over without error.
										file.delete();
										// passed as separate arguments so the path is never split or interpreted
										String[] cmd = {"rm", "-r", appData.getDataPath() + m_gridInfo.get(i).getCode()};
										Runtime runtime = Runtime.getRuntime();
										try {
											// exec starts rm and returns without waiting for it or
											// reading its output. Only a failure to start the
											// process reaches the catch.
											runtime.exec(cmd);
										} catch (Exception e) {

											e.printStackTrace();

										}
										
										// table names are quoted as SQL identifiers
										String table = String.valueOf(m_gridInfo.get(i).getCode()).replace("\"", "\"\"");
										String sql = "DROP TABLE IF EXISTS \"" + table + "\"";
										db.execSQL(sql);
										Log.d("M2Journal", "Drop fav table : " + sql);
										// The history table is the code plus "_his", the same name
										// HistoryActivity reads.
										sql = "DROP TABLE IF EXISTS \"" + table + "_his\"";
										db.execSQL(sql);
										Log.d("M2Journal", "Drop his table : " + sql);
									

									}
									
									// All journals are gone, so the grid is rebuilt with an empty
									// list and mode off. editFlag is left as it was.
									Refresh(false, false, false);
									dialog.dismiss();

								}
							}).show();

			break;

		case R.id.EditDeleteButton:
			if (editFlag)
				editFlag = false;
			else
				editFlag = true;
			// The grid is re-parsed and redrawn in the new mode. For example, a first press sets
			// editFlag to true and shows the delete mode.
			Refresh(editFlag, true, false);

			break;
		}
	}

	@Override
	public void finish() {

		// A "type" of 1 reopens the main screen. Any other value, including a missing key (read as
		// 0), opens the list screen.
		if (getIntent().getExtras().getInt("type") == 1) {

			Intent i = new Intent(this, JournalMainActivity.class);
			startActivity(i);

		} else {
			Intent i = new Intent(this, JournalMainListActivity.class);
			startActivity(i);
		}

		// The next screen is started before this one closes, so the user never lands on an empty
		// stack.
		super.finish();

	}

	@Override
	protected void onDestroy() {
		// This closes the database that the delete-all handler writes to. Once it is closed here,
		// that handler can no longer use it.
		db.close();
		super.onDestroy();
	}
}
