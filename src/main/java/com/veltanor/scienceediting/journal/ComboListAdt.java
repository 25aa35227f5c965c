/*
 * Shows a string array, swapped in through set_opts, as one black, padded TextView per row, with
 * the position itself as the item id.
 */
package com.veltanor.scienceediting.journal;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists the options given to ComboList, one text row each.
 */
public class ComboListAdt extends BaseAdapter {
	public static int back_color = Color.WHITE;
	private String m_opts[] = new String[0];
	
	public ComboListAdt() {
	}
	
	/**
	 * Holds the caller's array itself and notifies observers, so the attached list redraws with
	 * the new count.
	 */
	public void set_opts(String str[])
	{
		m_opts = str;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return m_opts.length;
	}

	@Override
	public Object getItem(int position) {
		return m_opts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView)convertView;
		// A recycled row keeps the colour and padding it got when created; only its text changes.
		if(tv == null)
		{
			tv = new TextView(parent.getContext());
			tv.setTextColor(Color.BLACK);
			tv.setPadding(10, 10, 10, 10);
		}
		tv.setText(m_opts[position]);
		return tv;
	}
}
