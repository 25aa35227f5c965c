/*
 * Opens the SQLite file m2journal.db at schema version 1 and creates two tables the first time it
 * is built. When the version changes, onUpgrade drops both tables and recreates them empty, so all
 * stored rows are lost.
 */
package com.veltanor.scienceediting.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager  extends SQLiteOpenHelper {
	
	/**
	 * Raising this value runs onUpgrade on existing databases, which erases both tables.
	 */
	private static final int dbVersion = 1;
	private static final String DB_NAME = "m2journal.db";	  		   
	
	public DBManager(Context context) {
		super(context, DB_NAME, null, dbVersion);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT stops SQLite from reusing the ids of deleted rows. IF NOT EXISTS lets this
		// statement run again safely through onUpgrade.
		db.execSQL("CREATE TABLE IF NOT EXISTS magazinelist_tbl (appdtl_idx integer NOT NULL PRIMARY KEY autoincrement, appdtl_title text, appmst_code text , appdel_code text, appdtl_thumb text, appdtl_thumbname text, appdtl_fileurl text, appdtl_filename text, appdtl_size integer, appdtl_version integer, appdtl_pagecnt integer, appdtl_downcnt integer, appdtl_price text,newyn text, buyyn text, appdtl_website text, appdtl_content text, regdate text, pyear text, totalcnt integer)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bannerlist_tbl (banner_idx integer NOT NULL PRIMARY KEY autoincrement, banner_vimg text, appmst_code text, banner_link text, regdate text)");
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No data is migrated; the tables are dropped and rebuilt from scratch.
		db.execSQL("drop table if exists magazinelist_tbl");
		db.execSQL("drop table if exists bannerlist_tbl");
		onCreate(db);	
	}

}
