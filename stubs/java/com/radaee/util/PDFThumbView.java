// Stand-in for the commercial Radaee PDF SDK (no registry serves it): the thumbnail strip, showing a plain placeholder: the page count.
package com.radaee.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.radaee.pdf.Document;
import com.radaee.view.PDFViewThumb;

public class PDFThumbView extends TextView {
	private Document doc;

	public PDFThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFFDDDDDD);
		setTextColor(0xFF000000);
	}

	public void thumbOpen(Document doc, PDFViewThumb.PDFThumbListener listener) {
		this.doc = doc;
		thumbGotoPage(0);
	}

	public void thumbGotoPage(int pageno) {
		setText((pageno + 1) + " / " + doc.GetPageCount());
	}

	public void thumbUpdatePage(int pageno) {
		thumbGotoPage(pageno);
	}

	public void thumbClose() {
		doc = null;
	}
}
