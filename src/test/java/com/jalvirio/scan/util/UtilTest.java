/*
 * Checks three Util helpers against real files made in a JUnit temporary folder. IsGoodJpgPdf must
 * accept only non-empty pictures and PDFs. JMJPDF2JPG must create no page folder for a PDF that
 * does not load. getFormatSize must turn a byte count into text with one unit.
 */
package com.jalvirio.scan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the local list rests on: which files it lists, how it writes their sizes, and where
 * a PDF's pages go.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private File file(String name, int bytes) throws Exception {
		// Writes the given number of zero bytes, so each case controls its own length; 0 gives the
		// empty-file case.
		File f = dir.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
		return f;
	}

	@Test
	public void isGoodJpgPdfTakesNonEmptyPicturesAndPdfs() throws Exception {
		// Letter case of the extension does not matter (b.JPEG, f.Pdf), and only the part after
		// the last dot counts, so g.h.jpg passes while a.jpg.txt fails.
		for (String name : new String[] { "a.jpg", "b.JPEG", "c.png", "d.gif", "e.bmp", "f.Pdf", "g.h.jpg" }) {
			assertTrue(name, Util.IsGoodJpgPdf(file(name, 1)));
		}
		for (String name : new String[] { "notes.txt", "song.mp3", "a.jpg.txt", "b.pdf.doc" }) {
			assertFalse(name, Util.IsGoodJpgPdf(file(name, 1)));
		}
		// A zero-byte picture and a path that does not exist are both refused.
		assertFalse(Util.IsGoodJpgPdf(file("empty.jpg", 0)));
		assertFalse(Util.IsGoodJpgPdf(new File(dir.getRoot(), "missing.pdf")));
	}

	@Test
	public void pdfPagesGetTheirFolderOnlyOnceThePdfLoads() throws Exception {
		// Ten zero bytes are no PDF, so the page list is empty and no dot-prefixed folder named
		// after the file appears.
		File pdf = file("bad.pdf", 10);
		assertTrue(Util.JMJPDF2JPG(pdf.getPath(), null).isEmpty());
		assertFalse(new File(dir.getRoot(), ".bad").exists());
	}

	@Test
	public void getFormatSizeUsesTheLargestUnitBelowTheSize() {
		// Worked values: below 1024 the bytes print with no decimals; 1536/1024 = 1.5 gives
		// "1.50KB"; 2359296 = 2.25 × 1024² gives "2.25MB"; 3 << 40 stays in GB, the largest unit,
		// as 3 × 1024 = "3072.00GB".
		assertEquals("0B", Util.getFormatSize(0));
		assertEquals("1023B", Util.getFormatSize(1023));
		assertEquals("1.00KB", Util.getFormatSize(1024));
		assertEquals("1.50KB", Util.getFormatSize(1536));
		assertEquals("1.00MB", Util.getFormatSize(1024 * 1024));
		assertEquals("2.25MB", Util.getFormatSize(2359296));
		assertEquals("1.00GB", Util.getFormatSize(1L << 30));
		assertEquals("3072.00GB", Util.getFormatSize(3L << 40));
	}
}
