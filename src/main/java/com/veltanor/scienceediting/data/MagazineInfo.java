/*
 * Holds one magazine issue: its title, codes, thumbnail and PDF details, price, badge state,
 * content text, registration date and year, and a total count. It is filled either by the long
 * constructor or by setters, and read through matching getters. None of these methods check or
 * copy values. Screens such as the download detail screen read the title, price, PDF URL and name,
 * content and thumbnail name from a shared list of these objects.
 */
package com.veltanor.scienceediting.data;

public class MagazineInfo {
	
	private String title;
	private String masterCode;
	private String code;
	private String thumbnailUrl;
	private String pdfUrl;
	private String pdfName;
	/**
	 * Stored as float, but the full constructor takes an int size. A fractional size can only be
	 * set through setPdfSize.
	 */
	private float pdfSize;
	private String pdfVersion;
	private int pdfPageCount;
	private int pdfDownCount;
	/**
	 * Price is kept as text, as delivered, not as a number.
	 */
	private String price;
	private String pdfID;
	private int badgeState;
	private String buy;
	private String websiteUrl;
	private String pdfContent;
	private String regDate;
	private String regYear;
	private int totalCount;
	private String thumbName;
	
	/**
	 * Leaves every reference field null and every number 0 until setters run.
	 */
	public  MagazineInfo(){}
	
	/**
	 * Parameter order differs from field order: _thumbName comes sixth, right after _thumbnailUrl,
	 * but is assigned last. Callers must follow this parameter list, not the field list.
	 */
	public MagazineInfo(String _title, String _masterCode, String _code, String _thumbnailUrl, String _thumbName, String _pdfUrl,
			String _pdfName, int _pdfSize, String _pdfVersion, int _pdfPageCount, int _pdfDownCount, String _price,
			String _pdfID, int _badgeState, String _buy, String _websiteUrl, String _pdfContent, String _regdate, String _regYear, int _totalCount) {
		title = _title;
		masterCode = _masterCode; 
		code = _code;
		thumbnailUrl = _thumbnailUrl;
		pdfUrl = _pdfUrl;
		pdfName = _pdfName;
		// The int argument widens to float here. An int above 16,777,216 may round to the nearest
		// value a float can hold.
		pdfSize = _pdfSize;
		pdfVersion = _pdfVersion;
		pdfPageCount = _pdfPageCount;
		pdfDownCount =_pdfDownCount;
		price = _price;
		pdfID = _pdfID;
		badgeState = _badgeState;
		buy = _buy;
		websiteUrl = _websiteUrl;
		pdfContent = _pdfContent;
		regDate = _regdate;
		regYear = _regYear;
		totalCount = _totalCount;
		// thumbName is set last, although it is the sixth argument. The download screen appends it
		// to its thumbnail folder path to load the cover image.
		thumbName = _thumbName;
	}
	
	public void setTitle(String _title){
		title = _title;
	}
	
	public void setMasterCode(String _masterCode){
		masterCode = _masterCode;
	}
	
	public void setCode(String _code){
		code = _code;
	}

	public void setThumbnailUrl(String _thumbnailUrl){
		thumbnailUrl = _thumbnailUrl;
	}
	
	public void setPdfUrl(String _pdfUrl){
		pdfUrl = _pdfUrl;
	}
	
	public void setPdfName(String _pdfName){
		pdfName = _pdfName;
	}
	
	/**
	 * Accepts a float directly, unlike the constructor, so a size such as 2.5 survives only when
	 * set through here.
	 */
	public void setPdfSize(float _pdfSize){
		pdfSize = _pdfSize;
	}
	
	public void setPdfVersion(String _pdfVersion){
		pdfVersion = _pdfVersion;
	}
	
	public void setPdfPageCount(int _pdfPageCount){
		pdfPageCount = _pdfPageCount;
	}
	
	public void setPdfDownCount(int _pdfDownCount){
		pdfDownCount = _pdfDownCount;
	}
	
	public void setPrice(String _price){
		price = _price;
	}
	
	public void setPdfID(String _pdfID){
		pdfID = _pdfID;
	}
	
	/**
	 * A plain int with no range check; any value passed is stored as is.
	 */
	public void setBadgeState(int _badgeState){
		badgeState = _badgeState;
	}
	
	public void setBuy(String _buy){
		buy = _buy;
	}
	
	public void setWebsiteUrl(String _websiteUrl){
		websiteUrl = _websiteUrl;
	}
	
	public void setPdfContent(String _pdfContent){
		pdfContent = _pdfContent;
	}
	
	public void setRegDate(String _regdate){
		regDate = _regdate;
	}
	
	public void setRegYear(String _regYear){
		regYear = _regYear;
	}
	
	/**
	 * Overwrites whatever the constructor stored; nothing in this class derives it from other
	 * fields.
	 */
	public void setTotalCount(int _totalCount){
		totalCount = _totalCount;
	}
	
	public void setThumbName(String _thumbName){
		thumbName = _thumbName;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getMasterCode(){
		return masterCode;
	}
	
	public String getCode(){
		return code;
	}
	
	public String getThumbnailUrl(){
		return thumbnailUrl;
	}
	
	public String getPdfUrl(){
		return pdfUrl;
	}

	public String getPdfName(){
		return pdfName;
	}
	
	public float getPdfSize(){
		return pdfSize;
	}
	
	public String getPdfVersion(){
		return pdfVersion;
	}
	
	public int getPdfPageCount(){
		return pdfPageCount;
	}
	
	public int getPdfDownCount(){
		return pdfDownCount;
	}
	public String getPrice(){
		return price;
	}
	
	public String getPdfID(){
		return pdfID;
	}
	
	public int getBadgeState(){
		return badgeState;
	}
	
	public String getBuy(){
		return buy;
	}
	
	public String getWebsiteUrl(){
		return websiteUrl;
	}
	
	public String getPdfContent(){
		return pdfContent;
	}
	
	public String getRegDate(){
		return regDate;
	}
	
	public String getRegYear(){
		return regYear;
	}
	
	public int getTotalCount(){
		return totalCount;
	}
	
	public String getThumbName(){
		return thumbName;
	}
}
