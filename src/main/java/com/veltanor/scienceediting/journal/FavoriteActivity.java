/*
 * Shows the pages saved as favorites for one journal and reports the user's choice back to the
 * screen that started it. onCreate reads the "code" extra and uses it as a table name in the
 * shared database. It builds one list item per row's page_num, sorts the items by page, and hands
 * the same list to the adapter. Tapping a row returns RESULT_OK with the chosen page. The bottom
 * buttons return result codes 1, 3 or 4 so the caller can switch to another screen, and
 * InitViewSize rescales the layout from a 720x1280 design.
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

import com.veltanor.scienceediting.adapter.FavoriteListAdapter;
import com.veltanor.scienceediting.adapter.FavoriteListItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavoriteActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{

	ListView m_lv_fav;
	List<FavoriteListItem> m_list;
	FavoriteListAdapter m_adapter;
	Button btn_done, btn_index, btn_fav, btn_his, btn_thumb;
	String code;
	String path;
	ApplicationData appData;
	
	/**
	 * Orders items by ascending page number. Equal pages compare as 0, and since Collections.sort
	 * is stable they keep the order the cursor gave them.
	 */
	private static final Comparator<FavoriteListItem> favoriteComp = new Comparator<FavoriteListItem>() {

	    private final Collator collator = Collator.getInstance();

	    @Override
	    public int compare(FavoriteListItem object1, FavoriteListItem object2) {
	    	if(object1.getPage() < object2.getPage())
	    		return -1;
	    	else if(object1.getPage() == object2.getPage())
	    		return 0;
	    	else
	    		return 1;
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
	
		appData = (ApplicationData) this.getApplicationContext();
		
		code = getIntent().getStringExtra("code");
		path = getIntent().getStringExtra("path");
		
		m_list = new ArrayList<FavoriteListItem>();
		// All-null arguments select every column and row of the table named by the journal code,
		// with no ORDER BY, so row order is whatever SQLite returns.
		Cursor c = appData.m_db.query(code, null, null, null, null, null, null);
		// The loop runs exactly getCount times, starting from moveToFirst. An empty table gives 0
		// and an empty list, which the adapter shows as an empty ListView.
		int max = c.getCount();
		c.moveToFirst();
		for(int i=0;i<max;i++)
		{
			FavoriteListItem meta = new FavoriteListItem(c.getInt(c.getColumnIndex("page_num")));
			m_list.add(meta);
			c.moveToNext();
		}
		c.close();
		
		// Sorting is what puts the list in page order, because the query has none. onItemClick
		// indexes m_list by the clicked position, so the list must not be reordered behind the
		// adapter.
		Collections.sort(m_list, favoriteComp);
		
		m_lv_fav = (ListView) findViewById(R.id.FavoriteListView);
		
		m_adapter = new FavoriteListAdapter(FavoriteActivity.this, R.layout.index_list_item2, m_list, code);
		m_lv_fav.setAdapter(m_adapter);
		m_lv_fav.setOnItemClickListener(this);
		
		btn_done = (Button) findViewById(R.id.FavoriteDoneButton);
		btn_done.setOnClickListener(this);
		btn_index = (Button) findViewById(R.id.FavoriteBottomIndexButton);
		btn_index.setOnClickListener(this);
		btn_fav = (Button) findViewById(R.id.FavoriteBottomFavoriteButton);
		btn_fav.setOnClickListener(this);
		btn_his = (Button) findViewById(R.id.FavoriteBottomHistoryButton);
		btn_his.setOnClickListener(this);
		btn_thumb = (Button) findViewById(R.id.FavoriteBottomThumbnailButton);
		btn_thumb.setOnClickListener(this);
	
		// This must come after the buttons are assigned, because InitViewSize resizes btn_done and
		// the bottom buttons through these fields.
		InitViewSize();
	}

	/**
	 * Scales the sizes from the layout by the ratio of the real display to 720x1280. For example,
	 * 480x800 gives a height ratio of 0.625, so a 75px bar becomes ceil(46.875) = 47. Widths are
	 * scaled by the height ratio too, and only the padding uses the width ratio.
	 */
	public void InitViewSize() {
		Display d = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int dispWidth = d.getWidth();
		int dispHeight = d.getHeight();
		float tmpWidth = (float) dispWidth / 720;
		float tmpHeight = (float) dispHeight / 1280;
		
		// default => preview : 720 * 1280
		if (dispWidth != 720 || dispHeight != 1280) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.FavoriteTopLinear);
			ll.getLayoutParams().height = (int) Math.ceil((float) ll.getLayoutParams().height * tmpHeight);
			int tmp = ll.getPaddingTop();
			int tmpR = ll.getPaddingRight();
			tmp = (int) Math.ceil((float) tmp * tmpHeight);
			tmpR = (int) Math.ceil((float) tmpR * tmpWidth);
			// Both sides take the scaled right padding and both top and bottom take the scaled top
			// padding, so any separate left or bottom padding from the layout is replaced.
			ll.setPadding(tmpR, tmp, tmpR, tmp);
			TextView tv = (TextView) findViewById(R.id.FavoriteTitleLeftBlank);
			tv.getLayoutParams().width = (int) Math.ceil((float) tv.getLayoutParams().width * tmpHeight);
			btn_done.getLayoutParams().width = (int) Math.ceil((float) btn_done.getLayoutParams().width * tmpHeight);
			btn_done.getLayoutParams().height = (int) Math.ceil((float) btn_done.getLayoutParams().height * tmpHeight);
			ll = (LinearLayout) findViewById(R.id.FavoriteBottomMenuLinear);
			ll.getLayoutParams().height = (int) Math.ceil((float) ll.getLayoutParams().height * tmpHeight);
			btn_index.getLayoutParams().width = (int) Math.ceil((float) btn_index.getLayoutParams().width * tmpHeight);
			btn_fav.getLayoutParams().width = (int) Math.ceil((float) btn_fav.getLayoutParams().width * tmpHeight);
			btn_his.getLayoutParams().width = (int) Math.ceil((float) btn_his.getLayoutParams().width * tmpHeight);
			btn_thumb.getLayoutParams().width = (int) Math.ceil((float) btn_thumb.getLayoutParams().width * tmpHeight);
			
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		
		// position maps straight to m_list, which works because the adapter was built on this same
		// list.
		FavoriteListItem item = m_list.get(position);
		Bundle bd = new Bundle();
		Intent intent = new Intent();
		bd.putInt("page", item.getPage());
		intent.putExtras(bd);
		// The caller reads the page from the "page" int extra of this result.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		
		case R.id.FavoriteDoneButton:
			// finish without setResult, so the caller gets the default RESULT_CANCELED and no
			// page.
			finish();
			break;
			
		case R.id.FavoriteBottomIndexButton:
			{
				Intent intent = new Intent();
				// Codes 1 (index), 3 (history) and 4 (thumbnail) are above RESULT_OK (-1) and
				// RESULT_CANCELED (0), so the caller can tell a screen switch from a page pick.
				// The intent carries no data.
				setResult(1, intent);
				finish();
			}
			
			break;
		//fav - not needed
		case R.id.FavoriteBottomFavoriteButton:
			break;
			
		case R.id.FavoriteBottomHistoryButton:
			{
				Intent intent = new Intent();
				setResult(3, intent);
				finish();
			}
			
			break;
			
		case R.id.FavoriteBottomThumbnailButton:
			{
				Intent intent = new Intent();
				setResult(4, intent);
				finish();
			}
			
			break;
		default:
		
		}
	}

}
