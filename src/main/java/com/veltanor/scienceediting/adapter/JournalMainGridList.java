/*
 * Holds the data of one grid cell: thumbnail file name, subject, PDF name, badge state, a download
 * state, a downloaded flag and the entry's code, each with a getter and a setter.
 */
package com.veltanor.scienceediting.adapter;

public class JournalMainGridList {
	
	/**
	 * A bare file name; the adapter reads it from the thumbnail folder under the data path.
	 */
	private String thumnail;	//섬네일명
	private String pdfName;		//pdf이름
	private String subject;		//subject명
	private int badgeState;		//뱃지상태
	private int downState;		//다운로드 상태
	/**
	 * Set true by the adapter once the PDF is found on disk; while it is true and the file is
	 * absent, the adapter hides the cell.
	 */
	private boolean downFlag;
	private String code;		//code값
	
	/**
	 * Leaves every string null and both int states 0.
	 */
	public JournalMainGridList(){
		
		
		downFlag = false;
	}
	
	/* Constructor flags는 아래의 값을 가진다
	 * 
	 * 0은 진행안함
	 * 1은 new
	 * 2는 update
	 * 3은 event
	 */
	public JournalMainGridList(String thumb, String subjectName, String pdf, int flags, int downstate, String codeStr)
	{
		thumnail = thumb;
		subject = subjectName;
		pdfName = pdf;
		badgeState = flags;
		downState = downstate;
		downFlag = false;
		
		code = codeStr;
	}
	
	/**
	 * Same as the six-argument constructor but takes the initial downloaded flag, which the parser
	 * passes through from its own flag.
	 */
	public JournalMainGridList(String thumb, String subjectName, String pdf, int flags, int downstate, String codeStr, boolean downflag)
	{
		thumnail = thumb;
		subject = subjectName;
		pdfName = pdf;
		badgeState = flags;
		downState = downstate;
		downFlag = downflag;
		
		code = codeStr;
		
	}
	
	public void setThumnail(String thumnail)
	{
		this.thumnail = thumnail;
	}
	
	public String getThumnail()
	{
		return this.thumnail;
	}
	
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	
	public String getSubject()
	{
		return this.subject;
	}
	
	public void setPdfName(String pdfname)
	{
		this.pdfName = pdfname;
	}
	
	public String getPdfName()
	{
		return this.pdfName;
	}
	
	public void setBadgeState(int badge)
	{
		this.badgeState = badge;
	}
	
	public int getBadgeState()
	{
		return this.badgeState;
	}
	
	public void setDownState(int downstate){
		this.downState = downstate;
	}
	public int getDownState(){
		return this.downState;
	}
	
	public void setDownFlag(boolean flag)
	{
		this.downFlag = flag;
	}
	
	public boolean getDownFlag()
	{
		return this.downFlag;
	}
	
	public void setCode(String code)
	{
		this.code = code;
	}
	public String getCode()
	{
		return this.code;
	}
}
