/*
 * Lists four widget kinds: none, text, list box and combo box.
 */
package com.veltanor.scienceediting.journal.pdfviewer;

public enum WidgetType {
	NONE,
	TEXT,
	LISTBOX,
	COMBOBOX
}
