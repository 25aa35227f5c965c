package com.veltanor.scienceediting.journal.pdfviewer;

/**
 * One word of a page's text, as TextProcessor.onWord receives it.
 */
class TextWord {
}
