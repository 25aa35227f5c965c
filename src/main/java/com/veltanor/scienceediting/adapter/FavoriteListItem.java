package com.veltanor.scienceediting.adapter;

/**
 * One favourite page of an issue.
 */
public class FavoriteListItem {

	int page;
	
	public FavoriteListItem(int page){
		this.page = page;
	}
	
	public int getPage(){
		return this.page;
	}
}
