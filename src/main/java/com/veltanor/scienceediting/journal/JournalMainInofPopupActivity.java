/*
 * Shows a dimmed, title-less popup with three buttons, each opening a journal web page in a
 * browser and closing the popup. After the layout is set, InitViewSize rescales the panel and
 * buttons from a 720x1280 design to the real screen.
 */
package com.veltanor.scienceediting.journal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

public class JournalMainInofPopupActivity extends Activity implements View.OnClickListener {
	Button aims, authors, contact;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{    
		super.onCreate(savedInstanceState); 
		// 타이틀바 처리
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Replaces the window attributes with fresh ones carrying only the dim flag; a dimAmount
		// of 0.7 darkens what lies behind the popup.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// 백그라운드를 어둡게 하기 위해
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.7f;
		getWindow().setAttributes(lp);

		// Comes after requestWindowFeature, which Android accepts only before content is set.
		setContentView(R.layout.activity_journal_main_inof_popup); 
		
        aims = (Button)findViewById(R.id.AimsNScopeButton);
        aims.setOnClickListener(this);
        
        authors = (Button)findViewById(R.id.AuthorsButton);
        authors.setOnClickListener(this);
        
        contact = (Button)findViewById(R.id.ContactUsButton);
        contact.setOnClickListener(this);
		
		// Runs last because it resizes the buttons just looked up.
		InitViewSize();  //화면 크기 
	}
	
	/**
	 * Uses the same 720x1280 scaling as the main screen, with the panel's width and height both
	 * scaled by the height ratio. Padding uses each axis's own ratio and is applied symmetrically:
	 * a top padding of 20 on a 1080x1920 screen becomes 30 for both top and bottom, and the right
	 * padding, scaled by width, also replaces the left.
	 */
	public void InitViewSize(){
		Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int dpWidth = display.getWidth();
		int dpHeight = display.getHeight();
		
		float widthScale = ((float) dpWidth / (float) 720);
		float heightScale = ((float) dpHeight / (float) 1280);
		int ceilWidth, ceilHeight;
		
		if (dpWidth == 720 && dpHeight == 1280){
		}
		else{
			LinearLayout ll = (LinearLayout)findViewById(R.id.JournalMainInfoPopupLinear);
			ceilWidth = (int)Math.ceil(ll.getLayoutParams().height * heightScale);
			ll.getLayoutParams().height = ceilWidth;
			ceilWidth = (int)Math.ceil(ll.getLayoutParams().width * heightScale);
			ll.getLayoutParams().width = ceilWidth;
			
			int top = ll.getPaddingTop();
			int right = ll.getPaddingRight();
			
			top = (int)Math.ceil(top * heightScale);
			right = (int)Math.ceil(right * widthScale);
			
			ll.setPadding(right, top, right, top);
			
			ceilHeight = (int)Math.ceil(aims.getLayoutParams().height * heightScale);
			aims.getLayoutParams().height = ceilHeight;
			
			ceilHeight = (int)Math.ceil(authors.getLayoutParams().height * heightScale);
			authors.getLayoutParams().height = ceilHeight;
			
			ceilHeight = (int)Math.ceil(contact.getLayoutParams().height * heightScale);
			contact.getLayoutParams().height = ceilHeight;
		}
	}
	
	public void onClick(View v) 
	{ 
		Intent intent;
		
		switch (v.getId()) 
		{ 
			// Each button opens its page through ACTION_VIEW and then finishes, so the popup is
			// gone when the user returns.
			case R.id.AimsNScopeButton :
			{
				intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("http://www.journal.example/about/index.php");
				intent.setData(uri);
				startActivity(intent);
				finish();

		    	break;
			}
		    case R.id.AuthorsButton :
		    {
				intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("http://www.journal.example/about/editorial.php");
				intent.setData(uri);
				startActivity(intent);
				finish();
				
				break;
		    }
		    case R.id.ContactUsButton :
		    {
				intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("http://www.journal.example/about/contact.php");
				intent.setData(uri);
				startActivity(intent);
				finish();
				
				break;
		    }
		}  
	} 
}
