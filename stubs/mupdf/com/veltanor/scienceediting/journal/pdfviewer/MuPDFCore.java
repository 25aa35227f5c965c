/*
 * Stand-in for MuPDF's native renderer, which cannot be had here: it hands on to Apache PDFBox
 * (org.apache.pdfbox:pdfbox), which loads a PDF, renders a page and extracts its text. Only what
 * the viewer calls. Its methods are synchronized, since the viewer draws pages and thumbnails from
 * two threads.
 */
package com.veltanor.scienceediting.journal.pdfviewer;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

public class MuPDFCore {
	private final PDDocument doc;
	private final PDFRenderer renderer;

	/** Opens the PDF at the path; throws for a file that is not one. */
	public MuPDFCore(String path) throws IOException {
		doc = PDDocument.load(new File(path));
		renderer = new PDFRenderer(doc);
	}

	public synchronized int countPages() {
		return doc.getNumberOfPages();
	}

	/** Page (from 0) drawn into a Bitmap of the given width. */
	public synchronized Bitmap drawPage(int page, int width) throws IOException {
		float scale = width / doc.getPage(page).getMediaBox().getWidth();
		BufferedImage image = renderer.renderImage(page, scale);
		int w = image.getWidth(), h = image.getHeight();
		int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/** Whether the text of the page (from 0) holds the string, ignoring case. */
	public synchronized boolean pageHasText(int page, String text) throws IOException {
		PDFTextStripper stripper = new PDFTextStripper();
		stripper.setStartPage(page + 1);
		stripper.setEndPage(page + 1);
		return stripper.getText(doc).toLowerCase().contains(text.toLowerCase());
	}
}
