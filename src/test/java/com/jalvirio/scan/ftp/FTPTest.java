package com.jalvirio.scan.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvirio.wifiscan.R;
import com.jalvirio.wifiscan.ScannerHome;

import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * FTP's rules against the scanner's stand-in (see ScannerHome for what it serves).
 */
@RunWith(RobolectricTestRunner.class)
public class FTPTest {
	private ScannerHome scanner;
	private FTP ftp;

	@Before
	public void setUp() throws Exception {
		scanner = new ScannerHome();
		ftp = login(scanner.app.getString(R.string.ftp_pwd));
		FTP.setContext(scanner.app);
	}

	@After
	public void tearDown() {
		scanner.close();
	}

	private FTP login(String pwd) {
		return new FTP(scanner.app.getString(R.string.ftp_host), scanner.app.getString(R.string.ftp_user), pwd);
	}

	/** The headers and names of the rows listFiles gives. */
	private List<String> list(String path, int filter, int sort) throws Exception {
		List<String> rows = new ArrayList<String>();
		for (Map<String, Object> row : ftp.listFiles(path, filter, sort)) {
			rows.add((String) (row.containsKey("Tag") ? row.get("Tag") : row.get("fileName")));
		}
		return rows;
	}

	private long length(String name) {
		return new File(scanner.media, name).length();
	}

	@Test
	public void listFilesGivesDayHeadersFiltersSortsAndRefillsItsLists() throws Exception {
		assertTrue(ftp.connect());
		// By date: a header the first time a day appears; empty files left out, other files kept.
		assertEquals(Arrays.asList("2024-05-01", "a.jpg", "2024-05-02", "b.jpg", "doc.pdf", "notes.txt", "sub"),
				list("/DCIM/100MEDIA", 0, 1));
		assertEquals(Arrays.asList("2024-05-01", "2024-05-02"), ftp.getFlistTag());
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), ftp.getFtppiclist());
		// LIST gives old files' day only.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(Arrays.asList("" + day.parse("2024-05-01").getTime(), "" + day.parse("2024-05-02").getTime()), ftp.getFtppictime());
		assertEquals(Arrays.asList("" + length("a.jpg"), "" + length("b.jpg")), ftp.getFtppicsize());
		assertEquals(length("doc.pdf"), ftp.getFtpfilelist().get("doc.pdf").getSize());
		// By size, smallest first: a later file of a day may sit under another day's header.
		assertEquals(Arrays.asList("sub", "2024-05-02", "notes.txt", "doc.pdf", "2024-05-01", "a.jpg", "b.jpg"),
				list("/DCIM/100MEDIA", 0, 2));
		assertEquals(Arrays.asList("2024-05-02", "doc.pdf"), list("/DCIM/100MEDIA", 1, 1));
		assertEquals(Arrays.asList(), ftp.getFtppiclist());
		assertEquals(Arrays.asList("2024-05-01", "a.jpg", "2024-05-02", "b.jpg"), list("/DCIM/100MEDIA", 2, 1));
		// A relative path lists a subfolder without moving the working directory.
		assertEquals(Arrays.asList("2024-05-02", "d.jpg"), list("sub/", 0, 1));
		assertEquals(Arrays.asList("d.jpg"), ftp.getFtppiclist());
		assertEquals("/DCIM/100MEDIA", ftp.getWorkingDirectory());
	}

	@Test
	public void downloadsGoAheadOnlyForMissingOrDifferentFiles() throws Exception {
		ScannerHome.TMP.mkdirs();
		File local = new File(ScannerHome.TMP, ".a.jpg");
		assertTrue(ftp.autoRenameIfExist(local, length("a.jpg")));
		assertTrue(ftp.connect());
		assertTrue(ftp.javadownload(local, remote("a.jpg")));
		assertTrue(Arrays.equals(Files.readAllBytes(new File(scanner.media, "a.jpg").toPath()), Files.readAllBytes(local.toPath())));
		assertTrue(ftp.IsExist(local, length("a.jpg")) && !ftp.IsExist(local, 1));
		assertFalse(ftp.autoRenameIfExist(local, length("a.jpg")));
		assertTrue(ftp.autoRenameIfExist(local, 1));
		// A remote file that does not exist leaves no local file.
		File none = new File(ScannerHome.TMP, "none.jpg");
		assertFalse(ftp.javadownload(none, remote("none.jpg")));
		assertFalse(none.exists() || ftp.IsExist(none, 0));
		// By names into ftp_tmp, stamped; a client not connected connects and closes again.
		FTP fresh = login(scanner.app.getString(R.string.ftp_pwd));
		assertTrue(fresh.javadownload(".b.jpg", "b.jpg", ScannerHome.DAY2));
		assertEquals(length("b.jpg"), new File(ScannerHome.TMP, ".b.jpg").length());
		assertEquals(ScannerHome.DAY2, new File(ScannerHome.TMP, ".b.jpg").lastModified());
		assertFalse(fresh.getftpClient().isConnected());
		assertFalse(fresh.javadownload("none.jpg", "none.jpg", ScannerHome.DAY2));
		assertFalse(none.exists());
	}

	private static FTPFile remote(String name) {
		FTPFile f = new FTPFile();
		f.setName(name);
		return f;
	}

	@Test
	public void deletesOnTheServerAndRefusesAWrongPassword() throws Exception {
		assertTrue(ftp.connect());
		assertTrue(ftp.delFtpFile("/DCIM/100MEDIA/a.jpg"));
		assertFalse(new File(scanner.media, "a.jpg").exists());
		assertFalse(ftp.delFtpFile("/DCIM/100MEDIA/a.jpg"));
		assertFalse(login("wrong").connect());
	}
}
