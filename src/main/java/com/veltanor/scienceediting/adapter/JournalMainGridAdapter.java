/*
 * Binds each JournalMainGridList entry to a grid cell. The cell shows the entry's subject, a badge
 * and a downsampled thumbnail read from the app data path. Whether the entry's PDF file exists
 * decides between a download icon and, in delete mode, a delete icon. Cell sizes are scaled from a
 * 720x1280 base to the current screen. Tapping a delete icon stores the tapped entry and its icons
 * in shared fields, and a confirmation dialog then removes the PDF, the entry's code directory and
 * its two database tables and drops the entry from the list.
 */
package com.veltanor.scienceediting.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanor.scienceediting.journal.ApplicationData;
import com.veltanor.scienceediting.journal.JournalEditActivity;
import com.veltanor.scienceediting.journal.R;
import com.veltanor.scienceediting.util.DBManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * JournalMainGridAdapter.java
 * 
 * 메인 그리드 어댑터, 그리드를 구성한다
 * 
 *
 ******************************************************************************/
public class JournalMainGridAdapter extends BaseAdapter implements View.OnClickListener{

	private Context context; //문맥
	private List<JournalMainGridList> m_gridList; //그리드 리스트
	private int m_resource; //리소스
	/**
	 * Entry chosen by the last delete tap; only onClick assigns it, and the dialog and deleteAll
	 * read it later.
	 */
	JournalMainGridList journalGrid;				//삭제정보에 사용됨
	
	int deletePosition;			//삭제할 pdf의 위치
	boolean deleteFlag = false;				//삭제버튼 보이기/ 안보이기 플래그, 삭제기능을 활성화하면 true
	/**
	 * Like download below, rebound to the current cell's icon on every getView and to the tapped
	 * row's icon in onClick; the dialog and deleteAll act on whatever it holds at that moment.
	 */
	ImageView delete;							//삭제버튼
	ImageView badge;							//뱃지 이미지뷰
	ImageView thumbnail;						//썸네일이미지뷰
	ImageView download;							//다운로드 이미지뷰
	SQLiteDatabase db;							//삭제동작에 사용됨
	TextView subject;							//제목
	JournalEditActivity edit;
	/**
	 * Set in onClick to the PDF path of the tapped entry; getView declares its own local path and
	 * leaves this field alone.
	 */
	String path;							//pdf 파일 경로
	/**
	 * Item containers indexed by position, filled by getView and hidden all at once by deleteAll.
	 */
	ArrayList<LinearLayout> ll = new ArrayList<LinearLayout>();
	ApplicationData appData;
	
	public JournalMainGridAdapter(){
	
		
	}
	/**
	 * flag turns delete mode on, and edit is the activity refreshed after a deletion. The
	 * application context must be an ApplicationData, or the cast throws ClassCastException.
	 */
	public JournalMainGridAdapter(Context con, int rid, List<JournalMainGridList>list, boolean flag, JournalEditActivity edit){
		context = con;
		m_gridList = list;
		m_resource = rid;

		deleteFlag = flag;
		
		ll = new ArrayList<LinearLayout>();
		
		this.edit = edit;
		this.appData = (ApplicationData)con.getApplicationContext();
		
	}
	@Override
	public int getCount() {
		return m_gridList.size();
	}

	@Override
	public Object getItem(int pos) {
		return m_gridList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every item reports id 0.
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		   View view = convertView;
		   
		   // Inflates only when nothing is recycled; a recycled view still carries the previous
		   // entry's visibility settings and any sizes initSize already scaled.
		   if(convertView == null){
			   
			
			   LayoutInflater inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			   view = inflator.inflate(R.layout.main_grid_item, parent, false);
			 
		   }
		   JournalMainGridList journalGrid = (JournalMainGridList)getItem(position);
	
		   
		   
			/*==================초기화==================*/
			
		   	badge = (ImageView)view.findViewById(R.id.GridBadgeImageView);
			thumbnail = (ImageView)view.findViewById(R.id.GridThumnailImageView);
			subject = (TextView)view.findViewById(R.id.GridSubjectTextView);
			delete = (ImageView)view.findViewById(R.id.MainGridDeleteImageView);
		
			
			subject.setText(journalGrid.getSubject());
			// Adds the container only when position equals the list size, so index i holds the
			// container first bound for position i, and a position bound ahead of that order is
			// not recorded.
			if(ll.size() == position)
				ll.add((LinearLayout)view.findViewById(R.id.GridItemLinear));
			
			
			// Runs before the thumbnail decode below, which divides by the thumbnail's layout
			// size.
			initSize(view);
			
			view.setTag(position);
			
			
			// States 1, 2 and 3 load a drawable looked up by name, and 0 hides the badge; any
			// other value leaves the badge as the recycled view had it.
			if(journalGrid.getBadgeState() == 0)
			{
				badge.setVisibility(View.GONE);
			}
			else if(journalGrid.getBadgeState() == 1) //new
			{
				badge.setVisibility(View.VISIBLE);
				int ImageId = context.getResources().getIdentifier("b_new", "drawable", context.getPackageName());
				Bitmap image = BitmapFactory.decodeResource(context.getResources(), ImageId);
				badge.setImageBitmap(image);
			}
			else if(journalGrid.getBadgeState() == 2) //update
			{
				badge.setVisibility(View.VISIBLE);
				int ImageId = context.getResources().getIdentifier("update", "drawable", context.getPackageName());
				Bitmap image = BitmapFactory.decodeResource(context.getResources(), ImageId);
				badge.setImageBitmap(image);
			}
			else if(journalGrid.getBadgeState() == 3) //event
			{
				badge.setVisibility(View.VISIBLE);
				int ImageId = context.getResources().getIdentifier("event", "drawable", context.getPackageName());
				Bitmap image = BitmapFactory.decodeResource(context.getResources(), ImageId);
				badge.setImageBitmap(image);
			}
			
			String path = appData.getDataPath()+"thumbnail/";
			String filename = journalGrid.getThumnail();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// This first decode only fills outWidth and outHeight; no pixels are loaded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path+filename, options);
			
			//원본 사이즈에서 이미지 뷰 사이즈에 맞게 리사이징한다
			float widthRatio = options.outWidth / thumbnail.getLayoutParams().width;
			// Both divisions are integer divisions done before the float conversion. For example,
			// a 600x800 file in a 200x250 view gives 3 and 3, so ratio 3 picks inSampleSize 2.
			float heightRatio = options.outHeight / thumbnail.getLayoutParams().height;
			
			float ratio;
			if(widthRatio > heightRatio)
				ratio = widthRatio;
			else
				ratio = heightRatio;
			
			// The larger of the two ratios picks the step, so the image is shrunk enough for its
			// tighter dimension.
			if(ratio >= 8)
				options.inSampleSize = 8;
			else if(ratio >= 6)
				options.inSampleSize = 6;
			else if(ratio >= 4)
				options.inSampleSize = 4;
			else if(ratio >= 2)
				options.inSampleSize = 2;
			else
				options.inSampleSize = 1;
			options.inJustDecodeBounds = false;

			Bitmap thumb = BitmapFactory.decodeFile(path+filename, options);
			
			
			thumbnail.setImageBitmap(thumb);
			
			
			download = (ImageView)view.findViewById(R.id.GridDownloadImageView);
			// The tag carries the position to onClick, which parses it back with Integer.parseInt.
			delete.setTag(position);
			delete.setOnClickListener(this);
			String dataPath2 = appData.getDataPath() + journalGrid.getPdfName();
			File files = new File(dataPath2);
			// A recycled view may have been hidden for a missing downloaded item.
			view.findViewById(R.id.GridItemLinear).setVisibility(View.VISIBLE);
			
			// The PDF's presence on disk decides the icons. A present file marks the entry
			// downloaded, and the delete icon shows only in delete mode.
			if(files.exists())
			{
				download.setVisibility(View.GONE);
				journalGrid.setDownFlag(true);

				if(deleteFlag == false)
				{
					delete.setVisibility(View.GONE);
				}
				else
				{
					delete.setVisibility(View.VISIBLE);
				}
				
			}
			else
			{
				
				// An entry already flagged downloaded whose file is gone has its whole cell
				// container hidden; otherwise the cell offers the download icon.
				if(journalGrid.getDownFlag())
				{
					LinearLayout ll = (LinearLayout)view.findViewById(R.id.GridItemLinear);
					ll.setVisibility(View.GONE);
				}
				else{
					
					download.setVisibility(View.VISIBLE);
					journalGrid.setDownFlag(false);
					delete.setVisibility(View.GONE);
				}
			}
			
		   return view;
	}

	/**
	 * Scales the container and every icon by screen height over 1280. The same factor is used for
	 * width and height so proportions hold; for example, a 1080x1920 screen gives 1.5, and a
	 * 470-pixel container becomes 705.
	 */
	public void initSize(View view)
	{
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();  // deprecated
		int height = display.getHeight();  // deprecated

		float widthResize = (float)width / 720;
		float heightResize = (float)height / 1280;
		
		// A 720x1280 screen is the base layout and needs no change.
		if(width == 720 && height == 1280)
			return;
		
		LinearLayout ll = (LinearLayout)view.findViewById(R.id.GridItemLinear);
		int currentWidth = ll.getLayoutParams().width;
		int currentHeight = ll.getLayoutParams().height;
		int originHeight = 470;
		
		// Only a container still at the layout's 470-pixel height is scaled, so a recycled cell
		// that was already scaled is not scaled twice.
		if(currentHeight == originHeight)
		{
			// Math.ceil rounds each scaled size up to whole pixels.
			ll.getLayoutParams().height = (int)Math.ceil((float)ll.getLayoutParams().height * heightResize);
			ll.getLayoutParams().width = (int)Math.ceil((float)ll.getLayoutParams().width * heightResize);
			
			RelativeLayout imageRelative = (RelativeLayout)view.findViewById(R.id.GridItemImageRelative);
			imageRelative.getLayoutParams().height = (int)Math.ceil((float)imageRelative.getLayoutParams().height * heightResize);
			imageRelative.getLayoutParams().width = (int)Math.ceil((float)imageRelative.getLayoutParams().width * heightResize);
			
			ImageView badge = (ImageView)view.findViewById(R.id.GridBadgeImageView);
			badge.getLayoutParams().height = (int)Math.ceil((float)badge.getLayoutParams().height * heightResize);
			badge.getLayoutParams().width = (int)Math.ceil((float)badge.getLayoutParams().width * heightResize);
			
			ImageView download = (ImageView)view.findViewById(R.id.GridDownloadImageView);
			download.getLayoutParams().height = (int)Math.ceil((float)download.getLayoutParams().height * heightResize);
			download.getLayoutParams().width = (int)Math.ceil((float)download.getLayoutParams().width * heightResize);
			
			ImageView delete = (ImageView)view.findViewById(R.id.MainGridDeleteImageView);
			delete.getLayoutParams().height = (int)Math.ceil((float)delete.getLayoutParams().height* heightResize);
			delete.getLayoutParams().width = (int)Math.ceil((float)delete.getLayoutParams().width * heightResize);

			ImageView thumbnail = (ImageView)view.findViewById(R.id.GridThumnailImageView);
			thumbnail.getLayoutParams().height = (int)Math.ceil((float)thumbnail.getLayoutParams().height * heightResize);
			thumbnail.getLayoutParams().width = (int)Math.ceil((float)thumbnail.getLayoutParams().width * heightResize);

		
			
		}
		
		
	}
	@Override
	public void onClick(View v) 
	{
		// Reads the position that getView stored in the delete icon's tag.
		deletePosition = Integer.parseInt(v.getTag().toString());
		journalGrid = (JournalMainGridList)getItem(deletePosition);
		path = appData.getDataPath() + journalGrid.getPdfName();
		// The icons of the tapped row, not of the row getView bound last.
		delete = (ImageView)v;
		// The download icon is looked up in the delete icon's direct parent, so both must share
		// that parent in the item layout.
		download = (ImageView)((View)v.getParent()).findViewById(R.id.GridDownloadImageView);

		// Nothing is removed until the positive button is pressed; Cancel only dismisses the
		// dialog.
		new AlertDialog.Builder(context)
				.setTitle("Are you sure you want to delete this item?")
				.setMessage("This item will be removed from your devices. you may download ite again at anytime for free")
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) 
					{
						dialog.dismiss();
					}
		        })
		        .setPositiveButton("Delete",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Opens a new writable database for this deletion; it is closed near the
						// end of the handler.
						db = (new DBManager(context)).getWritableDatabase();
						
						// 현재 선택된 PDF를 삭제한다.
						File f = new File(path);
						// Deletion is limited to files strictly inside the data path, as checked
						// by isInDataPath.
						if(isInDataPath(appData.getDataPath(), f))
							f.delete();
						
						File codeDir = new File(appData.getDataPath() + journalGrid.getCode());
						if(isInDataPath(appData.getDataPath(), codeDir))
						{
							Runtime runtime = Runtime.getRuntime();
							try {
								// Runs rm -r as a separate process with the canonical path as one
								// argument, so no shell interprets it. The call does not wait for
								// the process to finish.
								runtime.exec(new String[] {"rm", "-r", codeDir.getCanonicalPath()});

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
											
						// Drops the table named by the entry's code and the matching _his table,
						// both quoted by quoteIdentifier.
						String query = "DROP TABLE IF EXISTS "+ quoteIdentifier(journalGrid.getCode());
						db.execSQL(query);
						Log.d("M2Journal", "Drop fav table : " + query);
						
						query = "DROP TABLE IF EXISTS "+ quoteIdentifier(journalGrid.getCode()+"_his");
						db.execSQL(query);
						Log.d("M2Journal", "Drop his table : " + query);
						
						
						// 삭제 기능 off
						download.setVisibility(View.VISIBLE);
						journalGrid.setDownFlag(false);
						delete.setVisibility(View.GONE);
						
						// Removing the object from the backing list shrinks getCount before the
						// edit activity is asked to refresh.
						m_gridList.remove(journalGrid);
						db.close();
						edit.Refresh(false, true, true);
						
						dialog.dismiss();
					}
				}).show();

	}
	/**
	 * Compares canonical paths, which resolve .. and symbolic links, and returns true only for a
	 * path strictly below the base. With base /data/app, /data/app/x.pdf passes, while
	 * /data/appx/y and /data/app itself fail. The separator check avoids a doubled separator when
	 * the base is the root. Any IOException returns false, so nothing is deleted.
	 */
	private static boolean isInDataPath(String basePath, File file)
	{
		try {
			String base = new File(basePath).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix) && target.length() > prefix.length();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Wraps a name in double quotes and doubles any quote inside it, so a"b becomes "a""b"; a null
	 * name becomes the text null.
	 */
	private static String quoteIdentifier(String name)
	{
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	/**
	 * Resets the icons and the entry left in the fields by the last getView or onClick, then hides
	 * every collected container. journalGrid is assigned only in onClick, so a delete tap must
	 * come first.
	 */
	public void deleteAll()
	{
		
		download.setVisibility(View.VISIBLE);
		journalGrid.setDownFlag(false);
		delete.setVisibility(View.GONE);
		for(int i = 0;i < ll.size();i++)
			ll.get(i).setVisibility(View.GONE);
	}
	

}
