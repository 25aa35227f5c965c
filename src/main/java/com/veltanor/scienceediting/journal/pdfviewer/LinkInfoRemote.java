package com.veltanor.scienceediting.journal.pdfviewer;

/**
 * A link of the remote kind; hands itself to the visitor's visitRemote.
 */
public class LinkInfoRemote {
	public void acceptVisitor(LinkInfoVisitor visitor) {
		visitor.visitRemote(this);
	}
}
