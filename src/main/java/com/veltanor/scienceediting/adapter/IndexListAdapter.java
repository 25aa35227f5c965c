/*
 * Binds IndexListItem objects to rows of the index_list_item layout, showing each item's title and
 * content and showing the bookmark area only for items whose favorite value is not 0. getView
 * fills an inflated or recycled row and then calls initSize, which scales the bookmark icon and
 * padding from a 480x800 base to the current display. Rows carry no delete action, so the list is
 * only read through getCount and getItem.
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

public class IndexListAdapter extends ArrayAdapter<IndexListItem>{

	private static final String tag = "DetailTextMenuArrayAdapter";
		
	private Context context;
	/**
	 * The constructor replaces this with the caller's list, the same list given to the superclass.
	 */
	private List<IndexListItem> menu = new ArrayList<IndexListItem>();
	/**
	 * Overwritten on each bind, so they refer to the views of the last row bound.
	 */
	private TextView title, content;
	private ImageView bookmarkIcon, Image;
	private LinearLayout ll_image;
	private ApplicationData appData;

	public IndexListAdapter(Context context, int textViewResourceId, 	List<IndexListItem> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.menu = objects;
		
		// The cast requires the application object to be an ApplicationData, or a
		// ClassCastException is thrown here.
		appData = (ApplicationData) context.getApplicationContext();

	}

	@Override
	public int getCount() {
		return this.menu.size();
	}

	@Override
	public IndexListItem getItem(int position) {
	    
		// List.get throws IndexOutOfBoundsException for a position outside the list.
		return this.menu.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    
		View row = convertView;
		
		// A new row is inflated only when nothing is offered for reuse; recycled rows are refilled
		// below, including their bookmark visibility.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.index_list_item, parent, false);
		}
		
		final IndexListItem index = getItem(position);
		
		title = (TextView) row.findViewById(R.id.IndexListItemTitleTextView);
		title.setText(index.getTitle());
		
		content = (TextView) row.findViewById(R.id.IndexListItemContentTextView);
		content.setText(index.getContent());
		
		ll_image = (LinearLayout) row.findViewById(R.id.IndexListItemBookmarkLinear);
		
		// A favorite value of 0 hides the bookmark area; any other value shows it, also on a
		// recycled row.
		if(index.getFavorite()==0){
			
			ll_image.setVisibility(View.GONE);
		}
		else
			ll_image.setVisibility(View.VISIBLE);
		
		// Stores the position on the row as an Integer tag.
		row.setTag(position);
				
		initSize(row, parent);
		
		return row;
	}
	
	/**
	 * Scales the bookmark icon by the width ratio and the row padding by both ratios against
	 * 480x800; for a 720x1280 display an icon 67 high becomes ceil(100.5) = 101 and a bottom
	 * padding of 10 becomes 16.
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
		
		// The int sizes are widened to float here, and a 480x800 display skips scaling entirely.
		if(displayWidth != layoutBaseWidth || displayHeight != layoutBaseHeight){
		    
			ImageView bookmarkIcon = (ImageView)convertView.findViewById(R.id.IndexListItemBookmarkImageView);
			// A height of 67 and the layout's top padding mark an unscaled row, so already resized
			// recycled rows are skipped even where the width ratio leaves the icon at 67.
			if (bookmarkIcon.getLayoutParams().height == 67 && convertView.findViewById(R.id.IndexListItemLinear).getPaddingTop() != 0) {
			    
				bookmarkIcon.getLayoutParams().width = (int) Math.ceil(bookmarkIcon.getLayoutParams().width * resizeRatioWidth);
				bookmarkIcon.getLayoutParams().height = (int) Math.ceil(bookmarkIcon.getLayoutParams().height * resizeRatioWidth);
				
				LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.IndexListItemLinear);

				int bottom = ll.getPaddingBottom();
				int right = ll.getPaddingRight();

				bottom = (int) Math.ceil(bottom * resizeRatioHeight);
				right = (int) Math.ceil(right * resizeRatioWidth);

				// Setting the top padding to 0 here is what the guard above reads to leave this
				// row alone on later binds; the left padding takes the scaled right value.
				ll.setPadding(right, 0, right, bottom);
			}
		}
	}

}
