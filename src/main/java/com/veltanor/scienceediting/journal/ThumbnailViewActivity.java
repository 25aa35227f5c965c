/*
 * Shows a grid of page thumbnails and reports the user's choice back to the activity that started
 * it. onCreate reads "path", "code" and "thumbCnt" from the launching intent, wires the buttons
 * and rescales the layout. It then has ThumbGridParser build the item list and binds that list to
 * the GridView through refresh(). A tapped cell finishes with RESULT_OK and a "page" extra. The
 * index, favorite and history buttons finish with result codes 1, 2 and 3 instead.
 */
package com.veltanor.scienceediting.journal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.scienceediting.adapter.ThumbGridAdapter;
import com.veltanor.scienceediting.adapter.ThumbGridList;
import com.veltanor.scienceediting.adapter.ThumbGridParser;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ThumbnailViewActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private GridView m_gv;
	private ThumbGridAdapter m_adapter;
	private List<ThumbGridList> m_list;
	private String m_path;
	private String m_code;
	Button btn_done;
	Button btn_index;
	Button btn_fav;
	Button btn_his;
	Button btn_thumb;
	private ThumbGridParser parser;
	private ProgressDialog dialog;

	public class MakeThumbnail extends Thread {
		@Override
		public void run() {
		}
	}
	
	/**
	 * Built with the no-argument constructor on the UI thread, so its messages run on that thread.
	 * What 0 rebuilds the grid and dismisses dialog, which must already be assigned by then. Other
	 * codes are ignored.
	 */
	final Handler handle = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case 0:
				refresh();
				dialog.dismiss();
				break;

			default:
				break;
			}
        }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thumbnail_view);
		// Either extra is null when the caller did not supply it; both values are passed to the
		// parser unchanged.
		m_path = getIntent().getStringExtra("path");
		m_code = getIntent().getStringExtra("code");
		btn_done = (Button) findViewById(R.id.ThumbDoneButton);
		btn_done.setOnClickListener(this);
		btn_index = (Button) findViewById(R.id.ThumbBottomIndexButton);
		btn_index.setOnClickListener(this);
		btn_fav = (Button) findViewById(R.id.ThumbBottomFavoriteButton);
		btn_fav.setOnClickListener(this);
		btn_his = (Button) findViewById(R.id.ThumbBottomHistoryButton);
		btn_his.setOnClickListener(this);
		btn_thumb = (Button) findViewById(R.id.ThumbBottomThumbnailButton);
		btn_thumb.setOnClickListener(this);
		// Must run after the buttons above are found, because it resizes their layout params.
		InitViewSize();
		
		parser = new ThumbGridParser();
		// Parse failures are only printed, and execution still goes on to getList and refresh.
		try {
			// thumbCnt falls back to 0 when the extra is missing.
			parser.parse(getIntent().getIntExtra("thumbCnt", 0), m_path, m_code);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_list = parser.getList();
		refresh();
	}
	
	/**
	 * Makes a new adapter over the whole of m_list on every call and rebinds it and the click
	 * listener, so any change to m_list shows up after a call here.
	 */
	public void refresh() {
		m_adapter = new ThumbGridAdapter(this, R.layout.thumb_grid_item, m_list);
		m_gv = (GridView) findViewById(R.id.ThumbGridView);
		m_gv.setAdapter(m_adapter);
		m_gv.setOnItemClickListener(this);		
	}
	
	// Scales the layout, designed for 720x1280, to the actual screen size
	public void InitViewSize()
	{
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int i_windowwidth = display.getWidth(); // deprecated
		int i_windowheight= display.getHeight(); // deprecated

		// Factors are relative to the 720x1280 design; a 1080x1920 screen gives 1.5 and 1.5, and a
		// 540x960 screen gives 0.75 and 0.75.
		float scailwidth = (float)i_windowwidth/720;
		float scailheight = (float)i_windowheight/1280;
		// On exactly 720x1280 the sizes from the layout XML are kept as they are.
		if(i_windowwidth==720 && i_windowheight==1280)
		{
			
		}
		else
		{
			LinearLayout TopLinear = (LinearLayout)findViewById(R.id.ThumbTopLinear);
			// The existing LayoutParams are changed in place during onCreate, before the first
			// layout pass. Math.ceil rounds up, so 101 px at 0.75 gives 75.75 and becomes 76.
			TopLinear.getLayoutParams().height = (int) Math.ceil(TopLinear.getLayoutParams().height * scailheight);

			int i_paddingtop = TopLinear.getPaddingTop();
			// The right padding is read for both sides, so the left padding is set equal to the
			// scaled right value.
			int i_paddingside = TopLinear.getPaddingRight();
			i_paddingtop = (int) Math.ceil(i_paddingtop * scailheight);
			i_paddingside = (int) Math.ceil(i_paddingside * scailwidth);
			TopLinear.setPadding(i_paddingside, i_paddingtop, i_paddingside, i_paddingtop);

			TextView titleTxt = (TextView) findViewById(R.id.ThumbTitleLeftBlank);
			titleTxt.getLayoutParams().width = (int) Math.ceil(titleTxt.getLayoutParams().width * scailheight); 

			
			btn_done.getLayoutParams().width = (int) Math.ceil(btn_done.getLayoutParams().width * scailheight);
			btn_done.getLayoutParams().height = (int) Math.ceil(btn_done.getLayoutParams().height * scailheight);

			LinearLayout BottomLinear = (LinearLayout)findViewById(R.id.ThumbBottomMenuLinear);
			BottomLinear.getLayoutParams().height = (int) Math.ceil(BottomLinear.getLayoutParams().height * scailheight);

			btn_index.getLayoutParams().width = (int) Math.ceil(btn_index.getLayoutParams().width * scailheight);
			btn_fav.getLayoutParams().width = (int) Math.ceil(btn_fav.getLayoutParams().width * scailheight);
			btn_his.getLayoutParams().width = (int) Math.ceil(btn_his.getLayoutParams().width * scailheight);
			btn_thumb.getLayoutParams().width = (int) Math.ceil(btn_thumb.getLayoutParams().width * scailheight);
			
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// position indexes m_list directly; this works because refresh gives the adapter this same
		// list.
		ThumbGridList item = m_list.get(position);
		Bundle extra = new Bundle();
		
		Intent intent = new Intent();
		// The caller reads the chosen page from the "page" extra in its result.
		extra.putInt("page", item.getPage());
		intent.putExtras(extra);
		setResult(RESULT_OK, intent);
		finish();
		
	}

	@Override
	public void onClick(View v) {
		// The done button sets no result, so the caller receives RESULT_CANCELED. The thumbnail
		// button has no case, so clicking it does nothing.
		switch(v.getId()){

		//- Design Menu
		case R.id.ThumbDoneButton : 
			finish();
			break;
		
		case R.id.ThumbBottomIndexButton : 
			// The intent has no extras, so the caller can tell these buttons apart only by result
			// code.
			Intent Indexintent = new Intent();
			setResult(1, Indexintent);
			finish();
			break;
		case R.id.ThumbBottomFavoriteButton : 
			Intent Favintent = new Intent();
			setResult(2, Favintent);
			finish();
			break;
		case R.id.ThumbBottomHistoryButton : 
			Intent Hisintent = new Intent();
			setResult(3, Hisintent);
			finish();
			break;
		}
		
	}
}
