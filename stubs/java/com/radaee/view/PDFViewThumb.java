// Stand-in for the commercial Radaee PDF SDK (no registry serves it): the thumbnail strip's callback.
package com.radaee.view;

public class PDFViewThumb {
	public interface PDFThumbListener {
		void OnPageClicked(int pageno);
	}
}
