/*
 * Holds the title, content, page, favorite flag and order of one index entry. IndexListAdapter
 * shows the bookmark area only when favorite is not 0, and IndexListParser always creates items
 * with favorite 0.
 */
package com.veltanor.scienceediting.adapter;

public class IndexListItem {

	/**
	 * The content passed to the constructor and setContent is kept in desc and returned by
	 * getContent.
	 */
	private String title, desc;
	private int order, page;	
	private int favorite;
		
	public IndexListItem() {
	}
	
	public IndexListItem(String title, String content, int page, int favorite, int order){
	    
		this.title = title;
		this.desc = content;
		this.page = page;
		this.favorite = favorite;
		this.order = order;
		
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setContent(String content){
		this.desc = content;
	}
	
	public void setPage(int page){
		this.page = page;
	}
	
	public void setFavorite(int favorite){
		this.favorite = favorite;
	}
	
	public void setOrder(int order){
		this.order = order;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public String getContent(){
		return this.desc;
	}
	
	public int getPage(){
		return this.page;
	}
	
	public int getFavorite(){
		return this.favorite;
	}
	
	public int getOrder(){
		return this.order;
	}
}
