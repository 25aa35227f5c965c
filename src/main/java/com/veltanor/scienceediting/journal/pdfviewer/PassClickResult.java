/*
 * Holds whether a passed click changed something; the base acceptVisitor does nothing.
 */
package com.veltanor.scienceediting.journal.pdfviewer;

class PassClickResult {
	public final boolean changed;

	public PassClickResult(boolean _changed) {
		changed = _changed;
	}

	public void acceptVisitor(PassClickResultVisitor visitor) {
	}
}
