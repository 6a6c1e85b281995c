// Stand-in for the commercial Radaee PDF SDK (no registry serves it): the page viewer, showing a plain placeholder: the file name and the page shown.
package com.radaee.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;

import java.io.File;

public class PDFReader extends TextView {
	private Document doc;

	public interface PDFReaderListener {
		void OnPageChanged(int pageno);

		void OnPageModified(int pageno);

		void OnOpenURI(String uri);

		void OnOpenJS(String script);

		void OnOpenMovie(String path);

		void OnOpen3D(String path);

		void OnOpenSound(int[] params, String path);

		void OnOpenAttachment(String path);

		void OnAnnotClicked(PDFVPage page, Page.Annotation annot);

		void OnSelectEnd(String text);
	}

	public PDFReader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFFFFFFFF);
		setTextColor(0xFF000000);
	}

	/**
	 * The paging flag and the listener are ignored, so no listener callback ever fires, whereas
	 * the SDK's viewer reports page changes to its listener.
	 */
	public void PDFOpen(Document doc, boolean paging, PDFReaderListener listener) {
		this.doc = doc;
		PDFGotoPage(0);
	}

	public void PDFClose() {
		doc = null;
		setText("");
	}

	public void PDFGotoPage(int pageno) {
		String nombre = doc.getPath() == null ? "" : new File(doc.getPath()).getName() + "\n";
		setText(nombre + (pageno + 1) + " / " + doc.GetPageCount());
	}
}
