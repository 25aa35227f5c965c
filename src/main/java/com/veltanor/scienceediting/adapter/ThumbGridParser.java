/*
 * Creates one ThumbGridList per page, numbered 1 through totalpage, all sharing the given path and
 * PDF name, and appends them to list for getList. No document is read; the pages come only from
 * the count.
 */
package com.veltanor.scienceediting.adapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ThumbGridParser {
	
	private static final String tag = "ThumbGridParser";

    private DocumentBuilderFactory factory;
    private DocumentBuilder builder;

    private final List<ThumbGridList> list = new ArrayList<ThumbGridList>();

    private String getNodeValue(final NamedNodeMap attrs, final String attr) {
        final Node node = attrs.getNamedItem(attr);
        return node != null ? node.getNodeValue() : null;
    }

    public List<ThumbGridList> getList(){
    	return list;
    }
    
    /**
     * A totalpage of 0 or less adds nothing; repeated calls append to the same list.
     */
    public void parse( int totalpage, String path, String pdfName ) throws ParserConfigurationException, SAXException, IOException {
    	    	
    	for ( int i=0; i<totalpage; i++ ) {

    		// The 1-based page number matches the "<page>.png" thumbnail names that
    		// ThumbGridAdapter loads.
    		int page = i+1;
    		
    		ThumbGridList item = new ThumbGridList( page, path, pdfName );
    		list.add(item);
    	}
    }
     
}
