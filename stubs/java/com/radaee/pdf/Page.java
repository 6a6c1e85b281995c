// Stand-in for the commercial Radaee PDF SDK (no registry serves it): a page and its annotations, used only as callback parameter types.
package com.radaee.pdf;

public class Page {
	public class Annotation {
	}
}
