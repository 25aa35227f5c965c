/*
 * Application-wide holder created once per process. onCreate makes empty lists for magazine, index
 * and banner records and opens a readable database through DBManager. Screens reach these public
 * fields by casting the application context, as the download screen does. The data path stays null
 * until setDataPath is called.
 */
package com.veltanor.scienceediting.journal;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.veltanor.scienceediting.data.BannerInfo;
import com.veltanor.scienceediting.data.MagazineIndex;
import com.veltanor.scienceediting.data.MagazineInfo;
import com.veltanor.scienceediting.util.DBManager;

import java.util.ArrayList;

public class ApplicationData extends Application {
	
	public ArrayList<MagazineInfo> mMagazinInfo;
	public ArrayList<MagazineIndex> mMagazineIndex;
	public ArrayList<BannerInfo> mBannerInfo;
	
	public SQLiteDatabase m_db;
	/**
	 * Callers join this directly with file names, as in path + "thumbnail/" + name, so it must end
	 * with a separator.
	 */
	private String packagePath;
	
	@Override
	public void onCreate(){
		super.onCreate();
		
		// The lists start empty here; this class never fills them.
		mMagazinInfo = new ArrayList<MagazineInfo>();
		mMagazineIndex = new ArrayList<MagazineIndex>();
		mBannerInfo = new ArrayList<BannerInfo>();
		DBManager m_mgr = new DBManager(this);
		m_db = m_mgr.getReadableDatabase();
		
	}
	
	public void setDataPath(String path) {
		packagePath = path;
	}
	
	public String getDataPath() {
		return packagePath;
	}
	
}
