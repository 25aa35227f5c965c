/*
 * Shows the journal issues in a grid, rotates sponsor banners above it and sends taps to the
 * download screen, the PDF viewer or a browser. onCreate parses the issue list from the
 * application data into an adapter. When banners exist, it starts a timer that loads the next
 * banner image from disk every two seconds, and the timer thread hands the bitmap to the UI thread
 * through a Handler. A refresh checks connectivity, shows a progress dialog and asks MainActivity
 * for the list; endRefresh then closes the dialog and rebuilds the grid. The banner index and
 * bitmap fields are shared between the timer thread and the UI thread.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltanor.scienceediting.adapter.JournalMainGridAdapter;
import com.veltanor.scienceediting.adapter.JournalMainGridList;
import com.veltanor.scienceediting.adapter.JournalMainGridParser;
import com.veltanor.scienceediting.journal.pdfviewer.MuPDFActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class JournalMainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener{
	/**
	 * Rows parsed from the application data; replaced wholesale on each Refresh.
	 */
	List<JournalMainGridList> m_gridInfo ;
    private GridView m_gv;  //마젼명 그리드 뷰
    JournalMainGridAdapter m_adapter;
	JournalMainGridParser parser ;
	Button btnChangeView, btnInfo, btnRefresh, btnEdit;
	boolean editFlag = false;
	ProgressDialog dialog;
	ImageView iv_banner;
    
	String str_res;
	String strErrorMsg; 
	
	ApplicationData appData;
	
	int max_cnt;
   	/**
   	 * Index of the next banner file to load; it is written by the timer thread and read on the UI
   	 * thread in onTouch, hence volatile.
   	 */
   	volatile int banner;		//배너 카운트
    String bannerPath;
    String packagePath;
    /**
     * Last decoded banner, set on the timer thread and drawn later by the Runnable posted in
     * Update.
     */
    Bitmap bitmap;
    Timer timer;
    
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_journal_main); 
		
		appData = (ApplicationData)getApplicationContext();
		
		InitViewSize();		//화면 크기 
		
		parser = new JournalMainGridParser();
		
        // Parse failures are only printed, so the grid is still built from whatever getList
        // returns afterwards.
        try 	
        {
            // initialize Data List in this method.
                        parser.parse(appData);
        } 
        catch (ParserConfigurationException e) 
        {
            e.printStackTrace();
        } 
        catch (SAXException e) 
        {
            e.printStackTrace();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
                
        // First get DataList from XML
        m_gridInfo  = parser.getList();       

        // Assign Data to adapter
        m_adapter   = new JournalMainGridAdapter(this, R.layout.main_grid_item,m_gridInfo, false, null);
		
    	m_gv = (GridView)findViewById(R.id.JournalMainGridView);
    	m_gv.setAdapter(m_adapter);
		m_gv.setOnItemClickListener(this);
        
        btnChangeView = (Button)findViewById(R.id.JournalMainTopTypeButton);
        btnChangeView.setOnClickListener(this);
        
        btnEdit = (Button)findViewById(R.id.JournalMainTopEditButton);
        btnEdit.setOnClickListener(this);
        
        btnInfo = (Button)findViewById(R.id.JournalMainTopInfoButton);
        btnInfo.setOnClickListener(this);
        
		btnRefresh = (Button)findViewById(R.id.JournalMainTopRefreshButton); 
		btnRefresh.setOnClickListener(this); 
		
		iv_banner = (ImageView)findViewById(R.id.MainSponsorImageView);
		iv_banner.setOnTouchListener(this);
		
       	banner = 0;
       	max_cnt = appData.mBannerInfo.size();

		bannerPath = appData.getDataPath() + "banner/";
		
		// With no banners the timer is never created, and the image view is hidden so onTouch,
		// which takes an index modulo max_cnt, receives no touches.
		if(max_cnt > 0){			
			timer = new Timer();
			// First run at once, then every 2000 ms on the Timer's own background thread.
			timer.schedule(Switcher, 0, 2000);
		}
		else{
			iv_banner.setVisibility(View.GONE);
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
	
	/**
	 * Created during construction on the main thread, so posted Runnables run there, where views
	 * may be changed.
	 */
	private final Handler handler = new Handler();
	/**
	 * With max_cnt 3 and files 0.png to 2.png present, successive ticks show 0, 1, 2, 0 and so on.
	 * If a file is missing, the index is not advanced, so the same name is tried again on the next
	 * tick.
	 */
	private TimerTask Switcher = new TimerTask()
	{
		public void run(){
			String fileName = bannerPath + banner + ".png";
			File bannerFile = new File(fileName);
			if(bannerFile.exists())
			{
				bitmap = BitmapFactory.decodeFile(fileName);
				Update();
				// Wraps to 0 after the last index.
				banner = (banner + 1) % max_cnt;
			}
		}
	};

    /**
     * Called from the timer thread; the posted Runnable reads the bitmap field when it runs, not
     * when it is posted.
     */
    protected void Update()
    {
        Runnable updater = new Runnable(){
            public void run(){
                iv_banner.setImageBitmap(bitmap);
            }
        };
        handler.post(updater);
    }
	
	/**
	 * Re-reads the application data, re-parses the issue list and installs a fresh adapter on the
	 * same grid, discarding the old rows; flag is passed straight into the adapter.
	 */
	public void Refresh(boolean flag)
	{
		appData = (ApplicationData)getApplicationContext();
		parser = new JournalMainGridParser();
		
        try 	
        {
            // initialize Data List in this method.   
                parser.parse(appData);
        } 
        catch (ParserConfigurationException e) 
        {
            e.printStackTrace();
        } 
        catch (SAXException e) 
        {
            e.printStackTrace();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        // First get DataList from XML
        m_gridInfo  = parser.getList();       

        // Assign Data to adapter
        m_adapter = new JournalMainGridAdapter(this, R.layout.main_grid_item,m_gridInfo, flag, null);
        
    	m_gv = (GridView)findViewById(R.id.JournalMainGridView);
    	m_gv.setAdapter(m_adapter);
		m_gv.setOnItemClickListener(this);
	}
	
	/**
	 * Scales view sizes from a 720x1280 design to the real display in pixels, so it must run after
	 * setContentView. Every size, widths included, uses the height ratio: on 1080x1920,
	 * heightScale is 1.5 and a 100 px tall bar becomes 150. Rounding up with ceil keeps small
	 * positive sizes from dropping to 0.
	 */
	public void InitViewSize()
	{
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int dpWidth = display.getWidth();
		int dpHeight = display.getHeight();

		float widthScale = ((float) dpWidth / (float) 720);
		float heightScale = ((float) dpHeight / (float) 1280);
		int ceilWidth, ceilHeight;
		
		// The reference size needs no change.
		if (dpWidth == 720 && dpHeight == 1280) {
		} else {
			LinearLayout ll = (LinearLayout) findViewById(R.id.MainTopMenuLinear);
			ceilWidth = (int) Math.ceil(ll.getLayoutParams().height	* heightScale);
			ll.getLayoutParams().height = ceilWidth;
	
			ll = (LinearLayout) findViewById(R.id.MainSponsorLinear);
			ceilWidth = (int) Math.ceil(ll.getLayoutParams().height * heightScale);
			ll.getLayoutParams().height = ceilWidth;
	
			Button btn = (Button) findViewById(R.id.JournalMainTopTypeButton);
			ceilWidth = (int) Math.ceil(btn.getLayoutParams().width * heightScale);
			btn.getLayoutParams().width = ceilWidth;
			ceilHeight = (int) Math.ceil(btn.getLayoutParams().height * heightScale);
			btn.getLayoutParams().height = ceilHeight;
	
			btn = (Button) findViewById(R.id.JournalMainTopEditButton);
			ceilWidth = (int) Math.ceil(btn.getLayoutParams().width * heightScale);
			btn.getLayoutParams().width = ceilWidth;
			ceilHeight = (int) Math.ceil(btn.getLayoutParams().height * heightScale);
			btn.getLayoutParams().height = ceilHeight;
	
			btn = (Button) findViewById(R.id.JournalMainTopInfoButton);
			ceilWidth = (int) Math.ceil(btn.getLayoutParams().width * heightScale);
			btn.getLayoutParams().width = ceilWidth;
			ceilHeight = (int) Math.ceil(btn.getLayoutParams().height * heightScale);
			btn.getLayoutParams().height = ceilHeight;
	
			btn = (Button) findViewById(R.id.JournalMainTopRefreshButton);
			ceilWidth = (int) Math.ceil(btn.getLayoutParams().width * heightScale);
			btn.getLayoutParams().width = ceilWidth;
			ceilHeight = (int) Math.ceil(btn.getLayoutParams().height * heightScale);
			btn.getLayoutParams().height = ceilHeight;
		}
	}
	
	public void onClick(View v) 
	{ 
		Intent intent;
		
		// The list-view and edit buttons replace this screen by finishing it, while the info popup
		// opens on top of it.
		switch (v.getId()) 
		{
			case R.id.JournalMainTopTypeButton :
		        intent = new Intent(this, JournalMainListActivity.class);
		        startActivity(intent);
		        finish();
				
				break;
				
			case R.id.JournalMainTopInfoButton : 
				
				intent = new Intent(this, JournalMainInofPopupActivity.class);
		        startActivity(intent);
				
				break;
				
			case R.id.JournalMainTopRefreshButton :
				// Without mobile data or Wi-Fi the button does nothing.
				if(checkNetworkState()){
					MainActivity main = new MainActivity(this);
					dialog = new ProgressDialog(this);
					dialog.setMessage("Refresh");
					dialog.setCancelable(false);
					dialog.show();
					// The dialog is not cancelable, so it stays up until endRefresh dismisses it.
					main.GetJournalList(4);
				}
				
				break;
				
			case R.id.JournalMainTopEditButton : 
				intent = new Intent(this, JournalEditActivity.class);
				intent.putExtra("type", 1);
		        startActivity(intent);
		        finish();
				
				break;
		} 
	} 
	
	/**
	 * Expects the dialog created by the refresh button; it rebuilds the grid with the adapter flag
	 * false, as in onCreate.
	 */
	public void endRefresh(){
		dialog.dismiss();
		Refresh(false);
	}

	@Override 
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Issues not yet downloaded are matched to the magazine list by PDF file name. The first
		// match opens the download screen with its index, code and local target path, and this
		// screen closes; with no match nothing happens.
		JournalMainGridList item = (JournalMainGridList)m_gv.getItemAtPosition(position);
		
		if(!item.getDownFlag())	//다운로드 액티비티로 이동
		{
			for(int i=0 ; i<appData.mMagazinInfo.size() ;i++)
			{
				if(item.getPdfName().equals(appData.mMagazinInfo.get(i).getPdfName()))
				{

			        Intent intent = new Intent(this, DownloadDetailActivity.class);
					intent.putExtra("index",i);
					intent.putExtra("app code",appData.mMagazinInfo.get(i).getCode());
					intent.putExtra("path",appData.getDataPath() + appData.mMagazinInfo.get(i).getPdfName());
					intent.putExtra("type",1);
			        startActivity(intent);
			        finish();
					
					break;
				}
			}
		}
		else{
			// Downloaded issues open in the PDF viewer, with the local file path as the intent
			// data and the issue code as an extra.
			String path = appData.getDataPath()+item.getPdfName(); 
			String code = item.getCode();
			Uri uri = Uri.parse(path);
			
			Intent viewerintent = new Intent(JournalMainActivity.this, MuPDFActivity.class);
			viewerintent.setAction(Intent.ACTION_VIEW);
			viewerintent.setData(uri);
			viewerintent.putExtra("code", code);
			
			startActivity(viewerintent); 
		}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Opens the banner's link in whichever app handles the URI.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// banner already names the next one to show; the one on screen is the one before it.
		Uri uri = Uri.parse(appData.mBannerInfo.get((banner + max_cnt - 1) % max_cnt).getLink());
		intent.setData(uri);
		startActivity(intent);
		// Returning false leaves the event unconsumed.
		return false;
	}
	
	/**
	 * Reports whether mobile data or Wi-Fi is connected. Wi-Fi is queried only when mobile is not
	 * connected, and a null NetworkInfo counts as disconnected.
	 */
	public boolean checkNetworkState() {

        boolean mobile=false;
		boolean wifi= false;
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(mobileInfo != null)
		{
			mobile = mobileInfo.isConnected();
		}
        if(!mobile)
        {
        	NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        	if(wifiInfo != null)
        	{
        		wifi = wifiInfo.isConnected();
        	}
        }
        if(mobile||wifi)
        {
        	return true;
        }
        else
        {
        	return false;
        }		
	}
	
	/**
	 * Replaces the default back action with a confirmation dialog; only OK finishes the activity,
	 * and Cancel just closes the dialog.
	 */
	public void onBackPressed() {
	   AlertDialog.Builder alert = new AlertDialog.Builder(this);
	   alert.setTitle("").setMessage("Are you sure you want to exit?");

	   alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialogInterface, int i) {
	                    dialogInterface.dismiss();
	                }
	            });
	   alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialogInterface, int i) {
                        JournalMainActivity.this.finish();
	                    dialogInterface.dismiss();
	                }
	            });
	    alert.show();
	}
	
}
