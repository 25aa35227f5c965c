/*
 * ListView that, on set_opts, attaches its one ComboListAdt, gives it the option strings and takes
 * the adapter's back_color as its background.
 */
package com.veltanor.scienceediting.journal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ComboList extends ListView{
	ComboListAdt m_adt=new ComboListAdt();
	public ComboList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void set_opts(String str[])
	{
		this.setAdapter(m_adt);
		m_adt.set_opts(str);
		this.setBackgroundColor(ComboListAdt.back_color);
	}
}
