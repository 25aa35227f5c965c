/*
 * Builds IndexListItem objects from appData.mMagazineIndex. parse copies each entry's title,
 * content, page and order into a new item with favorite 0 and appends it to list, which getList
 * returns as the same list object. Each call appends again, so calling parse twice holds every
 * entry twice.
 */
package com.veltanor.scienceediting.adapter;

import com.veltanor.scienceediting.journal.ApplicationData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class IndexListParser {
	
	private static final String tag = "IndexListParser";
	
	private final List<IndexListItem> list = new ArrayList<IndexListItem>();
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;

	public List<IndexListItem> getList() {
		return list;
	}

	public void parse(ApplicationData appData) throws ParserConfigurationException,	SAXException, IOException {

		// The size is read once, so the loop visits entries 0 to len - 1 in order; an empty index
		// leaves the list unchanged.
		int len = appData.mMagazineIndex.size();
		
		for( int i = 0; i < len; i ++ ) {
			String title = appData.mMagazineIndex.get(i).getTitle();
			String content = appData.mMagazineIndex.get(i).getContent();
			int page = appData.mMagazineIndex.get(i).getPage();
			int order = appData.mMagazineIndex.get(i).getOrder();
			
			IndexListItem menuItem = new IndexListItem(title, content, page, 0, order);
			list.add(menuItem);
		}
	}
	
	/**
	 * Returns the value of the attribute named key in map, or null when the map has no such
	 * attribute.
	 */
	private String getNodeValue(NamedNodeMap map, String key) {
	    
		String ret = null;
		
		Node node = map.getNamedItem(key);
		if (node != null) {
			ret = node.getNodeValue();
		}
		return ret;
	}
}
