/*
 * Holds a page number and an order value; HistoryListAdapter reads only the page, to label and
 * delete rows.
 */
package com.veltanor.scienceediting.adapter;

public class HistoryListItem {

	int order;
	int page;
	
	public HistoryListItem(){}
	
	public HistoryListItem(int page, int order){
	    
		this.page = page;
		this.order = order;
			
	}

	public void setPage(int page){
		this.page = page;
	}
	
	public int getPage(){
		return this.page;
	}
	
	public void setOrder(int order){
		this.order = order;
	}
	
	public int getOrder(){
		return this.order;
	}
}
