/*
 * Shows HistoryListItem objects as rows of the index_list_item2 layout, each titled with its page
 * number and with the bookmark area hidden. getView fills an inflated or recycled row, attaches a
 * delete handler and then has initSize resize the bookmark icon and padding for displays other
 * than 480x800. A delete runs a statement against the table named by code, removes the item from
 * the list the superclass also holds and calls notifyDataSetChanged so the list view rebinds.
 */
package com.veltanor.scienceediting.adapter;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.scienceediting.journal.ApplicationData;
import com.veltanor.scienceediting.journal.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends ArrayAdapter<HistoryListItem>{

	private static final String tag = "HistoryListAdapter";
		
	private Context context;
	/**
	 * The constructor swaps this for the caller's list, which is also passed to the superclass.
	 */
	private List<HistoryListItem> menu = new ArrayList<HistoryListItem>();
	/**
	 * Reassigned on each bind, so they always point at the views of the most recently bound row.
	 */
	private TextView title, content;
	private ImageView bookmarkIcon, Image;
	private LinearLayout ll_image;
	private ApplicationData appData;
	
	/**
	 * Name of the table the delete statement removes from.
	 */
	String code;

	public HistoryListAdapter(Context context, int textViewResourceId, 	List<HistoryListItem> objects,String code) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.menu = objects;
		
		this.code = code;
		// Fails with a ClassCastException unless the application object is an ApplicationData.
		appData = (ApplicationData) context.getApplicationContext();

	}

	@Override
	public int getCount() {
		return this.menu.size();
	}

	@Override
	public HistoryListItem getItem(int position) {
	    
		// A position outside the list makes List.get throw IndexOutOfBoundsException.
		return this.menu.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    
		View row = convertView;
		
		// Only rows the list view cannot recycle are inflated; reused rows are filled again below.
		if (row == null) {
			
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.index_list_item2, parent, false);
			
		}
		
		final HistoryListItem index = this.getItem(position);
		
		ImageView delete = (ImageView) row.findViewById(R.id.delete);
		// Reset on every bind, so the handler deletes the page of the item currently shown, not
		// that of an earlier item the row displayed.
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Remove the page from the table and from the list
				String sql = "delete from " + code + " where page_num='" + index.getPage() +"'";
				
				appData.m_db.execSQL(sql);
				
				// Removing at position shifts each later item down by one; notifyDataSetChanged
				// then rebinds so rows match their new positions.
				menu.remove(position);
				notifyDataSetChanged();
			}
		});
		
		title = (TextView) row.findViewById(R.id.IndexListItemTitleTextView);
		title.setText("Page " + index.getPage());

		content = (TextView) row.findViewById(R.id.IndexListItemContentTextView);
		content.setText("It is the detail of search Page " + index.getPage());
		
		ll_image = (LinearLayout) row.findViewById(R.id.IndexListItemBookmarkLinear);
		ll_image.setVisibility(View.GONE);

		// Keeps the row's position as an Integer tag.
		row.setTag(position);
				
		initSize(row, parent);
		
		return row;
	}
	
	/**
	 * Resizes the row for the display using ratios against 480x800; on a 960x1600 display both
	 * ratios are 2, so an icon 67 high becomes 134 and a right padding of 12 becomes 24.
	 */
	public void initSize(View convertView, ViewGroup parent){
	    
		WindowManager w = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE));
		Display d = w.getDefaultDisplay();
		
		int displayWidth = d.getWidth();
		int displayHeight = d.getHeight();
	
		// Layout was designed for a 480x800 screen
		float layoutBaseWidth = 480;
		float layoutBaseHeight = 800;
		
		float resizeRatioWidth = (displayWidth / layoutBaseWidth);
		float resizeRatioHeight = (displayHeight / layoutBaseHeight);
		
		// Comparison is done in float after widening the int sizes; at exactly 480x800 nothing is
		// changed.
		if(displayWidth != layoutBaseWidth || displayHeight != layoutBaseHeight){
		    
			ImageView bookmarkIcon = (ImageView)convertView.findViewById(R.id.IndexListItemBookmarkImageView);
			int iconHeight =  bookmarkIcon.getLayoutParams().height;
			// Scaling is limited to an icon whose layout height equals 67, and its width and
			// height are both multiplied by the width ratio.
			if (iconHeight == 67) {
			    
				bookmarkIcon.getLayoutParams().width = (int) Math.ceil(bookmarkIcon.getLayoutParams().width * resizeRatioWidth);
				bookmarkIcon.getLayoutParams().height = (int) Math.ceil(bookmarkIcon.getLayoutParams().height * resizeRatioWidth);
				
				LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.IndexListItemLinear);

				int bottom = ll.getPaddingBottom();
				int right = ll.getPaddingRight();

				bottom = (int) Math.ceil(bottom * resizeRatioHeight);
				right = (int) Math.ceil(right * resizeRatioWidth);

				// The scaled right padding is also applied on the left, and the top padding is set
				// to 0.
				ll.setPadding(right, 0, right, bottom);
			}
		}
	}
}
