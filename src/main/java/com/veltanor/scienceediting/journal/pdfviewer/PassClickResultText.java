package com.veltanor.scienceediting.journal.pdfviewer;

/**
 * A text result of a click on a form widget; hands itself to the visitor's visitText.
 */
class PassClickResultText extends PassClickResult {
	public PassClickResultText(boolean _changed) {
		super(_changed);
	}

	@Override
	public void acceptVisitor(PassClickResultVisitor visitor) {
		visitor.visitText(this);
	}
}
