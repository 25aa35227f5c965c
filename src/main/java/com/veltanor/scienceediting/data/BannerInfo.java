/*
 * Holds one banner record: an index, banner string, code, link and registration date. It is filled
 * either all at once by the five-argument constructor or field by field through setters, and read
 * back through matching getters. No value is checked or copied.
 */
package com.veltanor.scienceediting.data;

public class BannerInfo {
	
	private int idx;
	private String banner;  
	private String appmst_code;  
	private String link;  
	private String regDate;
	
	public BannerInfo(){}
	
	/**
	 * Arguments map to fields in the order given. The no-argument constructor above leaves idx at
	 * 0 and every string null.
	 */
	public BannerInfo(int _idx, String _banner, String _appmst_code, String _link, String _regdate) {
		idx = _idx;
		banner = _banner;
		appmst_code = _appmst_code; 
		link = _link;
		regDate = _regdate;	
	}
	
	public void setIdx(int _idx){
		idx = _idx;
	}
	
	public void setBanner(String _banner){
		banner = _banner;
	}
	
	public void setAppmstCode(String _appmst_code){
		appmst_code = _appmst_code;
	}

	public void setLink(String _link){
		link = _link;
	}
	
	public void setRegDate(String _regdate){
		regDate = _regdate;
	}
	
	public int getIdx(){
		return idx;
	}
	
	public String getBanner(){
		return banner;
	}
	
	public String getAppmstCode(){
		return appmst_code;
	}
	
	public String getLink(){
		return link;
	}
	
	public String getRegDate(){
		return regDate;
	}
	
}
