/*
 * Shows a magazine's table of contents as a list sorted by page and hands the chosen page back to
 * the calling activity. With no mobile or Wi-Fi connection, it loads the entries cached in the
 * SQLite table named from the intent's "code" extra. Otherwise a background thread downloads the
 * index XML, and the handler on the UI thread parses it, replaces the cached rows and refills the
 * shared appData.mMagazineIndex list before SetView builds the list. The bottom buttons finish
 * with result codes 2, 3 or 4, and InitViewSize rescales the header and footer from a 720x1280
 * design.
 */
package com.veltanor.scienceediting.journal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.scienceediting.adapter.IndexListAdapter;
import com.veltanor.scienceediting.adapter.IndexListItem;
import com.veltanor.scienceediting.adapter.IndexListParser;
import com.veltanor.scienceediting.data.MagazineIndex;
import com.veltanor.scienceediting.util.DBManager;

import java.io.IOException;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

public class PDFIndexActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
	/**
	 * code is the intent's "code" extra; it prefixes the cache table name and is sent as the
	 * appdtl_code request parameter. str_res holds the raw response body written by GetIndex.
	 */
	private String code, str_res;
	private List<IndexListItem> m_list;
	private IndexListAdapter m_adapter;
	private IndexListParser parser;
	private ProgressDialog dialog;
	private ApplicationData appData;
	private ListView mList;
	private String strErrorMsg;
	/**
	 * Set only by the Context constructor; checkNetworkState uses it instead of the activity's own
	 * system services when it is non-null.
	 */
	private Context context;

	public PDFIndexActivity() {}

	public PDFIndexActivity(Context context) {
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdfindex);
		appData = (ApplicationData) this.getApplicationContext();
		dialog = null;
		// The shared list is emptied first, so both the offline branch and IndexXmlParser build it
		// from scratch instead of appending to an earlier magazine's entries.
		appData.mMagazineIndex.clear();

		code = getIntent().getStringExtra("code");

		if(checkNetworkState() == false)
		{
			// The cursor's columns are read by position (int, text, text, int, int), so the
			// table's column order must match the MagazineIndex constructor's arguments.
			Cursor cursor = appData.m_db.query(code+"_magazineindex_tbl", null, null, null, null, null, null);
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				appData.mMagazineIndex.add( new MagazineIndex(cursor.getInt(0), cursor.getString(1),cursor.getString(2), cursor.getInt(3), cursor.getInt(4)));
				cursor.moveToNext();
			}
			cursor.close();
			this.SetView();
		}
		else
		{
			// GetIndex is used here only as a Runnable, so its run() executes on this new thread.
			Thread th = new Thread(new GetIndex(code) );
			th.start();

			// The dialog is assigned after the thread starts. This still works because the
			// handler's messages are processed on the UI thread, which cannot happen until
			// onCreate returns.
			dialog = new ProgressDialog(this);

			dialog.setMessage("loading");
			dialog.setCancelable(false);
			dialog.show();
		}

		Button Favorbtn = (Button)findViewById(R.id.IndexBottomFavoriteButton);
		Favorbtn.setOnClickListener(this);
		Button Histbtn = (Button)findViewById(R.id.IndexBottomHistoryButton);
		Histbtn.setOnClickListener(this);
		Button Indexbtn = (Button)findViewById(R.id.IndexBottomIndexButton);
		Indexbtn.setOnClickListener(this);
		Button Thumbbtn = (Button)findViewById(R.id.IndexBottomThumbnailButton);
		Thumbbtn.setOnClickListener(this);

		Button done = (Button)findViewById(R.id.IndexDoneButton);
		done.setOnClickListener(this);

		InitViewSize();
	}

	public void SetView()
	{
		// The parser is given appData and builds the adapter items from it. Parse exceptions are
		// only printed, so getList() is still called after a failure.
		parser = new IndexListParser();
		try {
			parser.parse(appData);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_list = parser.getList();

		Collections.sort(m_list, indexComp);

		m_adapter = new IndexListAdapter(this, R.layout.index_list_item, m_list);

		mList = (ListView)findViewById(R.id.IndexListView);
		mList.setAdapter(m_adapter);
		mList.setOnItemClickListener(this);
		// On the offline path the dialog is null; on the download path this dismisses the loading
		// dialog shown in onCreate.
		if(dialog != null){
			dialog.dismiss();
		}
	}

	/**
	 * Orders items by page number only, ascending. Collections.sort is stable, so entries on the
	 * same page keep the order the parser produced.
	 */
	private static final Comparator<IndexListItem> indexComp = new Comparator<IndexListItem>() {
		private final Collator collator = Collator.getInstance();
		public int compare(IndexListItem object1, IndexListItem object2) {

			int res;
		    if( object1.getPage() > object2.getPage() )
		    	res = 1;
		    else if( object1.getPage() < object2.getPage() )
		    	res = -1;
		    else
		    	res = 0;

	    	return res;
		}
	};

	/**
	 * Scales sizes and padding by the screen size divided by 720x1280 and rounds up with
	 * Math.ceil. For example, a 480x800 screen gives 0.667 and 0.625, so a 100 px height becomes
	 * ceil(62.5) = 63.
	 */
	public void InitViewSize()
    {
    	Display dp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	int nWidth = dp.getWidth();
    	int nHeight = dp.getHeight();
    	float fScaleWidth = nWidth/720.0f;
    	float fScaleHeight = nHeight/1280.0f;

    	// On the design resolution itself, every factor would be 1, so nothing is changed.
    	if(nWidth==720&&nHeight==1280)
    	{
    		return;
    	}

    	//타이틀
    	LinearLayout linear = (LinearLayout)findViewById(R.id.IndexTopLinear);
    	linear.getLayoutParams().height = (int)Math.ceil(linear.getLayoutParams().height*fScaleHeight);
    	int nL,nT,nR,nB;
    	// Left and right padding both start from the right padding, and top and bottom both start
    	// from the top padding, so the result is symmetric.
    	nL = nR = linear.getPaddingRight();
    	nT = nB = linear.getPaddingTop();
    	nT = (int)Math.ceil(nT*fScaleHeight);
    	nB = (int)Math.ceil(nB*fScaleHeight);
    	nL = (int)Math.ceil(nL*fScaleWidth);
    	nR = (int)Math.ceil(nR*fScaleWidth);
    	linear.setPadding(nL,nT,nR,nB);

    	TextView text = (TextView)findViewById(R.id.IndexTitleLeftBlank);
    	// Widths here are multiplied by the height ratio, not the width ratio.
    	text.getLayoutParams().width = (int)Math.ceil(text.getLayoutParams().width*fScaleHeight);

    	Button butt = (Button)findViewById(R.id.IndexDoneButton);
    	butt.getLayoutParams().width = (int)Math.ceil(butt.getLayoutParams().width*fScaleHeight);
    	butt.getLayoutParams().height = (int)Math.ceil(butt.getLayoutParams().height*fScaleHeight);

    	//하단 메뉴
		linear = (LinearLayout)findViewById(R.id.IndexBottomMenuLinear);
    	linear.getLayoutParams().height = (int)Math.ceil(linear.getLayoutParams().height*fScaleHeight);

    	butt = (Button)findViewById(R.id.IndexBottomFavoriteButton);
    	butt.getLayoutParams().width = (int)Math.ceil(butt.getLayoutParams().width*fScaleHeight);

    	butt = (Button)findViewById(R.id.IndexBottomHistoryButton);
    	butt.getLayoutParams().width = (int)Math.ceil(butt.getLayoutParams().width*fScaleHeight);

    	butt = (Button)findViewById(R.id.IndexBottomIndexButton);
    	butt.getLayoutParams().width = (int)Math.ceil(butt.getLayoutParams().width*fScaleHeight);

    	butt = (Button)findViewById(R.id.IndexBottomThumbnailButton);
    	butt.getLayoutParams().width = (int)Math.ceil(butt.getLayoutParams().width*fScaleHeight);


    }

	/**
	 * Returns true when either the mobile or the Wi-Fi network reports connected. Wi-Fi is queried
	 * only if mobile is not connected, and a null NetworkInfo counts as disconnected.
	 */
	public boolean checkNetworkState(){
		ConnectivityManager cm;
		if(context == null)
			cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		else
			cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobileConn = false;
		if(mobile != null){
			isMobileConn = mobile.isConnected();
		}

		if(!isMobileConn){
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			isMobileConn = wifi != null && wifi.isConnected();
		}

		return isMobileConn;
	}

	public class GetIndex extends Thread {
		String appCode;
		public GetIndex() {
		}
		public GetIndex(String appCode) {
			this.appCode = appCode;
		}
		public void run()
		{
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// The host comes from the "journal.server" system property, with a fallback
				// default, and appCode is appended to the query string as it is.
				String url = "http://" + System.getProperty("journal.server", "journal-server.example") + "/workxml/get_magazineindex.php?appdtl_code="+appCode;
				HttpGet httpGet = new HttpGet( url );

				HttpResponse httpResponse =  httpclient.execute( httpGet );
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					// Decodes the body as UTF-8. If the entity is null, str_res keeps its previous
					// value and message 0 is still sent.
					str_res= new String(EntityUtils.toByteArray(httpEntity), "UTF-8");
					Log.d("journal", str_res);

				}

				handle.sendEmptyMessage(0);
			} catch (Exception e) {
				// Any failure, including network or execute errors, leaves str_res untouched and
				// reports through message 1 with a user-facing text.
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses str_res by string search rather than an XML parser. Every field must be wrapped as
	 * <tag><![CDATA[value]]></tag>.
	 */
	public void IndexXmlParser()
	{
		String xmlResponce = str_res;
		int nStart;
		int nEnd;
		String values;

		int nOldIndexPage = 0;
		int nStartPos = 0;

		//기존 index 제거
		DBManager dbManager = new DBManager(this);
		// The old rows are deleted through a separate DBManager connection, which is closed before
		// the inserts below go through appData.m_db.
		SQLiteDatabase db = dbManager.getWritableDatabase();	
		
		String SQL = "delete from " + code + "_magazineindex_tbl";
		db.execSQL(SQL);
		db.close();

		nStart = xmlResponce.indexOf("<item>",nStartPos );
		String str = null;
		if ( nStart < 0){
			// If the reply has no <item>, the cache table has just been emptied and mMagazineIndex
			// stays empty.
			return ;
		}
		// The 7 is the length of "</item>", so str covers the item from its opening to its closing
		// tag.
		nEnd = xmlResponce.indexOf("</item>", nStart) + 7;
		str = xmlResponce.substring(nStart,nEnd);

		MagazineIndex idx = null;

		// The loop condition requires that the first <item> is not at offset 0 of the reply.
		while (nStart > 0)
		{
			idx = new MagazineIndex();

			// 태그 뒤의 <![CDATA[ (9자)와 ]]> (3자)를 제외한 값만 잘라냄
			nStart = str.indexOf("<indexinfo_idx>") + 15 + 9;
			nEnd   = str.indexOf("</indexinfo_idx>") - 3;
			values = str.substring(nStart, nEnd);
			idx.setIdx(Integer.parseInt(values));

			nStart = str.indexOf("<indexinfo_title>") + 17 + 9;
			nEnd   = str.indexOf("</indexinfo_title>") - 3;
			values = str.substring(nStart, nEnd);
			idx.setTitle(values);

			nStart = str.indexOf("<indexinfo_content>") + 19 + 9;
			nEnd   = str.indexOf("</indexinfo_content>") - 3;
			values = str.substring(nStart, nEnd);
			idx.setContent(values);

			// For example, in "<pagenum><![CDATA[12]]></pagenum>" the start skips the 9-character
			// tag plus 9 for "<![CDATA[", and the end backs off 3 for "]]>", leaving "12".
			nStart = str.indexOf("<pagenum>") + 9 + 9;
			nEnd   = str.indexOf("</pagenum>") - 3;
			values = str.substring(nStart, nEnd);
			idx.setPage(Integer.parseInt(values));

			nStart = str.indexOf("<ordernum>") + 10 + 9;
			nEnd   = str.indexOf("</ordernum>") - 3;
			values = str.substring(nStart, nEnd);
			idx.setOrder(Integer.parseInt(values));

			// Only the first of consecutive items with the same page is kept. Because
			// nOldIndexPage starts at 0, a leading item on page 0 is also dropped.
			if( nOldIndexPage != idx.getPage() )
			{
				appData.mMagazineIndex.add(idx);
				// Values are bound as parameters, with page and order passed as strings. The table
				// name is concatenated, and the server's idx is not stored.
				appData.m_db.execSQL("insert into "+code+"_magazineindex_tbl (indexinfo_title, indexinfo_content, pagenum, ordernum) values (?, ?, ?, ?)",
						new Object[] { idx.getTitle(), idx.getContent(), String.valueOf(idx.getPage()), String.valueOf(idx.getOrder()) });
			}

			nOldIndexPage = idx.getPage();
			// continues after this item's </item> in the whole reply
			nStartPos  = xmlResponce.indexOf("</item>", nStartPos) + 7;
			nStart = xmlResponce.indexOf("<item>",nStartPos );
			if ( nStart < 0) break;
			nEnd = xmlResponce.indexOf("</item>", nStart) + 7;
			str = xmlResponce.substring(nStart,nEnd);
		}

	}

	/**
	 * Message 0 means the download finished: the cache and shared list are rebuilt, and then
	 * SetView shows the list and closes the dialog. Message 1 shows the error and closes the
	 * dialog without building a list.
	 */
	final Handler handle = new Handler(){

		public void handleMessage(Message msg){
			switch(msg.what)
			{
				case 0:
					IndexXmlParser();
					SetView();
					break;
				case 1:
					Toast.makeText(PDFIndexActivity.this, strErrorMsg, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					break;
			}
		}
	};


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		// m_list is the same sorted list the adapter shows, so position maps directly to the
		// tapped entry.
		IndexListItem indexItem = m_list.get(position);
		Bundle bundle = new Bundle();
		Intent intent = new Intent();

		bundle.putInt("page", indexItem.getPage());
		intent.putExtras(bundle);
		// The caller receives RESULT_OK with the target page under the "page" key.
		setResult(RESULT_OK, intent);
		finish();

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Finishes without setting a result. The index bottom button is registered but has no case
		// here, so tapping it does nothing.
		case R.id.IndexDoneButton:
			finish();
			break;

		case R.id.IndexBottomFavoriteButton:
			{
			Intent intent = new Intent();
			// Codes 2, 3 and 4 tell the caller which bottom menu screen was requested. The intent
			// carries no data.
			setResult(2, intent);
			finish();
			}
			break;
		case R.id.IndexBottomHistoryButton:
			{
			Intent intent = new Intent();
			setResult(3, intent);
			finish();
			}
			break;
		case R.id.IndexBottomThumbnailButton:
			{
			Intent intent = new Intent();
			setResult(4, intent);
			finish();
			}
			break;
		}

	}

}
