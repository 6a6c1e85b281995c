// Stand-in for the commercial Radaee PDF SDK (no registry serves it): only the members the app calls.
// Open and OpenMem really check their input: 0 for a readable PDF, -10 for a missing file,
// -3 for data that is not a PDF.
package com.radaee.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
	private String path;
	private int pageCount;

	public int Open(String path, String password) {
		File file = new File(path);
		if (!file.isFile()) return -10;
		try {
			int ret = OpenMem(Files.readAllBytes(file.toPath()), password);
			if (ret == 0) this.path = path;
			return ret;
		} catch (IOException e) {
			return -10;
		}
	}

	public int OpenMem(byte[] data, String password) {
		String text = new String(data, StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF-") || !text.substring(Math.max(0, text.length() - 1024)).contains("%%EOF")) return -3;
		pageCount = 0;
		for (Matcher m = PAGE.matcher(text); m.find(); ) pageCount++;
		return pageCount > 0 ? 0 : -3;
	}

	public int GetPageCount() {
		return pageCount;
	}

	public String getPath() {
		return path;
	}

	public void Close() {
		pageCount = 0;
		path = null;
	}
}
