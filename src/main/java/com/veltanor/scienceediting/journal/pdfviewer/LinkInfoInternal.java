package com.veltanor.scienceediting.journal.pdfviewer;

/**
 * A link of the internal kind; hands itself to the visitor's visitInternal.
 */
public class LinkInfoInternal {
	public void acceptVisitor(LinkInfoVisitor visitor) {
		visitor.visitInternal(this);
	}
}
