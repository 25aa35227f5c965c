/*
 * Fetches the journal issue list and the banner list from a web service, caches both in SQLite
 * tables and image files, and then opens the journal's main screen. GetJournalList reads the
 * cached tables when no network is connected. Otherwise it empties them and starts two worker
 * threads. The workers store raw XML replies in shared fields and post numbered messages to the
 * Handler, which parses them, starts one download thread per thumbnail or banner, and then either
 * moves on to the main screen or ends a caller's refresh. Parsed entries go into the lists held by
 * the ApplicationData object.
 */
package com.veltanor.scienceediting.journal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.veltanor.scienceediting.data.BannerInfo;
import com.veltanor.scienceediting.data.MagazineInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MainActivity extends Activity{
	/**
	 * Holds the concatenation of every distinct page reply; ListXmlParser scans this whole string,
	 * so items from all pages are parsed in one pass.
	 */
	String str_res ="";
	String str_banner;
	/**
	 * Next list page to request; GetJournalList resets it to 1, getMorePage sets it, and the list
	 * thread increments it after each request.
	 */
	int page;
	ApplicationData appData;
	String packagePath;
	/**
	 * Written by a worker thread just before it sends message 1, so the handler has the text to
	 * show.
	 */
	String strErrorMsg;
	Context context;
	
	public MainActivity(){ };
	/**
	 * Lets the fetch and parse code run against another screen's context; handler cases 4 and 5
	 * cast that context back to the caller's activity type.
	 */
	public MainActivity(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Worker threads post numbered messages here, and parsing and UI calls then run on the thread
	 * whose looper this handler was created with: 0, 4 and 5 parse the list, 2 parses banners, 3
	 * starts a fetch, 1 shows an error, 6 skips parsing.
	 */
	final Handler handle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 1:
			{
				Toast.makeText(context, strErrorMsg, Toast.LENGTH_SHORT).show();
			}
				break;
				
			case 0:
			{
				// The thumbnail threads are not awaited; after one second the main screen opens
				// whether or not the downloads have finished.
				ListXmlParser();
				
				for(int i=0; i<appData.mMagazinInfo.size(); i++)
				{
					Thread th = new Thread(new GetThumbnailThread(appData.mMagazinInfo.get(i).getThumbnailUrl(), appData.mMagazinInfo.get(i).getThumbName()));
					th.start();
				}
				
				Handler handler = new Handler();
				handler.postDelayed(new goMain(), 1000);
			}
				break;
				
			// Offline path: the lists were already filled from the database, so only the delayed
			// switch to the main screen remains.
			case 6:
			{
				Handler handler = new Handler();
				handler.postDelayed(new goMain(), 1000);
			}
				break;
				
			case 2:
			{
				// Cleared first so the list holds only the banners from this reply.
				appData.mBannerInfo.clear();
				
				BannerXmlParser();
				
				for(int i=0; i<appData.mBannerInfo.size(); i++)
				{
					// The list index becomes the file name, so banner 0 is saved as "0.png".
					Thread th = new Thread(new GetBannerThread(appData.mBannerInfo.get(i).getBanner(), Integer.toString(i)));
					th.start();
				}
			}
				break;
				
			case 3:
			{
				// Sent by getMorePage; message 0 on success means the finished fetch is handled
				// like the initial load.
				Thread th = new Thread(new GetJournalListThread(context, 0));
				th.start();
			}
				break;
				
			case 4:
			{
				ListXmlParser();
				
				for(int i=0; i<appData.mMagazinInfo.size(); i++)
				{
					Thread th = new Thread(new GetThumbnailThread(appData.mMagazinInfo.get(i).getThumbnailUrl(), appData.mMagazinInfo.get(i).getThumbName()));
					th.start();
				}
				
				// Message 4 requires the context to be a JournalMainActivity, otherwise the cast
				// throws ClassCastException.
				JournalMainActivity journal = (JournalMainActivity) context;
				journal.endRefresh();
			}
			break;
			
			case 5:
			{
				ListXmlParser();
				
				for(int i=0; i<appData.mMagazinInfo.size(); i++)
				{
					Thread th = new Thread(new GetThumbnailThread(appData.mMagazinInfo.get(i).getThumbnailUrl(), appData.mMagazinInfo.get(i).getThumbName()));
					th.start();
				}
				
				// Message 5 likewise requires a JournalMainListActivity context.
				JournalMainListActivity list = (JournalMainListActivity) context;
				list.endRefresh();
			}
			break;
			
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		context = this;
		appData = (ApplicationData) context.getApplicationContext();
		
		PackageManager pm = context.getPackageManager();
		try{
			
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			ApplicationInfo ai = pi.applicationInfo;
			// If the package lookup throws, the exception is ignored and the data path is not set
			// here.
			appData.setDataPath(ai.dataDir + "/jeehp/");
		}
		catch(Exception e){}
		
		GetJournalList(0);
	}
	
	/**
	 * Returns true when either the mobile or the Wi-Fi network reports connected; mobile is
	 * checked first, and Wi-Fi is queried only when mobile is not connected.
	 */
	public boolean checkNetworkState()
	{
		ConnectivityManager cm;
		
		// With no context set, the activity's own system service is used.
		if(context == null)
			cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		else
			cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		boolean wifiAvailable = false;
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (ni != null) {
			wifiAvailable = ni.isConnected(); 
		}
		
		if(!wifiAvailable)
		{
			ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			wifiAvailable = ni != null && ni.isConnected();
			
			if(wifiAvailable)
				return true;
		}
		
		return wifiAvailable;
	}
	
	/**
	 * msg is the handler code the list thread sends once every page has been fetched; 0 is used at
	 * startup.
	 */
	public void GetJournalList(int msg)
	{
		appData = (ApplicationData) context.getApplicationContext();
		appData.mMagazinInfo.clear();
		PackageManager pm = context.getPackageManager();
		try{
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			ApplicationInfo ai = pi.applicationInfo;
			packagePath = ai.dataDir;
		}
		catch(Exception e){}
		
		page = 1;
		
		// Offline: load the cached lists from the local database
		if(!checkNetworkState())
		{
			Cursor c;
			// Column 0 of magazine rows is not read, and an empty string fills the thirteenth
			// constructor argument; on an empty table getCount is 0, so the loop does not run.
			c = appData.m_db.query("magazinelist_tbl", null, null, null, null, null, null);
			c.moveToFirst();
			
			for(int i=0; i<c.getCount(); i++)
			{
				appData.mMagazinInfo.add(new MagazineInfo(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), 
						c.getString(6), c.getString(7), c.getInt(8), c.getString(9), c.getInt(10), c.getInt(11), c.getString(12), "", c.getInt(13), 
						c.getString(14), c.getString(15), c.getString(16), c.getString(17), c.getString(18), c.getInt(19)));

				c.moveToNext();
			}
			c.close();
			
			c = appData.m_db.query("bannerlist_tbl", null, null, null, null, null, null);
			c.moveToFirst();
			
			for(int i=0; i<c.getCount(); i++)
			{
				// Unlike the magazine read, banner rows pass column 0 as the banner index.
				appData.mBannerInfo.add(new BannerInfo(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));

				c.moveToNext();
			}
			c.close();
			
			handle.sendEmptyMessage(6);
			return;
		}
		
		// Online path: the cache is emptied before fetching, and the parsers reinsert rows as they
		// parse. If the fetch fails, the tables stay empty.
		String sql = "delete from magazinelist_tbl";
		appData.m_db.execSQL(sql);
		sql = "delete from bannerlist_tbl";
		appData.m_db.execSQL(sql);
		
		// The two threads run in parallel, so messages 2 and 0 can arrive in either order.
		new Thread(new GetBannerListThread()).start();
		new Thread(new GetJournalListThread(context, msg)).start();
	}
	
	public void InitViewSize()
	{
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Ratios against a 480 by 800 baseline; a 720 by 1280 display gives 1.5 and 1.6.
		float f = width / (float)480;
		float f1 = height / (float)800;
		
		
	}
	
	public class GetBannerListThread extends Thread
	{
		public void run()
		{
			try
			{
				HttpClient client = new DefaultHttpClient();
				// The host comes from the "journal.api" system property, falling back to the given
				// default.
				String url = "http://" + System.getProperty("journal.api", "journal-api.example") + "/workxml/get_bannerlist.php?appmst_code=APPMST_CODE_PLACEHOLDER"; 
						
				HttpGet get = new HttpGet(url);

				HttpResponse res = client.execute(get);
				HttpEntity resEntity = res.getEntity();
				
				if(resEntity != null)
				{
					str_banner = EntityUtils.toString(resEntity);
					
					Log.d("journal", str_banner);
				}
				
				handle.sendEmptyMessage(2);
			}
			catch (Exception e) 
			{
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	// Tag values are wrapped in CDATA sections, hence the offsets around each tag
	public void ListXmlParser()
	{
		// Field offsets add the tag length to the 9 characters of "<![CDATA[" and subtract the 3
		// of "]]>". For example, in "<appdtl_title><![CDATA[Vol 1]]></appdtl_title>" the start is
		// 0+23=23 and the end is 31-3=28, giving "Vol 1".
		String xml=str_res ;
		int start, end, count=0;
		start = xml.indexOf("<item>", count);
		
		if(start >= 0)
		{
			// Each field is searched only inside tmp, the current item's slice, so a tag from a
			// later item is never picked up.
			end = xml.indexOf("</item>")+7;
			String tmp = xml.substring( start , end );
			
			while( start > 0 )
			{
				MagazineInfo m = new MagazineInfo();
				String str;
				
				start = tmp.indexOf("<appdtl_title>")+23;
				end = tmp.indexOf("</appdtl_title>")-3;
				str = tmp.substring( start, end );
				m.setTitle(str);
				
				start = tmp.indexOf("<appmst_code>")+22;
				end = tmp.indexOf("</appmst_code>")-3;
				str = tmp.substring( start, end );
				m.setMasterCode(str);
				
				start = tmp.indexOf("<appdtl_code>")+22;
				end = tmp.indexOf("</appdtl_code>")-3;
				str = tmp.substring( start, end );
				m.setCode(str);
				
				start = tmp.indexOf("<appdtl_thumb>")+23;
				end = tmp.indexOf("</appdtl_thumb>")-3;
				str = tmp.substring( start, end );
				m.setThumbnailUrl(str);
				
				start = tmp.indexOf("<appdtl_thumbname>")+27;
				end = tmp.indexOf("</appdtl_thumbname>")-3;
				str = tmp.substring( start, end );
				m.setThumbName(str);
				
				start = tmp.indexOf("<appdtl_fileurl>")+25;
				end = tmp.indexOf("</appdtl_fileurl>")-3;
				str = tmp.substring( start, end );
				m.setPdfUrl(str);
				
				start = tmp.indexOf("<appdtl_filename>")+26;
				end = tmp.indexOf("</appdtl_filename>")-3;
				str = tmp.substring( start, end );
				m.setPdfName(str);
				
				start = tmp.indexOf("<appdtl_size>")+22;
				end = tmp.indexOf("</appdtl_size>")-3;
				str = tmp.substring( start, end );
				// Size, page count, download count and total count go through parseFloat or
				// parseInt, which throw NumberFormatException on non-numeric text; the exception
				// is not caught here.
				m.setPdfSize(Float.parseFloat(str));
				
				start = tmp.indexOf("<appdtl_version>")+25;
				end = tmp.indexOf("</appdtl_version>")-3;
				str = tmp.substring( start, end );
				m.setPdfVersion(str);
				
				start = tmp.indexOf("<appdtl_pagecnt>")+25;
				end = tmp.indexOf("</appdtl_pagecnt>")-3;
				str = tmp.substring( start, end );
				m.setPdfPageCount(Integer.parseInt(str));
				
				start = tmp.indexOf("<appdtl_downcnt>")+25;
				end = tmp.indexOf("</appdtl_downcnt>")-3;
				str = tmp.substring( start, end );
				m.setPdfDownCount(Integer.parseInt(str));
				
				start = tmp.indexOf("<appdtl_price>")+23;
				end = tmp.indexOf("</appdtl_price>")-3;
				str = tmp.substring( start, end );
				m.setPrice(str);
				
				start = tmp.indexOf("<productid>")+20;
				end = tmp.indexOf("</productid>")-3;
				str = tmp.substring( start, end );
				m.setPdfID(str);
				
				start = tmp.indexOf("<newyn>")+16;
				end = tmp.indexOf("</newyn>")-3;
				str = tmp.substring( start, end );
				
				// The badge is set only when newyn is exactly "new"; any other value gives 0.
				if(str.compareTo("new") == 0)
					m.setBadgeState(1);
				else
					m.setBadgeState(0);
				
				start = tmp.indexOf("<buyyn>")+16;
				end = tmp.indexOf("</buyyn>")-3;
				str = tmp.substring( start, end );
				m.setBuy(str);
				
				start = tmp.indexOf("<appdtl_website>")+25;
				end = tmp.indexOf("</appdtl_website>")-3;
				str = tmp.substring( start, end );
				m.setWebsiteUrl(str);
				
				start = tmp.indexOf("<appdtl_content>")+25;
				end = tmp.indexOf("</appdtl_content>")-3;
				str = tmp.substring( start, end );
				m.setPdfContent(str);
				
				start = tmp.indexOf("<regdate>")+18;
				end = tmp.indexOf("</regdate>")-3;
				str = tmp.substring( start, end );
				m.setRegDate(str);
				
				start = tmp.indexOf("<pyear>")+16;
				end = tmp.indexOf("</pyear>")-3;
				str = tmp.substring( start, end );
				m.setRegYear(str);
				
				start = tmp.indexOf("<totalcnt>")+19;
				end = tmp.indexOf("</totalcnt>")-3;
				str = tmp.substring( start, end );
				m.setTotalCount(Integer.parseInt(str));
				
				appData.mMagazinInfo.add(m);
				
				// Nineteen columns are inserted; the newyn column receives the numeric badge state
				// rather than the original text.
				String sql = "insert into magazinelist_tbl (appdtl_title, appmst_code, appdel_code, appdtl_thumb, appdtl_thumbname, appdtl_fileurl, appdtl_filename, appdtl_size," +
						" appdtl_version, appdtl_pagecnt, appdtl_downcnt, appdtl_price, newyn, buyyn, appdtl_website, appdtl_content, regdate, pyear, totalcnt)" +
						"values " +
						"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				
				appData.m_db.execSQL(sql, new Object[] {
						m.getTitle(), m.getMasterCode(), m.getCode(),
						m.getThumbnailUrl(), m.getThumbName(), m.getPdfUrl(),
						m.getPdfName(), m.getPdfSize(), m.getPdfVersion(),
						m.getPdfPageCount(), m.getPdfDownCount(), m.getPrice(),
						m.getBadgeState(), m.getBuy(), m.getWebsiteUrl(),
						m.getPdfContent(), m.getRegDate(), m.getRegYear(),
						m.getTotalCount() });
				
				// continues after this item's </item> in the whole reply
				count = xml.indexOf("</item>", count)+7;
				start = xml.indexOf("<item>", count);
				
				// Parsing ends when no further item opens after the current one.
				if(start < 0)
					break;
				
				end = xml.indexOf("</item>", start)+7;
				tmp = xml.substring( start, end );
			}
		}
	}
	
	public void BannerXmlParser()
	{
		// Uses the same CDATA offset scheme as ListXmlParser. banner_idx is parsed into the
		// object, but the insert stores only four fields.
		String xml=str_banner;
		int start, end, count=0;
		start = xml.indexOf("<item>", count);
		
		if(start >= 0)
		{
			end = xml.indexOf("</item>")+7;
			String tmp = xml.substring( start , end );
			
			while( start > 0 )
			{
				BannerInfo m = new BannerInfo();
				String str;
				
				start = tmp.indexOf("<banner_idx>")+21;
				end = tmp.indexOf("</banner_idx>")-3;
				str = tmp.substring( start, end );
				m.setIdx(Integer.parseInt(str));
				
				start = tmp.indexOf("<banner_vimg>")+22;
				end = tmp.indexOf("</banner_vimg>")-3;
				str = tmp.substring( start, end );
				m.setBanner(str);
				
				start = tmp.indexOf("<appmst_code>")+22;
				end = tmp.indexOf("</appmst_code>")-3;
				str = tmp.substring( start, end );
				m.setAppmstCode(str);
				
				start = tmp.indexOf("<banner_link>")+22;
				end = tmp.indexOf("</banner_link>")-3;
				str = tmp.substring( start, end );
				m.setLink(str);
				
				start = tmp.indexOf("<regdate>")+18;
				end = tmp.indexOf("</regdate>")-3;
				str = tmp.substring( start, end );
				m.setRegDate(str);
				
				appData.mBannerInfo.add(m);
				
				String sql = "insert into bannerlist_tbl (banner_vimg, appmst_code, banner_link, regdate)" +
						" values " +
						"(?, ?, ?, ?)";
				
				// Banner rows are written as each item is parsed, so the table matches the order
				// of the reply.
				appData.m_db.execSQL(sql, new Object[] { m.getBanner(), m.getAppmstCode(), m.getLink(), m.getRegDate() });
				
				// continues after this item's </item> in the whole reply
				count = xml.indexOf("</item>", count)+7;
				start = xml.indexOf("<item>", count);
				
				if(start < 0)
					break;
				
				end = xml.indexOf("</item>", start)+7;
				tmp = xml.substring( start, end );
			}
		}
	}
	
	/**
	 * Requests pages starting at the activity's page field, appends each new reply to str_res, and
	 * reports completion with the message code given at construction.
	 */
	public class GetJournalListThread extends Thread
	{
		Context context;
		int msg;
		
		public GetJournalListThread(){}
		
		public GetJournalListThread(Context context, int msg)
		{
			this.context = context;
			this.msg = msg;
		}
		
		public void run()
		{
			try 
			{
				if(!checkNetworkState())
				{
					handle.sendEmptyMessage(6);
					return;
				}
				
				// Fetch page after page until the server returns the same page again
				String str_last = "";
				while(true)
				{
					String dev = "tab";
					// The device identifier is sent with each request; "tab" is used when no
					// telephony service exists.
					TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					
					if(tm != null)
						dev = tm.getDeviceId();
					
					HttpClient client = new DefaultHttpClient();
					String url = "http://" + System.getProperty("journal.api", "journal-api.example") + "/workxml/get_magazinelist.php?appmst_code=APPMST_CODE_PLACEHOLDER&device_code=" + dev + "&nowpage=" + page; 
							
					HttpGet get = new HttpGet(url);
					
					HttpResponse res = client.execute(get);
					HttpEntity resEntity = res.getEntity();
					
					if(resEntity != null)
					{
						// The body is decoded explicitly as UTF-8, whatever charset the response
						// declares.
						String str_recv = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
						
						// For example, if pages 1 and 2 differ and page 3 repeats page 2, the loop
						// stops after three requests with pages 1 and 2 in str_res.
						if(str_recv.compareTo(str_last) != 0)
						{
							str_last = str_recv;
							str_res += str_recv;
							Log.d("journal", str_res);
						}
						
						else
						{
							handle.sendEmptyMessage(msg);
							return;
						}
					}
					
					// The page also advances when a response has no entity, so an empty reply does
					// not stop the loop.
					page++;
				}
			}
			catch (Exception e) 
			{
				// Any network or I/O failure ends the fetch and triggers the error toast through
				// message 1.
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The fetch continues from the given page rather than from 1, and its result is handled as
	 * message 0.
	 */
	public void getMorePage(int page)
	{
		this.page = page;
		handle.sendEmptyMessage(3);
	}
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before checking. The
	 * trailing separator stops "/data/thumb" from matching "/data/thumbnail/x".
	 */
	private boolean isInsideFolder(String folder, File file) throws IOException
	{
		String base = new File(folder).getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Downloads one thumbnail into the thumbnail folder under the data path, writing the same
	 * bytes to the named file and to a copy whose name ends in "2".
	 */
	public class GetThumbnailThread extends Thread {
		String url, fileName;

		public GetThumbnailThread() {
		}

		public GetThumbnailThread(String url, String fileName) {
			this.url = url;
			this.fileName = fileName;
		}

		public void run() {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				
				String filePath = appData.getDataPath() + "thumbnail/";
				// Both target names are checked because both files are written; if either resolves
				// outside the folder, nothing is downloaded.
				if (!isInsideFolder(filePath, new File(filePath + fileName))
						|| !isInsideFolder(filePath, new File(filePath + fileName + "2")))
					return;
				HttpResponse res = client.execute(get);

				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity resEntity = res.getEntity();

					if (resEntity != null) {
						// An existing thumbnail is kept and not downloaded again, though the
						// request has already been executed by this point.
						if (!new File(filePath + fileName).exists()) {
							// 폴더가 존재하지 않으면 폴더를 생성한다
	
							if (!new File(filePath).exists())
								new File(filePath).mkdirs();
	
							InputStream is = resEntity.getContent();
							File file = new File(filePath + fileName);
							File file2 = new File(filePath + fileName + "2");
							
	
							FileOutputStream fs = new FileOutputStream(file);
							FileOutputStream fs2 = new FileOutputStream(file2);
							// Data is copied in 10240-byte chunks; read returns -1 at end of
							// stream, and a count of 0 is also treated as the end.
							byte[] buffer = new byte[10240];
	
							while (true) {
								int bufferLen = is.read(buffer);
	
								if (bufferLen <= 0)
									break;
	
								fs.write(buffer, 0, bufferLen);
								fs2.write(buffer, 0, bufferLen);
							}
	
							fs.flush();
							fs.close();
							
							fs2.flush();
							fs2.close();
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Downloads one banner image into the banner folder under the data path, named by its list
	 * index plus ".png"; an existing file is kept.
	 */
	public class GetBannerThread extends Thread {
		String url, fileName;

		public GetBannerThread() {
		}

		public GetBannerThread(String url, String fileName) {
			this.url = url;
			this.fileName = fileName + ".png";
		}

		public void run() {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				
				String filePath = appData.getDataPath() + "banner/";
				// No status other than 200 writes a file, so a failed request leaves any earlier
				// banner in place.
				HttpResponse res = client.execute(get);

				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity resEntity = res.getEntity();

					if (resEntity != null) {
						if (!new File(filePath + fileName).exists()) {
							// 폴더가 존재하지 않으면 폴더를 생성한다
	
							if (!new File(filePath).exists())
								new File(filePath).mkdirs();
	
							InputStream is = resEntity.getContent();
							File file = new File(filePath + fileName);
	
							FileOutputStream fs = new FileOutputStream(file);
							byte[] buffer = new byte[10240];
	
							while (true) {
								int bufferLen = is.read(buffer);
	
								if (bufferLen <= 0)
									break;
	
								fs.write(buffer, 0, bufferLen);
							}
	
							fs.flush();
							fs.close();
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * finish() removes this loading screen, so pressing back from the main screen does not return
	 * here.
	 */
	private class goMain implements Runnable{
    	@Override
    	public void run() {
    		Intent i = new Intent(MainActivity.this, JournalMainActivity.class);
    		startActivity(i);
    		finish();
    	}
     }
}
