/*
 * Shows one magazine's details, chosen by the "index" extra from the shared list in
 * ApplicationData, and downloads its PDF into the app's data path on a worker thread. Button
 * handlers and the worker share down_button_state (0 idle, 1 downloading, 2 paused, 3 done) and
 * the volatile suspendFlag (0 run, 1 pause, 2 cancel). The worker polls that flag between 1 KB
 * reads. The worker reports progress, completion or failure through the Handler. Completion starts
 * the main or list screen picked by "type", then the PDF viewer on the "path" extra. Layout sizes
 * are scaled once in onCreate against a 720x1280 design size.
 */
package com.veltanor.scienceediting.journal;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.scienceediting.journal.pdfviewer.MuPDFActivity;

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

public class DownloadDetailActivity extends Activity implements View.OnClickListener{

	private int down_button_state = 0;
	
	private Button download;
	private Button done;
	private ProgressBar downState;
	private TextView state;
	private TextView editionMark;
	private TextView regDate;
	private TextView price;
	private TextView contents;
	private ImageView cover;
 	private String pdfUrl;
	private String pdfFileName;
	private String code;
    /**
     * Bytes written so far and the expected total. The worker writes both, and the Handler reads
     * them on the UI thread when drawing progress.
     */
    private int now = 0;
	private ApplicationData appData;
    private int total;
    private volatile int suspendFlag = 0;
    private Thread th;
    private int prev_per;
    private int type;
    /**
     * Path the viewer opens once the download completes, taken from the intent. It is not rebuilt
     * from the data path and file name the worker writes to.
     */
    private String path;
    
    private int index;
    
    private String strEditionMark;
    private String strRegDate;
	
    /**
     * Created on the UI thread, so the worker posts here to touch views. what 0 means progress,
     * what 1 means the download finished, what 2 that it failed.
     */
    final Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				downState.setMax(total);
				downState.setProgress(now);
				break;
			case 1:
				// The main or list screen is started first so the viewer opens on top of it. type
				// is then set to 0 so the overridden finish() does not start that screen a second
				// time.
				if(type == 1) {
					Intent i = new Intent(DownloadDetailActivity.this, JournalMainActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent(DownloadDetailActivity.this, JournalMainListActivity.class);
					startActivity(i);
				}
				
				Intent i = new Intent(DownloadDetailActivity.this, MuPDFActivity.class);
				Uri uri = Uri.parse(path);
				i.setAction(Intent.ACTION_VIEW);
				i.setData(uri);
				i.putExtra("code", code);
				startActivity(i);
				type = 0;
				finish();
				break;
			case 2:
				// Back to the start, as a cancel leaves it, so the download can be tried again.
				Toast.makeText(DownloadDetailActivity.this, "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
				down_button_state = 0;
				downState.setVisibility(View.GONE);
				downState.setProgress(0);
				download.setBackgroundResource(R.drawable.b_download);
				state.setVisibility(View.GONE);
				break;
			}
		};
	};
	
    /**
     * Worker that streams url into the data path under fileName. A cancel returns with no Handler
     * message. Only a normal end of stream sends message 1, and only a thrown exception sends
     * message 2.
     */
    public class DownloadPdf extends Thread 
    {
		String url;
		String fileName;
		File file;	// the file being written, once it is opened
		public DownloadPdf(){};
		public DownloadPdf(String _url, String _file) {
			url = _url;
			fileName = _file;
		} 
		public void run()
		{
			try
			{
 				HttpClient client = new DefaultHttpClient();
 				HttpGet get = new HttpGet(url);
 						
 				String filePath = appData.getDataPath();
 				
 				// Rejects a null name or one whose canonical path leaves the data folder, such as
 				// "../x.pdf". It returns with no message, so the screen stays in its downloading
 				// state.
 				if(!isInsideFolder(filePath, fileName)) {
 					return;
 				}
				
 				HttpResponse res = client.execute(get);
	
 				// A status other than 200, or a null entity below, ends the thread with no message
 				// to the Handler.
 				if(res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
 						
					HttpEntity resEntity = res.getEntity();
						 
					// A file already there, such as one a failed download left, is written over.
					if(resEntity != null) 
					{
						// mkdirs also creates any missing parent folders.
						if(!(new File(filePath).exists())) {
							new File(filePath).mkdirs();
						}

						InputStream is = resEntity.getContent();
						
						// getContentLength returns a long; the cast to int becomes the progress
						// bar maximum in message 0.
						total = (int) resEntity.getContentLength();
						now = 0;
						file = new File(filePath + fileName);
						FileOutputStream fs = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int bufferLen = 0;
						
						// Each pass checks suspendFlag first. A read of 0 or fewer bytes means end
						// of stream, which ends the loop and counts as complete.
						while(true) {
							if(suspendFlag == 0) {
								bufferLen = is.read(buffer);
								if(bufferLen > 0) {
									fs.write(buffer, 0, bufferLen);
									now+=bufferLen;
									// One message per chunk, so a 1,048,576-byte file at 1,024
									// bytes per read posts 1,024 progress updates.
									handle.sendEmptyMessage(0);
								} else {
									break;
								}
							} else if(suspendFlag == 1) {
								// paused: wait until resumed or cancelled
							} else if(suspendFlag == 2) {
								fs.flush();
	 							fs.close();
	 							(new File(filePath + fileName)).delete();
	 							// Reset to 0 so a later start does not see the old cancel and stop
	 							// at once. No message is sent, so no screen is started.
	 							suspendFlag = 0;
	 							return;
							}
						}
							 
						fs.flush();
						fs.close();
						// Set before message 1, so a Done press after completion simply finishes.
						down_button_state = 3;
						
						handle.sendEmptyMessage(1);
					}  
				}
			} catch(Exception e) {	
				// A network or file error deletes the partial file and puts the screen back to
				// its start through message 2.
				e.printStackTrace();
				// file is still null if the failure came before the output file was created, such
				// as a failed request.
				if(file != null)
					file.delete();
				handle.sendEmptyMessage(2);
			}
		}
	}
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_detail);
		
		appData = (ApplicationData)this.getApplicationContext();
		
		code = getIntent().getStringExtra("app code");
		
		// The caller must pass a valid position in mMagazinInfo. With the default of -1, each
		// get(index) below throws.
		index = getIntent().getIntExtra("index", -1);
		path = getIntent().getStringExtra("path");
		// 1, the default, returns to the main screen. 2 returns to the list screen. On completion,
		// any value other than 1 starts the list screen.
		type = getIntent().getIntExtra("type", 1);

		download = (Button)findViewById(R.id.DownloadDetailStartButton);
		done = (Button)findViewById(R.id.DownloadDetailDoneButton);
		
		download.setOnClickListener(this);
		done.setOnClickListener(this);
		
		// Splits the registration date text into an edition mark and a date before the views that
		// show them are found.
		setEditionMark(appData.mMagazinInfo.get(index).getRegDate());
		
		editionMark = (TextView)findViewById(R.id.DownloadDetailEditionMarkTextView);
		editionMark.setText(strEditionMark);
		
		regDate = (TextView)findViewById(R.id.DownloadDetailRegDateTextView);
		regDate.setText(strRegDate);
		
		price = (TextView)findViewById(R.id.DownloadDetailPriceTextView);	
		price.setText(appData.mMagazinInfo.get(index).getPrice());
		
		cover = (ImageView)findViewById(R.id.DownloadDetailCoverImageView);
		cover.setVisibility(View.VISIBLE);
		
		downState = (ProgressBar)findViewById(R.id.DownloadDetailDownStateProgressBar);
		// INVISIBLE keeps the bar's space in the layout until a download starts.
		downState.setVisibility(View.INVISIBLE);
		
		contents = (TextView)findViewById(R.id.DownloadDetailContentTextView);
		// The content is treated as HTML and rendered with its markup.
		contents.setText(Html.fromHtml(appData.mMagazinInfo.get(index).getPdfContent()));
		
		pdfUrl = appData.mMagazinInfo.get(index).getPdfUrl();
		pdfFileName = appData.mMagazinInfo.get(index).getPdfName();
		
		state = (TextView)findViewById(R.id.DownStateTextView);
		
		InitViewSize();
		
		setCoverImage(appData.mMagazinInfo.get(index).getThumbName());
	}
	
	/**
	 * Scales layout sizes and paddings from a 720x1280 design to the real display. Heights and
	 * vertical paddings use heightScale and horizontal paddings use widthScale. The done button,
	 * left panel, progress bar and download button also scale their widths by heightScale, so each
	 * keeps its width-to-height ratio. On 1080x1920 both scales are 1.5, and a 100 px height
	 * becomes 150. A 720x1280 screen skips all of it.
	 */
	public void InitViewSize() {
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		final int screenWidth = display.getWidth();
		final int screenHeight = display.getHeight();
		
		final float widthScale = (float)screenWidth/720;
		final float heightScale = (float)screenHeight/1280;
		
		int top = 0;
		int side = 0;
		
		if(screenWidth != 720 || screenHeight != 1280) {
			
			LinearLayout topLinear = (LinearLayout)findViewById(R.id.DownloadDetailTopLinear);
			
			// Math.ceil rounds up, so a 101 px height at scale 0.75 (75.75) becomes 76.
			topLinear.getLayoutParams().height = (int)Math.ceil(topLinear.getLayoutParams().height * heightScale);
			// Only the right padding is read and then used for both sides, so any different left
			// padding in the layout is replaced.
			top = topLinear.getPaddingTop();
			side = topLinear.getPaddingRight();
			
			top = (int)Math.ceil(top * heightScale);
			side = (int)Math.ceil(side * widthScale);
			
			topLinear.setPadding(side, top, side, top);
			
			done.getLayoutParams().height = (int)Math.ceil((done.getLayoutParams().height * heightScale));
			done.getLayoutParams().width = (int)Math.ceil(done.getLayoutParams().width * heightScale);
			
			LinearLayout mainLinear = (LinearLayout)findViewById(R.id.DownloadDetailMainLinear);
			
			mainLinear.getLayoutParams().height = (int)Math.ceil(mainLinear.getLayoutParams().height * heightScale);
			top = mainLinear.getPaddingTop();
			side = mainLinear.getPaddingRight();
			
			top = (int)Math.ceil(top * heightScale);
			side = (int)Math.ceil(side * widthScale);
			
			mainLinear.setPadding(side, top, side, top);	
			
			LinearLayout mainLeftLinear = (LinearLayout)findViewById(R.id.DownloadDetailMainLeftLinear);
			
			mainLeftLinear.getLayoutParams().width = (int)Math.ceil(mainLeftLinear.getLayoutParams().width * heightScale);
			top = mainLeftLinear.getPaddingTop();
			side = mainLeftLinear.getPaddingRight();
			
			top = (int)Math.ceil(top * heightScale);
			side = (int)Math.ceil(side * widthScale);
			
			mainLeftLinear.setPadding(side, top, side, top);	
			
			LinearLayout mainRightLinear = (LinearLayout)findViewById(R.id.DownloadDetailMainRightLinear);
			
			// This panel keeps its layout size; only its paddings are scaled.
			top = mainRightLinear.getPaddingTop();
			side = mainRightLinear.getPaddingRight();
			
			top = (int)Math.ceil(top * heightScale);
			side = (int)Math.ceil(side * widthScale);
			
			mainRightLinear.setPadding(side, top, side, top);	
			
			downState.getLayoutParams().width = (int)Math.ceil(downState.getLayoutParams().width * heightScale);
			downState.getLayoutParams().height = (int)Math.ceil(downState.getLayoutParams().height * heightScale);
			
			download.getLayoutParams().width = (int)Math.ceil(download.getLayoutParams().width * heightScale);
			download.getLayoutParams().height = (int)Math.ceil(download.getLayoutParams().height * heightScale);
		}
	}
	
	/**
	 * Splits at the first two commas. "A, B, C" gives mark "A, B" and date " C", untrimmed. "A,B"
	 * has no second comma and gives mark "A," and date "B", trimmed. With no comma at all, end is
	 * 0, so the mark is empty and the whole trimmed text becomes the date. A null argument throws.
	 */
	private void setEditionMark(String strMark) {
		int end = strMark.indexOf(",")+1;
		strEditionMark = strMark.substring(0, end);
		String tmp = strMark.substring(end);
		end = tmp.indexOf(",");
		
		if(end != -1) {
			strEditionMark += tmp.substring(0, end);
			strRegDate = tmp.substring(end+1);
		} else {
			strRegDate = tmp.trim();
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links. Folder "/data/app/" with name "../x"
	 * resolves outside the base and returns false. The separator added to base stops a sibling
	 * passing: "/data/app" plus "2/x" gives "/data/app2/x", which fails the "/data/app/" prefix.
	 * An empty name resolves to base itself and also fails. A null folder counts as empty, which
	 * is the working directory.
	 */
	private static boolean isInsideFolder(String folder, String name) throws IOException {
		if(name == null) {
			return false;
		}
		String base = new File(folder == null ? "" : folder).getCanonicalPath();
		String target = new File((folder == null ? "" : folder) + name).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	/**
	 * 0 gives "Free"; any other value gives its decimal digits, such as 3000 giving "3000".
	 */
	private String transPrice(int price) {
		String strPrice = "Free";
		if(price != 0) {
			strPrice = Integer.toString(price);
		}
		
		return strPrice;
	}
	
	private void setCoverImage(String fileName) {
		String coverPath = appData.getDataPath() + "thumbnail/" + fileName;

	    // Reads the thumbnail file name with "2" appended. BitmapFactory returns null for a
	    // missing or unreadable file, which leaves the cover empty.
	    Bitmap bitmap = BitmapFactory.decodeFile(coverPath+"2");
	    cover.setImageBitmap(bitmap);
		
	}
	
	/**
	 * The start button moves through the states. 0 starts the worker. 1 pauses it and asks to
	 * pause, cancel or continue. 2 resumes. The Done button closes in state 0 or 3, asks the same
	 * question in state 1 (where "Yes" also leaves), and resumes in state 2.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.DownloadDetailStartButton:
			// The network is checked on every start-button press, so pause and resume presses are
			// blocked while offline too.
			if(checkNetworkState() == false) {
				new AlertDialog.Builder(this).setTitle("").setMessage("Network is not available.").setPositiveButton("Close", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			} else {
				if(down_button_state == 0) {
					
					// The worker is run through a separate Thread wrapper, and th keeps that
					// wrapper.
					th = new Thread(new DownloadPdf(pdfUrl, pdfFileName));
					th.start();
					
					downState.setVisibility(View.VISIBLE);
					download.setBackgroundResource(R.drawable.b_cancel);
					
					down_button_state = 1;
					state.setVisibility(View.VISIBLE);
					state.setText("Installing");
					
				} else {
					
					if(down_button_state == 1) {
						// Set to 1 before the dialog, so the worker stops reading while the user
						// decides. "No" puts it back to 0, and "Pause" leaves it at 1.
						suspendFlag = 1;
						state.setText("Waiting");
						
						new AlertDialog.Builder(this).setTitle("Cancel Download").setMessage("Are you sure you want to cancel this download?").setNegativeButton("Pause", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								download.setBackgroundResource(R.drawable.b_resume);
								down_button_state = 2;
								state.setText("Downloaded Paused");
							}
						}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The worker sees 2 on its next pass, deletes the partial file and
								// resets the flag itself. The screen only resets its views here.
								suspendFlag = 2;
								down_button_state = 0;
								downState.setVisibility(View.GONE);
								downState.setProgress(0);
								download.setBackgroundResource(R.drawable.b_download);
								state.setVisibility(View.GONE);
							}
						}).setNeutralButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								state.setText("Installing");
								suspendFlag = 0;
							}
						}).show();
						
					} else {
						// State 2 (paused): clearing the flag lets the waiting worker read again.
						suspendFlag = 0;
						download.setBackgroundResource(R.drawable.b_cancel);
						state.setText("Installing");
					}
				}
			}
			break;
		case R.id.DownloadDetailDoneButton:
			if(down_button_state == 0 || down_button_state == 3) {
				finish();
			}
			
			if(down_button_state == 1) {
				suspendFlag = 1;
				state.setText("Waiting");
				
				new AlertDialog.Builder(this).setTitle("Cancel Download").setMessage("Are you sure you want to cancel this download?").setNegativeButton("Pause", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download.setBackgroundResource(R.drawable.b_resume);
						down_button_state = 2;
						state.setText("Downloaded Paused");
					}
				}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						suspendFlag = 2;
						
						// The file is deleted here as well as by the worker once it sees 2. The
						// containment check keeps this delete inside the data folder.
						try {
							if(isInsideFolder(appData.getDataPath(), pdfFileName)) {
								String filePath = appData.getDataPath() + pdfFileName;
								File downFile = new File(filePath);
								downFile.delete();
							}
						} catch(IOException e) {
							e.printStackTrace();
						}
						
						state.setVisibility(View.GONE);
						finish();
					}
				}).setNeutralButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						suspendFlag = 0;
						state.setText("Installing");
					}
				}).show();
			} 
			
			// Done while paused resumes the download instead of leaving.
			if(down_button_state == 2) {
				suspendFlag = 0;
				download.setBackgroundResource(R.drawable.b_cancel);
				state.setText("Installing");
			}
			break;
		}
	}
	
	/**
	 * Every exit through finish(), including Done and the cancel dialog, first starts the main
	 * screen (type 1) or the list screen (type 2). Message 1 sets type to 0 to skip this step.
	 */
	public void finish() {
		if(type == 1) {
			Intent i = new Intent(DownloadDetailActivity.this, JournalMainActivity.class);
			startActivity(i);
		} else if(type == 2) {
			Intent i = new Intent(DownloadDetailActivity.this, JournalMainListActivity.class);
			startActivity(i);
		} 
		
		super.finish();
	}
	
	/**
	 * Leaving the screen cancels a running download: the worker deletes the partial file and
	 * starts no screen.
	 */
	@Override
	protected void onDestroy() {
		suspendFlag = 2;
		super.onDestroy();
	}
	
	/**
	 * Mobile is tried first, then Wi-Fi. The result is true if either is connected, and a network
	 * type the device lacks (null info) counts as not connected.
	 */
	public boolean checkNetworkState() {
		ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean netState = false;
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	if(ni != null) {
    		netState = ni.isConnected();
    	}
    	if(netState == false) {
    		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    		netState = ni != null && ni.isConnected();
    	} 
    	
    	return netState;
	}
}
