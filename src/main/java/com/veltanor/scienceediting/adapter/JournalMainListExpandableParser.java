/*
 * Builds one JournalMainListExpandableItem per entry of appData.mMagazinInfo, in that order, and
 * accumulates them in list for getList. For each entry it derives an edition mark and a month from
 * the registration date text and a download state from whether the PDF file exists under the data
 * path. The other fields are copied as they stand.
 */
package com.veltanor.scienceediting.adapter;

import com.veltanor.scienceediting.journal.ApplicationData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class JournalMainListExpandableParser {

	private static final String tag = "JournalMainListExpandableParser";

    private DocumentBuilderFactory factory;
    private DocumentBuilder builder;

    /**
     * Never cleared, so calling parse twice adds every issue a second time.
     */
    private final List<JournalMainListExpandableItem> list = new ArrayList<JournalMainListExpandableItem>();

    private ApplicationData appData;
    
    private String getNodeValue(final NamedNodeMap attrs, final String attr) {
        final Node node = attrs.getNamedItem(attr);
        return node != null ? node.getNodeValue() : null;
    }

    public List<JournalMainListExpandableItem> getList(){
    	return list;
    }
    
    public void parse( final ApplicationData appData ) throws ParserConfigurationException, SAXException, IOException {
    	
    	// Must be set before the loop, because getDownState reads the data path from it.
    	this.appData = appData;
    	
    	int count = appData.mMagazinInfo.size();  	
    	
    	for ( int i=0; i<count; i++ ) {

    		String year = appData.mMagazinInfo.get(i).getRegYear();
    		String editionMark = makeEditionMarkString( appData.mMagazinInfo.get(i).getRegDate() );
    		String month = findMonth( appData.mMagazinInfo.get(i).getRegDate() );
    		String price = appData.mMagazinInfo.get(i).getPrice();
    		// The file check runs once here, so the state reflects the disk at parse time.
    		int downState = getDownState( appData.mMagazinInfo.get(i).getPdfName() );
    		String pdfFileName = appData.mMagazinInfo.get(i).getPdfName();
    		String code = appData.mMagazinInfo.get(i).getCode();
    		
    		// Passing i as index ties each item to its entry in mMagazinInfo.
    		JournalMainListExpandableItem item = new JournalMainListExpandableItem( year, month, editionMark, price, downState, i, pdfFileName, code );
    		list.add(item);
    	}
    }

	/**
	 * Takes the text from just after "Vol." up to the first comma: "Vol.7, March 2014" gives s =
	 * 4, e = 6 and "Volume 7". A date without a comma makes e -1 and substring throws.
	 */
	private String makeEditionMarkString( String regDate ) {
		String strEdtionMark = "Volume ";

		int s = regDate.indexOf("Vol.")+4;
		int e = regDate.indexOf(",");
		strEdtionMark += regDate.substring(s, e);

		return strEdtionMark;
	}
	
	/**
	 * Checks January to November in order and returns the first name found after position 0. A
	 * name at position 0 is not matched, and a date with none of them yields "December"; "Vol.7,
	 * March 2014" finds March at 7.
	 */
	private String findMonth(String date){
		String str = "December";
		if( date.indexOf("January") > 0 )str="January";
		else if(date.indexOf("February") > 0)str="February";
		else if(date.indexOf("March") > 0 )str="March";
		else if(date.indexOf("April") > 0 )str="April";
		else if(date.indexOf("May") > 0 )str="May";
		else if(date.indexOf("June") > 0 )str="June";
		else if(date.indexOf("July") > 0 )str="July";
		else if(date.indexOf("August") > 0 )str="August";
		else if(date.indexOf("September") > 0 )str="September";
		else if(date.indexOf("October") > 0 )str="October";
		else if(date.indexOf("November") > 0 )str="November";		

		return str;
	}
	
	/**
	 * Zero becomes "Free"; any other value becomes its decimal digits, e.g. 300 gives "300".
	 */
	private String transPrice( int price ) {
		String strPrice = "Free";
		
		if ( price != 0 ) {
			strPrice = Integer.toString(price);
		}
		
		return strPrice;
	}
	
	/**
	 * The path is a plain concatenation with no separator inserted, so the data path must already
	 * end with one.
	 */
	private int getDownState( String fileName ) {
		String filePath = appData.getDataPath() + fileName;
		File file = new File( filePath );
		
		if (file.exists()) {
			return 1;
		} else {
			return 0;
		}
	}
	
}
