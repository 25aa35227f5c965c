/*
 * Callback interface for a pass over text: line start, each word, and line end.
 */
package com.veltanor.scienceediting.journal.pdfviewer;

interface TextProcessor {
	void onStartLine();

	void onWord(TextWord word);

	void onEndLine();
}
