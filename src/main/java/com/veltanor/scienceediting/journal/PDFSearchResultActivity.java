package com.veltanor.scienceediting.journal;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows the search result layout and inflates its options menu; there is no other behaviour.
 */
public class PDFSearchResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdfsearch_result);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pdfsearch_result, menu);
		return true;
	}

}
