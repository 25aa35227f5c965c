/*
 * Visitor with separate abstract callbacks for text and choice click results.
 */
package com.veltanor.scienceediting.journal.pdfviewer;

abstract class PassClickResultVisitor {
	public abstract void visitText(PassClickResultText result);

	public abstract void visitChoice(PassClickResultChoice result);
}
