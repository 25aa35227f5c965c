/*
 * Feeds an ExpandableListView with year groups whose children are journal issues, building group
 * and child rows from two inflated layouts and reusing them through a ViewHolder kept in each
 * view's tag. Each child row shows month, edition mark and price, and its download image carries a
 * ChildPosition tag so the single shared onClick can find the item again. onClick starts
 * DownloadDetailActivity for an item whose downState is 0 and MuPDFActivity otherwise, in both
 * cases with the app data path plus the item's PDF file name. Rows are rescaled by display width
 * against a 720x1280 reference while their height is still 88.
 */
package com.veltanor.scienceediting.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.scienceediting.journal.ApplicationData;
import com.veltanor.scienceediting.journal.DownloadDetailActivity;
import com.veltanor.scienceediting.journal.R;
import com.veltanor.scienceediting.journal.pdfviewer.MuPDFActivity;

import java.util.ArrayList;

public class JournalMainListExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener{
	
	private Context context;
	private ArrayList<String> groups;
	/**
	 * Parallel to groups: children.get(i) holds the issues shown under groups.get(i), so both
	 * lists must have the same length before the list is shown.
	 */
	private ArrayList<ArrayList<JournalMainListExpandableItem>> children;
	/**
	 * The cast requires the context's application object to be an ApplicationData, otherwise
	 * construction throws ClassCastException.
	 */
	private ApplicationData appData;
	
	/**
	 * Leaves every field null.
	 */
	public JournalMainListExpandableAdapter() {

	}
	
	/**
	 * Sets only context and appData; groups and children stay null.
	 */
	public JournalMainListExpandableAdapter( Context context ) {
		this.context = context;	
		this.appData = (ApplicationData)context.getApplicationContext();
	}
	
	public JournalMainListExpandableAdapter( Context context, ArrayList<String> groups, ArrayList<ArrayList<JournalMainListExpandableItem>> children ) {
		this.context = context;
		this.groups = groups;
		this.children = children;
		this.appData = (ApplicationData)context.getApplicationContext();
	}
	
	/**
	 * Finds the group by matching the item's year with equals; a year missing from groups gives
	 * index -1 and get(-1) throws. A new child list is appended only when children is short, so
	 * groups must be filled in order: with groups [2014, 2013], a 2014 item (index 0, size 0 < 1)
	 * appends list 0, then a 2013 item (index 1, size 1 < 2) appends list 1.
	 */
	public void addItem( JournalMainListExpandableItem list ) {
		
		int index = groups.indexOf(list.getYear());
		
		if ( this.children.size() < index + 1 ) {
			this.children.add( new ArrayList<JournalMainListExpandableItem>() );
		}

		this.children.get(index).add(list);
	}

	@Override
	public Object getChild(int groupPos, int childPos) {
		return this.children.get(groupPos).get(childPos);
	}

	@Override
	public long getChildId(int groupPos, int childPos) {
		// The id is the position inside its group, so ids repeat across groups; hasStableIds
		// returns false accordingly.
		return childPos;
	}

	@Override
	public View getChildView(int groupPos, int childPos, boolean isLastChild,
			View convertView, ViewGroup parent) {
		JournalMainListExpandableItem child = (JournalMainListExpandableItem)getChild( groupPos, childPos );
		
		// Lookups run only for freshly inflated rows; recycled rows reuse the holder stored in
		// their tag.
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate( R.layout.main_list_child, null);
			ViewHolder holder = new ViewHolder();
			holder.Month = (TextView)convertView.findViewById(R.id.JournalListItemMonthTextView);
			holder.EditionMark = (TextView)convertView.findViewById(R.id.JournalListItemEditionMarkTextView);
			holder.Price = (TextView)convertView.findViewById(R.id.JournalListItemPriceTextView);
			holder.ll_child = (LinearLayout)convertView.findViewById(R.id.JournalListItemChildLinear);
			
			convertView.setTag( holder );
		}
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		holder.Month.setText( child.getMonth() );
		holder.EditionMark.setText( child.getEditionMark() );
		holder.Price.setText( child.getPrice() );
		// The download image is looked up and re-tagged on every bind, so a recycled row always
		// reports the position it currently shows when clicked.
		holder.Download = (ImageView)convertView.findViewById(R.id.JournalListItemDownloadImageView);
		holder.Download.setOnClickListener( this );
		holder.Download.setTag( new ChildPosition( groupPos, childPos ) );
		
		// downState 1 means the parser found the PDF on disk, so the row shows the view icon; any
		// other value shows the download icon.
		if ( child.getDownState() == 1 ) holder.Download.setBackgroundResource(R.drawable.b_view);
		else holder.Download.setBackgroundResource(R.drawable.b_down2);
		
		initChildSize( convertView );
		
		return convertView;
	}

	// Scales a layout designed for a 720x1280 screen to the current display width.
	public void initChildSize(View convertView) {

		// The tag must be a ViewHolder filled by getChildView, since only the child fields are
		// read here.
		ViewHolder holder = (ViewHolder)convertView.getTag();

		WindowManager w = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));  
		Display d = w.getDefaultDisplay();  
		int width = d.getWidth();  
		int height = d.getHeight();

		// Only the width ratio is applied; on a 1080-pixel-wide display w_ratio is 1.5, so an
		// 88-pixel row becomes 132.
		float w_ratio = width/(float) 720;
		float h_ratio = height/(float) 1280;

		// The reference 720x1280 display keeps the layout's own sizes.
		if(!(width == 720 && height == 1280)){

			// Height 88 marks a row not yet scaled; after scaling it holds another value, so a
			// recycled row is not scaled twice. At ratio 1.0 the height stays 88 and rescaling
			// leaves the sizes unchanged.
			if(holder.ll_child.getLayoutParams().height==88){
				// Math.ceil rounds up, so a fractional result never shrinks a view below its
				// scaled size.
				holder.ll_child.getLayoutParams().height = (int)Math.ceil(holder.ll_child.getLayoutParams().height * w_ratio);
				holder.Month.getLayoutParams().width = (int)Math.ceil(holder.Month.getLayoutParams().width * w_ratio);
				holder.EditionMark.getLayoutParams().width = (int)Math.ceil(holder.EditionMark.getLayoutParams().width * w_ratio);
				holder.Download.getLayoutParams().height = (int)Math.ceil(holder.Download.getLayoutParams().height * w_ratio);
				holder.Download.getLayoutParams().width = (int)Math.ceil(holder.Download.getLayoutParams().width * w_ratio);
			}
		}
	}
	
	
	@Override
	public int getChildrenCount(int groupPos) {
		// Throws IndexOutOfBoundsException unless a child list exists for every group index.
		return this.children.get(groupPos).size();
	}

	@Override
	public Object getGroup(int groupPos) {
		return this.groups.get(groupPos);
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public long getGroupId(int groupPos) {
		return groupPos;
	}

	@Override
	public View getGroupView(int groupPos, boolean isExpanded, View convertView,
			ViewGroup parent) {
		String group = (String)getGroup(groupPos);
		
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate( R.layout.main_list_group, null);
			ViewHolder holder = new ViewHolder();
			holder.Year = (TextView)convertView.findViewById(R.id.YearTextView);
			holder.iv_groupIndicator = (ImageView)convertView.findViewById(R.id.GourpIndicatorImageView);
			holder.ll_group = (LinearLayout)convertView.findViewById(R.id.GroupLinear);
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		holder.Year.setText( group );
		
		// Scaling runs on each bind, but the 88 check in initGroupSize makes it act only once per
		// inflated row.
		initGroupSize(convertView);
		
		// The arrow points down for an expanded group and right for a collapsed one, updated on
		// every bind.
		if ( isExpanded ) holder.iv_groupIndicator.setBackgroundResource( R.drawable.arrow_down );
		else holder.iv_groupIndicator.setBackgroundResource( R.drawable.arrow_right );		
		
		return convertView;
	}

    public void initGroupSize(View convertView) {

    	ViewHolder holder = (ViewHolder)convertView.getTag();

		WindowManager w = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));  
		Display d = w.getDefaultDisplay();  
		int width = d.getWidth();  
		int height = d.getHeight();

		float w_ratio = width/(float) 720;
		float h_ratio = height/(float)1280;

		if(!(width == 720 && height == 1280)){

			// Same marker as in initChildSize: only a group row still 88 high is scaled.
			if(holder.ll_group.getLayoutParams().height==88){	
				holder.ll_group.getLayoutParams().height = (int)Math.ceil(holder.ll_group.getLayoutParams().height * w_ratio);
				holder.iv_groupIndicator.getLayoutParams().width = (int)Math.ceil(holder.iv_groupIndicator.getLayoutParams().width * w_ratio);
				holder.iv_groupIndicator.getLayoutParams().height = (int)Math.ceil(holder.iv_groupIndicator.getLayoutParams().height * w_ratio);
				// The indicator's container is not kept in the holder, so it is looked up on each
				// scaling pass.
				LinearLayout ll= (LinearLayout)convertView.findViewById(R.id.GourpIndicatorLinear);
				ll.getLayoutParams().width = (int)Math.ceil(ll.getLayoutParams().width * w_ratio);
			}
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPos, int childPos) {
		// Child rows are not selectable, so taps reach the code only through the download image
		// listener.
		return false;
	}

	/**
	 * One holder type serves both row kinds: group rows fill the first three fields, child rows
	 * the last five.
	 */
	class ViewHolder {
		public TextView Year;
		public ImageView iv_groupIndicator;
		public LinearLayout ll_group;
		
		public TextView Month;
		public TextView EditionMark;
		public TextView Price;
		public ImageView Download;
		public LinearLayout ll_child;
	}

	class ChildPosition {
		public int groupPos;
		public int childPos;
		
		public ChildPosition() {}
		
		public ChildPosition( int groupPos, int childPos ) {
			this.groupPos = groupPos;
			this.childPos = childPos;
		}
	}

	@Override
	public void onClick(View v) {
		// Only download images bound in getChildView have this listener, so the tag is always a
		// ChildPosition.
		ChildPosition cp = (ChildPosition)v.getTag();
		JournalMainListExpandableItem currentItem = (JournalMainListExpandableItem)getChild( cp.groupPos, cp.childPos );
		
		// downState is the value set when the item was built; a file that appears later does not
		// change it here.
		if(currentItem.getDownState() == 0){ 	
			// Not downloaded yet: open the download screen
			Intent intent = new Intent( context, DownloadDetailActivity.class);	
			String code = currentItem.getCode();
			String path = appData.getDataPath() + currentItem.getPdfFileName();

			// index is the item's position in appData.mMagazinInfo, set by
			// JournalMainListExpandableParser.
			intent.putExtra("index", currentItem.getIndex() );
			intent.putExtra("app code", code);
			intent.putExtra("type", 2);
			intent.putExtra("path", path);

			context.startActivity(intent);
		}
		else{
			String path = appData.getDataPath() + currentItem.getPdfFileName();
			String code = currentItem.getCode();

			// The viewer gets the file path as intent data with ACTION_VIEW, and the code under
			// key "code" rather than the download screen's "app code".
			Uri uri = Uri.parse(path);

			Intent intent = new Intent(context, MuPDFActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			intent.putExtra("code", code);
			intent.putExtra("type", 2 );
			context.startActivity(intent);			
			
		}
	}

}
