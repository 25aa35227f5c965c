package com.veltanor.scienceediting.data;

/**
 * One table-of-contents entry of an issue. The constructor takes the columns in the order of the
 * <code>_magazineindex_tbl table: idx, title, content, page, order.
 */
public class MagazineIndex {
	
	private int idx;
	private String title;
	private String content;
	private int page;
	private int order;
	
	public MagazineIndex(){}
	
	public MagazineIndex(int _idx, String _title, String _content, int _page, int _order) {
		idx = _idx;
		title = _title;
		content = _content;
		page = _page;
		order = _order;
	}
	
	public void setIdx(int _idx){
		idx = _idx;
	}
	
	public void setTitle(String _title){
		title = _title;
	}
	
	public void setContent(String _content){
		content = _content;
	}
	
	public void setPage(int _page){
		page = _page;
	}
	
	public void setOrder(int _order){
		order = _order;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getContent(){
		return content;
	}
	
	public int getPage(){
		return page;
	}
	
	public int getOrder(){
		return order;
	}
}
