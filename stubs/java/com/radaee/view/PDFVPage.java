// Stand-in for the commercial Radaee PDF SDK (no registry serves it): a page view, used only as a callback parameter type.
package com.radaee.view;

public class PDFVPage {
}
