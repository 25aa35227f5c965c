/*
 * Enumerates three hit outcomes: nothing, a widget, or an annotation.
 */
package com.veltanor.scienceediting.journal.pdfviewer;

enum Hit {
	Nothing,
	Widget,
	Annotation
}
