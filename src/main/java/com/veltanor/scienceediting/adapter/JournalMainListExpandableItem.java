/*
 * Holds one journal issue row: the display strings year, month, edition mark and price, plus a
 * download state, the issue's index, its PDF file name and its code. The year picks the group in
 * JournalMainListExpandableAdapter.addItem, and the other values drive the row text and click
 * action.
 */
package com.veltanor.scienceediting.adapter;

public class JournalMainListExpandableItem {

	private String year;
	private String month;
	private String editionMark;
	private String price;
	/**
	 * JournalMainListExpandableParser sets 1 when the PDF exists under the data path and 0
	 * otherwise.
	 */
	private int downState;
	/**
	 * Position of the issue in appData.mMagazinInfo, passed on as the "index" extra.
	 */
	private int index;
	private String pdfFileName;
	private String code;
	
	/**
	 * Leaves all strings null and both ints 0.
	 */
	public JournalMainListExpandableItem() {

	}
	
	public JournalMainListExpandableItem( String year, String month, String editionMark, String price, int downState, int index, String pdfFileName, String code ) {
		
		this.year = year;
		this.month = month;
		this.editionMark = editionMark;
		this.price = price;
		this.downState = downState;
		this.index = index;
		this.pdfFileName = pdfFileName;
		this.code = code;
	}
	
	public void setYear( String year ) {
		this.year = year;
	}
	
	public void setMonth( String month ) {
		this.month = month;
	}
	
	public void setEditionMark( String editionMark ) {
		this.editionMark = editionMark;
	}
	
	public void setPrice( String price ) {
		this.price = price;
	}
	
	public void setDownState( int downState ) {
		this.downState = downState;
	}
	
	public void setIndex( int index ) {
		this.index = index;
	}
	
	public void setPdfFileName( String pdfFileName ) {
		this.pdfFileName = pdfFileName;
	}
	
	public void setCode( String code ) {
		this.code = code;
	}
	
	public String getYear() {
		return this.year;
	}
	
	public String getMonth() {
		return this.month;
	}
	
	public String getEditionMark() {
		return this.editionMark;
	}
	
	public String getPrice() {
		return this.price;
	}
	
	public int getDownState() {
		return this.downState;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	public String getPdfFileName() {
		return this.pdfFileName;
	}
	
	public String getCode() {
		return this.code;
	}
	
}
