/*
 * Builds grid entries from the magazine records held by ApplicationData, one entry per record,
 * using the record's registration date as the entry's subject. The two-argument parse can keep
 * only the records whose PDF exists under the data path. Both parse methods append to the one list
 * that getList returns, so a second call adds entries after those already present.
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

/*******************************************************************************
 * JournalMainGridParser
 * 
 * 메인 그리드 정보를 담아 그리드를 만든다
 * 
 *
 ******************************************************************************/
public class JournalMainGridParser {

	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private static final String tag = "JournalMainGridParser";

	/**
	 * Shared by every parse call and never cleared; getList hands out this same list.
	 */
	private final List<JournalMainGridList> list;
	
	public JournalMainGridParser(){
		list = new ArrayList<JournalMainGridList>();
	}
	//노드값을 읽는다
	private String getNodeValue(NamedNodeMap map, String name){
		
		// Returns the named attribute's value, or null when the map has no such attribute.
		String res = null;
		Node node = map.getNamedItem(name);
		if(node != null)
			res = node.getNodeValue();
		
		return res;
	}
	
	//리스트값을 얻는다
	public List<JournalMainGridList> getList(){
		return list;
	}
	
	//전체 목록을 만든다
	public void parse(ApplicationData appData) throws ParserConfigurationException,
	SAXException, IOException{
		
		// The size is read once, so the loop relies on mMagazinInfo not changing while it runs.
		int length = appData.mMagazinInfo.size();
		for(int i = 0;i < length;i++){
		
			String thumb = appData.mMagazinInfo.get(i).getThumbName();
			String name = appData.mMagazinInfo.get(i).getRegDate();
			String pdf = appData.mMagazinInfo.get(i).getPdfName();
			int imgNumber = appData.mMagazinInfo.get(i).getBadgeState();
			String code = appData.mMagazinInfo.get(i).getCode();
			
			// Here the download state is always 0 and the downloaded flag false.
			JournalMainGridList mainGrid = new JournalMainGridList(thumb, name, pdf, imgNumber, 0, code);
			this.list.add(mainGrid);
		}
	}
	
	//flag가 true이면 다운로드된 파일만 목록에 넣는다.
	public void parse(ApplicationData appData, boolean flag) throws ParserConfigurationException,
	SAXException, IOException{
		
		int length = appData.mMagazinInfo.size();
		for(int i = 0;i < length;i++)
		{
			String thumb = appData.mMagazinInfo.get(i).getThumbName();
			String name = appData.mMagazinInfo.get(i).getRegDate();
			String pdf = appData.mMagazinInfo.get(i).getPdfName();
			int imgNumber = appData.mMagazinInfo.get(i).getBadgeState();
			String code = appData.mMagazinInfo.get(i).getCode();
			
			// The flag doubles as the entry's downloaded flag, so in downloaded-only mode each
			// added entry starts as downloaded.
			JournalMainGridList mainGrid = new JournalMainGridList(thumb, name, pdf, imgNumber, 0,code, flag);
			if(flag) // true이면 다운로드된 책만 표시한다.
			{
				// The PDF name is appended directly to the data path, so the data path must end
				// with a separator.
				String dataPath = appData.getDataPath() + pdf;
				File files = new File(dataPath);
				if(files.exists())
					this.list.add(mainGrid);
			}
			else
			{
				this.list.add(mainGrid);
			}
		}
	}
}
