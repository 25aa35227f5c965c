/*
 * Shows journal issues grouped by year in an expandable list, with a rotating sponsor banner
 * underneath. onCreate scales the header views, parses the issue list from the shared
 * ApplicationData, buckets the items by year through AddGroup and expands every group. endRefresh
 * dismisses the progress dialog that the refresh button opened and rebuilds the list through
 * Refresh. A Timer task loads numbered banner PNGs from the data path every two seconds and passes
 * each bitmap to the main thread through a Handler. Touching the banner opens the link of the
 * banner currently on screen.
 */
package com.veltanor.scienceediting.journal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltanor.scienceediting.adapter.JournalMainListExpandableAdapter;
import com.veltanor.scienceediting.adapter.JournalMainListExpandableItem;
import com.veltanor.scienceediting.adapter.JournalMainListExpandableParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class JournalMainListActivity extends Activity implements View.OnClickListener, ExpandableListView.OnChildClickListener, View.OnTouchListener {
	ApplicationData appData;
	
	private ExpandableListView mListView;
	private ArrayList<String> groups;
	/**
	 * Kept parallel to groups: children.get(i) holds the items whose year equals groups.get(i).
	 */
	private ArrayList<ArrayList<JournalMainListExpandableItem>> children;
	private JournalMainListExpandableAdapter mAdapter;

	private List<JournalMainListExpandableItem> mListInfo;
	
	private JournalMainListExpandableParser parser;
	
	private ImageView iv_banner;
	private Timer timer;
	private final Handler handler = new Handler();

	private ProgressDialog dialog;
	
	/**
	 * Index of the next banner file to load; it is written on the timer thread and read by onTouch
	 * on the UI thread.
	 */
	private volatile int banner;
	/**
	 * Banner count captured once in onCreate; it is the modulus for both the rotation and onTouch.
	 */
	private int max_cnt;
	private String bannerPath;
	/**
	 * Written by the timer task and read later by the runnable that Update posts.
	 */
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journal_main_list);

		Button btn = (Button) this.findViewById(R.id.JournalMainListTopTypeButton);
		btn.setOnClickListener(this);
		
		btn = (Button) this.findViewById(R.id.JournalMainListTopEditButton);
		btn.setOnClickListener(this);
		
		btn = (Button) this.findViewById(R.id.JournalMainListTopInfoButton);
		btn.setOnClickListener(this);
		
		btn = (Button) this.findViewById(R.id.JournalMainListTopRefreshButton);
		btn.setOnClickListener(this);
		
		// Looks views up in the inflated layout, so it must run after setContentView.
		InitViewSize();
				
		appData = (ApplicationData)getApplicationContext();

		groups = new ArrayList<String>();
		children = new ArrayList<ArrayList<JournalMainListExpandableItem>>();

		parser = new JournalMainListExpandableParser();
		// Parse failures are only printed; getList is still read afterwards, so the list shows
		// whatever the parser holds.
		try {
			parser.parse(appData);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mListInfo = parser.getList();
		
		// Group order follows first appearance, so the first year seen in the parsed list becomes
		// the top group.
		for(int i = 0; i < mListInfo.size(); ++i)
		{
			AddGroup(mListInfo.get(i));
		}
		
		mAdapter = new JournalMainListExpandableAdapter(this, groups, children);
		
		mListView = (ExpandableListView) findViewById(R.id.JounalMainListExpandableListView); 
		mListView.setAdapter(mAdapter);

		// Every group is expanded so all issues are visible without tapping a year.
		for(int i = 0; i < mAdapter.getGroupCount(); ++i){
			mListView.expandGroup(i);
		}
		
		/*배너영역*/
		iv_banner = (ImageView)this.findViewById(R.id.MainListSponsorImageView);

		iv_banner.setOnTouchListener(this);
		
		banner = 0;
		
		max_cnt = appData.mBannerInfo.size();
		
		bannerPath = appData.getDataPath() + "banner/";
		
		// The timer starts only when banners exist, because with zero banners the modulo in
		// Switcher would throw ArithmeticException.
		if(max_cnt > 0){
			timer = new Timer();
			// The first run is immediate, then one every 2000 ms; with 3 banners the files shown
			// are 0.png, 1.png, 2.png, 0.png, and so on.
			timer.schedule(Switcher, 0, 2000);
		}
	}
	
	public void Refresh(){
		appData = (ApplicationData)getApplicationContext();

		// The same lists are cleared and refilled so that years are not duplicated; a fresh
		// adapter is then bound to them.
		groups.clear();
		children.clear();

		parser = new JournalMainListExpandableParser();
		try {
			parser.parse(appData);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mListInfo = parser.getList();
		
		for(int i = 0; i < mListInfo.size(); ++i)
		{
			AddGroup(mListInfo.get(i));
		}
		
		mAdapter = new JournalMainListExpandableAdapter(this, groups, children);
		
		mListView = (ExpandableListView) findViewById(R.id.JounalMainListExpandableListView); 
		mListView.setAdapter(mAdapter);

		for(int i = 0; i < mAdapter.getGroupCount(); ++i){
			mListView.expandGroup(i);
		}
	}
	
	/**
	 * The banner timer lives as long as the screen.
	 */
	@Override
	protected void onDestroy() {
		if(timer != null)
			timer.cancel();
		super.onDestroy();
	}
	
	private TimerTask Switcher = new TimerTask() {
		
		@Override
		public void run() {
			// For example, with banner 2 this is bannerPath + "2.png".
			String fileName = bannerPath+banner+".png";
			// decodeFile returns null when the file is missing or can't be decoded, and that null
			// is what gets shown.
			bitmap = BitmapFactory.decodeFile(fileName);
			Update();
			// The index advances only after Update, so banner always names the next file; onTouch
			// relies on this.
			banner = (banner+1) % max_cnt;
		}
	};
	
	/**
	 * Runs on the timer thread, but views must be touched on the main thread, so it posts to a
	 * handler that was created with the activity. The runnable reads the bitmap field when it
	 * runs, not when it is posted.
	 */
	protected void Update() {
        Runnable updater = new Runnable() {
            public void run() {
            	iv_banner.setImageBitmap(bitmap);
            }
        };
        handler.post(updater);
     }
	
	/**
	 * Searches the groups linearly for an exact year string match and appends a field-by-field
	 * copy to that group's list, or else starts a new group at the end. For years 2013, 2012, 2013
	 * the groups are [2013, 2012] and the children are [[first, third], [second]].
	 */
	public void AddGroup(JournalMainListExpandableItem item){
		for(int i = 0; i < groups.size(); ++i)
			if(groups.get(i).compareTo(item.getYear()) == 0){
				children.get(i).add(new JournalMainListExpandableItem(item.getYear(), item.getMonth(), item.getEditionMark(), item.getPrice(), item.getDownState(), item.getIndex(), item.getPdfFileName(), item.getCode()));
				return;
			}

		groups.add(item.getYear());
		children.add(new ArrayList<JournalMainListExpandableItem>());
		children.get(groups.size()-1).add(new JournalMainListExpandableItem(item.getYear(), item.getMonth(), item.getEditionMark(), item.getPrice(), item.getDownState(), item.getIndex(), item.getPdfFileName(), item.getCode()));
		
	}
	
	/**
	 * The layout is designed for 720x1280. The heights of the top menu and the sponsor bar, and
	 * both dimensions of the four buttons, are multiplied by heightScale and rounded up. On
	 * 1080x1920 the scale is 1.5, so 100 becomes 150; at a scale of 0.75, 101 becomes 75.75 and
	 * then 76.
	 */
	public void InitViewSize()
	{
		WindowManager win = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		Display display = win.getDefaultDisplay();

		int   deviceWidth = display.getWidth();
		int   deviceHeight = display.getHeight();

		float widthScale = deviceWidth/720.0f;
		float heightScale = deviceHeight/1280.0f;

		// At the exact design size no scaling is needed.
		if(deviceWidth == 720 && deviceHeight == 1280){
			return;
		}else{
			LinearLayout ll =
		            (LinearLayout) findViewById(R.id.MainListTopMenuLinear);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height*heightScale);
			
			ll = (LinearLayout) findViewById(R.id.MainListSponsorLinear);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height*heightScale);
			
			Button btn = (Button)findViewById(R.id.JournalMainListTopTypeButton);
			btn.getLayoutParams().width = (int)Math.ceil(btn.getLayoutParams().width*heightScale);
			btn.getLayoutParams().height = (int)Math.ceil(btn.getLayoutParams().height*heightScale);
			
			btn = (Button)findViewById(R.id.JournalMainListTopEditButton);
			btn.getLayoutParams().width = (int)Math.ceil(btn.getLayoutParams().width*heightScale);
			btn.getLayoutParams().height = (int)Math.ceil(btn.getLayoutParams().height*heightScale);

			btn = (Button)findViewById(R.id.JournalMainListTopInfoButton);
			btn.getLayoutParams().width = (int)Math.ceil(btn.getLayoutParams().width*heightScale);
			btn.getLayoutParams().height = (int)Math.ceil(btn.getLayoutParams().height*heightScale);
			
			btn = (Button)findViewById(R.id.JournalMainListTopRefreshButton);
			btn.getLayoutParams().width = (int)Math.ceil(btn.getLayoutParams().width*heightScale);
			btn.getLayoutParams().height = (int)Math.ceil(btn.getLayoutParams().height*heightScale);
		}
	}

	@Override
	public void onClick(View v) {
		// Type and Edit finish this screen after starting the next one, while Info leaves it on
		// the back stack.
		switch(v.getId()){
		case R.id.JournalMainListTopTypeButton:
			Intent i1 = new Intent(this, JournalMainActivity.class);
			startActivity(i1);
			
			this.finish();							
			break;
		case R.id.JournalMainListTopInfoButton:
			Intent i2 = new Intent(this, JournalMainInofPopupActivity.class);
			startActivity(i2);
			
			break;
		case R.id.JournalMainListTopRefreshButton:
			// When neither mobile nor Wi-Fi is connected, the tap does nothing.
			if (checkNetworkState() == true) {
				MainActivity main = new MainActivity(this);

				// The dialog can't be cancelled, so it stays up until endRefresh dismisses it.
				dialog = new ProgressDialog(this);
				dialog.setMessage("Refresh");
				dialog.setCancelable(false);
				dialog.show();
				main.GetJournalList(5);
			}
			
			break;
		case R.id.JournalMainListTopEditButton:
			Intent intent = new Intent(this, JournalEditActivity.class);
			intent.putExtra("type", 2);

			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Requires that a refresh click has already created the dialog.
	 */
	public void endRefresh() {
		dialog.dismiss();
		
		Refresh();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returning false leaves the click unconsumed.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// no banners loaded: nothing to open
		if (banner >= appData.mBannerInfo.size()) {
			return false;
		}
		// The index used below steps back one from the next index, wrapping around. With 3
		// banners, banner 1 gives (1+3-1)%3 = 0, and banner 0 gives 2, the last one.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		// banner already names the next one to show; the one on screen is the one before it.
		Uri uri = Uri.parse(appData.mBannerInfo.get((banner + max_cnt - 1) % max_cnt).getLink());
		intent.setData(uri);
		startActivity(intent);
		
		// Returning false leaves the touch event unconsumed.
		return false;
	}
	
	/**
	 * Checks the mobile network first and asks about Wi-Fi only when mobile is not connected; a
	 * null NetworkInfo counts as disconnected.
	 */
	public boolean checkNetworkState() {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (mobileInfo != null) {
			result = mobileInfo.isConnected();
		}
		if (result == false) {
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null) {
				result = wifiInfo.isConnected();
			}
		}

		return result;
	}
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation; only OK finishes the activity, and Cancel just closes the
		// dialog.
		new AlertDialog.Builder(this)
		.setTitle("")
		.setMessage("Are you sure you want to exit?")
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
				dialog.dismiss();
			}
		})
		.show();
	}
}
