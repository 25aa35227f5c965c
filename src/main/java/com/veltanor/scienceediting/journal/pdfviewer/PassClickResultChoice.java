package com.veltanor.scienceediting.journal.pdfviewer;

/**
 * A choice result of a click on a form widget; hands itself to the visitor's visitChoice.
 */
class PassClickResultChoice extends PassClickResult {
	public PassClickResultChoice(boolean _changed) {
		super(_changed);
	}

	@Override
	public void acceptVisitor(PassClickResultVisitor visitor) {
		visitor.visitChoice(this);
	}
}
