/*
 * Holds one thumbnail cell's page number, path and PDF name; ThumbGridAdapter builds the image
 * file name from pdfName and page.
 */
package com.veltanor.scienceediting.adapter;

import android.graphics.Bitmap;

public class ThumbGridList {
	
	/**
	 * 1-based, as ThumbGridParser assigns it.
	 */
	private int page;
	private String path;
	private String pdfName;
	
	public Bitmap bitmap;
	
	public ThumbGridList() {
		
	}
	
	public ThumbGridList( int page, String path, String pdfName ) {
		
		this.page = page;
		this.path = path;
		this.pdfName = pdfName;
	}
	
	public void setPage( int page ) {
		this.page = page;
	}
	
	public void setPath( String path ) {
		this.path = path;
	}
	
	public void setPdfName( String pdfName ) {
		this.pdfName = pdfName;
	}
	
	public int getPage() {
		return this.page;
	}
	
	public String getPath() {
		return this.path;
	}
	
	public String getPdfName() {
		return this.pdfName;
	}

}
