/*
 * Shows the page-visit history for one journal and returns either a chosen page or a request to
 * switch screens. onCreate reads rows from the table named by the "code" extra plus "_his" and
 * keeps each row's page_num and id in an item. It sorts the items by their order value and
 * reverses them, then binds them to a ListView. Row taps return RESULT_OK with "page", and the
 * bottom buttons return codes 1, 2 or 4. InitViewSize scales the views from a 720x1280 design.
 */
package com.veltanor.scienceediting.journal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanor.scienceediting.adapter.HistoryListAdapter;
import com.veltanor.scienceediting.adapter.HistoryListItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{

	ListView m_lv_his;
	List<HistoryListItem> m_list;
	HistoryListAdapter m_adapter;
	Button btn_done, btn_index, btn_fav, btn_his, btn_thumb;
	String code;
	String path;
	ApplicationData appData;
	
	/**
	 * Compares by getOrder ascending. Ties return 0 and keep their cursor order under the stable
	 * Collections.sort.
	 */
	private static final Comparator<HistoryListItem> historyComp = new Comparator<HistoryListItem>() {

	    private final Collator collator = Collator.getInstance();

	    @Override
	    public int compare(HistoryListItem object1, HistoryListItem object2) {
	    	if(object1.getOrder() < object2.getOrder())
	    		return -1;
	    	else if(object1.getOrder() == object2.getOrder())
	    		return 0;
	    	else
	    		return 1;
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		
		appData = (ApplicationData) this.getApplicationContext();
		
		code = getIntent().getStringExtra("code");
		path = getIntent().getStringExtra("path");
		
		m_list = new ArrayList<HistoryListItem>();
		// The "_his" suffix keeps history rows in a separate table from the favorites table, which
		// is named by the bare code. An empty table leaves max at 0 and the list empty.
		Cursor c = appData.m_db.query(code +"_his", null, null, null, null, null, null);
		int max = c.getCount();
		c.moveToFirst();
		for(int i=0;i<max;i++)
		{
			// Each item keeps both the page to return and the row id it was built from.
			HistoryListItem meta = new HistoryListItem(c.getInt(c.getColumnIndex("page_num")), c.getInt(c.getColumnIndex("id")));
			m_list.add(meta);
			c.moveToNext();
		}
		c.close();
		
		
		Collections.sort(m_list, historyComp);
		// Reversing after the ascending sort puts the largest order value first. For example,
		// orders 1, 5, 3 end up as 5, 3, 1.
		Collections.reverse(m_list);
		m_lv_his = (ListView) findViewById(R.id.HistoryListView);
		
		// The adapter gets the "_his" table name, not the bare code, so it addresses the history
		// table.
		m_adapter = new HistoryListAdapter(HistoryActivity.this, R.layout.index_list_item2, m_list, code+"_his");
		m_lv_his.setAdapter(m_adapter);
		m_lv_his.setOnItemClickListener(this);
		
		btn_done = (Button) findViewById(R.id.HistoryDoneButton);
		btn_done.setOnClickListener(this);
		btn_index = (Button) findViewById(R.id.HistoryBottomIndexButton);
		btn_index.setOnClickListener(this);
		btn_fav = (Button) findViewById(R.id.HistoryBottomFavoriteButton);
		btn_fav.setOnClickListener(this);
		btn_his = (Button) findViewById(R.id.HistoryBottomHistoryButton);
		btn_his.setOnClickListener(this);
		btn_thumb = (Button) findViewById(R.id.HistoryBottomThumbnailButton);
		btn_thumb.setOnClickListener(this);
		
		// This runs last because it resizes the buttons found just above through their fields.
		InitViewSize();
	}

	/**
	 * Scales the sizes by display/720x1280 and rounds up. For example, 1080x1920 gives 1.5, so a
	 * 90px button becomes 135. Widths use the height ratio, and only the side padding uses the
	 * width ratio.
	 */
	public void InitViewSize() {
		Display d = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int dispWidth = d.getWidth();
		int dispHeight = d.getHeight();
		float tmpWidth = (float) dispWidth / 720;
		float tmpHeight = (float) dispHeight / 1280;
		
		// default => preview : 720 * 1280
		if (dispWidth != 720 || dispHeight != 1280) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.HistoryTopLinear);
			ll.getLayoutParams().height = (int) Math.ceil((float) ll.getLayoutParams().height * tmpHeight);
			int tmp = ll.getPaddingTop();
			int tmpR = ll.getPaddingRight();
			tmp = (int) Math.ceil((float) tmp * tmpHeight);
			tmpR = (int) Math.ceil((float) tmpR * tmpWidth);
			// Left and right both take the scaled right padding, and top and bottom both take the
			// scaled top padding.
			ll.setPadding(tmpR, tmp, tmpR, tmp);
			TextView tv = (TextView) findViewById(R.id.HistoryTitleLeftBlank);
			tv.getLayoutParams().width = (int) Math.ceil((float) tv.getLayoutParams().width * tmpHeight);
			btn_done.getLayoutParams().width = (int) Math.ceil((float) btn_done.getLayoutParams().width * tmpHeight);
			btn_done.getLayoutParams().height = (int) Math.ceil((float) btn_done.getLayoutParams().height * tmpHeight);
			ll = (LinearLayout) findViewById(R.id.HistoryBottomMenuLinear);
			ll.getLayoutParams().height = (int) Math.ceil((float) ll.getLayoutParams().height * tmpHeight);
			btn_index.getLayoutParams().width = (int) Math.ceil((float) btn_index.getLayoutParams().width * tmpHeight);
			btn_fav.getLayoutParams().width = (int) Math.ceil((float) btn_fav.getLayoutParams().width * tmpHeight);
			btn_his.getLayoutParams().width = (int) Math.ceil((float) btn_his.getLayoutParams().width * tmpHeight);
			btn_thumb.getLayoutParams().width = (int) Math.ceil((float) btn_thumb.getLayoutParams().width * tmpHeight);
			
		}
	}

	
	@Override
	public void onClick(View v) {
	
		switch(v.getId())
		{
		
		case R.id.HistoryDoneButton:
			// Ends the screen with no result set, so the caller sees RESULT_CANCELED.
			finish();
			break;
			
		case R.id.HistoryBottomIndexButton:
			{
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
			
			break;
			
		case R.id.HistoryBottomFavoriteButton:
			{
				Intent intent = new Intent();
				// Code 2 asks the caller for the favorites screen. This screen sends 1, 2 and 4
				// but never 3, because the history button does nothing here.
				setResult(2, intent);
				finish();
			}
			
			break;
			
		case R.id.HistoryBottomHistoryButton:
			break;
			
		case R.id.HistoryBottomThumbnailButton:
			{
				Intent intent = new Intent();
				setResult(4, intent);
				finish();
			}
			
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The list was sorted and reversed before it was bound, so the clicked position indexes
		// the same order that is shown.
		HistoryListItem item = m_list.get(position);
		Bundle bd = new Bundle();
		Intent intent = new Intent();
		bd.putInt("page", item.getPage());
		intent.putExtras(bd);
		setResult(RESULT_OK, intent);
		finish();
	}
}
