/*
 * Supplies grid cells that show page thumbnails, one per ThumbGridList. On every bind getView
 * decodes the PNG at data path + pdfName + "/" + page + ".png" and labels the cell with the page
 * number. Cells are resized against a 720x1280 reference display while the container height is
 * still 250. This decoding happens in getView on each bind, with no caching.
 */
package com.veltanor.scienceediting.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.scienceediting.journal.ApplicationData;
import com.veltanor.scienceediting.journal.R;

import java.util.List;

public class ThumbGridAdapter extends BaseAdapter {
	
	private Context context;
	private List<ThumbGridList> m_gridList;
	private int m_resource;	
    private ApplicationData appData;
	
	public ThumbGridAdapter() {}
	
	public ThumbGridAdapter(Context context, int resource, List<ThumbGridList> gridList) {
		this.context = context;
		this.m_gridList = gridList;
		this.m_resource = resource;
		this.appData = (ApplicationData)context.getApplicationContext(); 
	}

	@Override
	public int getCount() {
		return m_gridList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_gridList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ThumbGridList thumb = (ThumbGridList)getItem( position );
		
		
		if( convertView == null ) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against the parent without attaching gives the cell the grid's layout
			// params.
			convertView = inflater.inflate( R.layout.thumb_grid_item, parent, false);	
		}
		
		
		// Thumbnail image path: <data path><pdf name>/<page>.png
		String path = appData.getDataPath() + thumb.getPdfName();
		// Pages from ThumbGridParser start at 1, so the first cell reads "1.png".
		String file =  String.valueOf(thumb.getPage()) + ".png";
		String fileName = path + "/" + file; 
		

		ImageView iv = (ImageView)convertView.findViewById(R.id.ThumbGridImageView);
		iv.setVisibility(View.VISIBLE);
		// decodeFile returns null when the file is missing or cannot be decoded, which leaves the
		// image view empty.
		Bitmap bitmap = BitmapFactory.decodeFile(fileName); 
		iv.setImageBitmap(bitmap);
						
		initSize( convertView );
		
		TextView tv = (TextView)convertView.findViewById(R.id.ThumbGridPageTextView);
		tv.setText( Integer.toString(thumb.getPage()));
		
		// The tag holds the position as an Integer.
		convertView.setTag(position);
		
		return convertView;
	}
	
    /**
     * Width and height use h_ratio, keeping the cell's shape: on 1080x1920, h_ratio is 1.5 and a
     * 250-pixel cell becomes 375. Top padding scales by h_ratio and right padding by w_ratio.
     */
    public void initSize( View convertview ){
    	
    	WindowManager w = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));  
		Display d = w.getDefaultDisplay();  
		int width = d.getWidth();  
		int height = d.getHeight();
		
		float w_ratio = width/(float) 720;
		float h_ratio = height/(float) 1280;
		
		if(!(width == 720 && height == 1280)){

			LinearLayout ll = (LinearLayout)convertview.findViewById(R.id.ThumbGridItemLinear);
			
			// Height 250 marks an unscaled cell, so a recycled cell is not scaled again.
			if(ll.getLayoutParams().height == 250){
				
				ll.getLayoutParams().width = (int) Math.ceil(ll.getLayoutParams().width * h_ratio);
				ll.getLayoutParams().height = (int) Math.ceil(ll.getLayoutParams().height * h_ratio);
				
				int padding_top = ll.getPaddingTop();
				int padding_right = ll.getPaddingRight();
				
				padding_top = (int) Math.ceil(padding_top * h_ratio );
				padding_right = (int) Math.ceil(padding_right * w_ratio );
				
				// The scaled right and top values are reused for left and bottom, so the original
				// left and bottom padding is replaced.
				ll.setPadding(padding_right, padding_top, padding_right, padding_top);
			}		
		}
	}

}
