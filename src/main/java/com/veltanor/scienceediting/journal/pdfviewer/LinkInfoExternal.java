package com.veltanor.scienceediting.journal.pdfviewer;

/**
 * A link of the external kind; hands itself to the visitor's visitExternal.
 */
public class LinkInfoExternal {
	public void acceptVisitor(LinkInfoVisitor visitor) {
		visitor.visitExternal(this);
	}
}
