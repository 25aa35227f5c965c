/*
 * Binds a list of FavoriteListItem objects to rows of the index_list_item2 layout, labelling each
 * row with its page number and hiding the bookmark area. getView inflates or reuses a row, fills
 * it, wires its delete button and then calls initSize, which scales the bookmark icon and row
 * padding from a 480x800 base to the current display. Pressing delete removes the matching
 * page_num record from the table named by code, drops the item from the list and calls
 * notifyDataSetChanged so the rows are bound again.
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

public class FavoriteListAdapter extends ArrayAdapter<FavoriteListItem>{

	private static final String tag = "DetailTextMenuArrayAdapter";
		
	private Context context;
	/**
	 * Replaced in the constructor by the same list that is handed to the superclass, so getCount,
	 * getItem and the delete button all work on the caller's list.
	 */
	private List<FavoriteListItem> menu = new ArrayList<FavoriteListItem>();
	/**
	 * Overwritten on every getView call, so these hold the views of whichever row was bound last.
	 */
	private TextView title, content;
	private ImageView bookmarkIcon, Image;
	private LinearLayout ll_image;
	private ApplicationData appData;
	
	/**
	 * Table name that each delete statement targets.
	 */
	String code;

	public FavoriteListAdapter(Context context, int textViewResourceId, 	List<FavoriteListItem> objects, String code) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.menu = objects;
		
		this.code = code;
		
		// The cast requires the application object to be an ApplicationData, or a
		// ClassCastException is thrown here.
		appData = (ApplicationData) context.getApplicationContext();

	}

	@Override
	public int getCount() {
		return this.menu.size();
	}

	@Override
	public FavoriteListItem getItem(int position) {
	    
		// List.get throws IndexOutOfBoundsException for a position outside the list.
		return this.menu.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    
		View row = convertView;
		
		// A fresh row is inflated only when the list view has none to recycle; a recycled row
		// keeps its old views and is refilled below.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.index_list_item2, parent, false);
		}
		
		final FavoriteListItem index = getItem(position);
		
		title = (TextView) row.findViewById(R.id.IndexListItemTitleTextView);		
		title.setText("Page " + index.getPage());
		
		ImageView delete = (ImageView) row.findViewById(R.id.delete);
		// A new listener is set on each bind so a recycled row's button acts on the item now at
		// this position rather than the one it showed before.
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Remove the saved page from the table and from the list
				String sql = "delete from " + code + " where page_num='" + index.getPage() +"'";
				
				appData.m_db.execSQL(sql);
				
				// After the database row is gone the item is removed, so every later item shifts
				// down one position before notifyDataSetChanged rebinds the rows.
				menu.remove(position);
				notifyDataSetChanged();
			}
		});
		
		content = (TextView) row.findViewById(R.id.IndexListItemContentTextView);
		content.setText("It is the detail of search Page " + index.getPage());
		
		ll_image = (LinearLayout) row.findViewById(R.id.IndexListItemBookmarkLinear);
		ll_image.setVisibility(View.GONE);
		
		// Stores the position on the row as an Integer tag.
		row.setTag(position);
				
		initSize(row, parent);
		
		return row;
	}
	
	/**
	 * Scales the bookmark icon and the row padding by the display size relative to 480x800; for a
	 * 720x1280 display the width ratio is 1.5 and the height ratio 1.6, so an icon 67 high becomes
	 * ceil(100.5) = 101 and a bottom padding of 10 becomes 16.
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
		
		// The int display sizes are widened to float for this comparison, and a 480x800 display
		// skips all scaling.
		if(displayWidth != layoutBaseWidth || displayHeight != layoutBaseHeight){
		    
			ImageView bookmarkIcon = (ImageView)convertView.findViewById(R.id.IndexListItemBookmarkImageView);
			int iconHeight =  bookmarkIcon.getLayoutParams().height;
			// Only an icon whose layout height is exactly 67 is scaled, and both of its dimensions
			// use the width ratio, which keeps its proportions.
			if (iconHeight == 67) {
			    
				bookmarkIcon.getLayoutParams().width = (int) Math.ceil(bookmarkIcon.getLayoutParams().width * resizeRatioWidth);
				bookmarkIcon.getLayoutParams().height = (int) Math.ceil(bookmarkIcon.getLayoutParams().height * resizeRatioWidth);
				
				LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.IndexListItemLinear);

				int bottom = ll.getPaddingBottom();
				int right = ll.getPaddingRight();

				bottom = (int) Math.ceil(bottom * resizeRatioHeight);
				right = (int) Math.ceil(right * resizeRatioWidth);

				// The left padding takes the scaled right value and the top padding becomes 0,
				// replacing what the layout set for those sides.
				ll.setPadding(right, 0, right, bottom);
			}
		}
	}

}
