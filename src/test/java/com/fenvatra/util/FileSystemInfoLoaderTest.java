/*
 * Feeds FileSystemInfoLoader.main a properties file and a folder of listing files, then reads
 * FILESYS back from a fresh MariaDB database. Each test gets its own database and temporary
 * folder. listing() writes one file per call and returns its folder, which is what main takes as
 * its second argument.
 */
package com.fenvatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** FileSystemInfoLoader main loads directory listings into FILESYS (MariaDB). */
public class FileSystemInfoLoaderTest {

	private static final String DB = "v4t_fs_load";
	private File dir;

	@Before
	public void setUp() throws Exception {
		TestDb.create(DB, TestDb.TFM_SCHEMA);
		dir = Files.createTempDirectory("filesys").toFile();
	}

	@After
	public void tearDown() throws Exception {
		TestDb.drop(DB);
		// main writes its list of logical files into the working folder
		new File("CHANGETHISFILENAME").delete();
	}

	/**
	 * Characters 7 to 20 of the name form the 14-digit timestamp. For example,
	 * "CONTA__20101113000005.dat" goes into folder 20101113000005, and its rows get the snapshot
	 * time 2010-11-13 00:00:05.
	 */
	private String listing(String name, String lines) throws Exception {
		File d = new File(dir, name.substring(7, 21));
		d.mkdir();
		Files.write(new File(d, name).toPath(), lines.getBytes());
		return d.getPath();
	}

	/** A container's new listing makes its earlier rows inactive; other containers keep theirs. A folder's listings are closed once loaded. */
	@Test
	public void listingReplacesTheContainersActiveRows() throws Exception {
		String props = new File(dir, "filesys.properties").getPath();
		// Every connection key carries the filesys. prefix, and the password is left empty.
		Files.write(new File(props).toPath(), ("filesys.connType=DIRECT\nfilesys.dbDriver=com.mysql.jdbc.Driver\nfilesys.dbUrl="
				+ TestDb.url(DB) + "\nfilesys.dbUser=root\nfilesys.dbPassword=\n").getBytes());
		// The empty line adds no row. " 7\t/data/a/log.txt " becomes size 7 and entity
		// /data/a/log.txt. The category is the part of the file name before its first dot:
		// DATA.TXT.1 gives DATA and log.txt gives log.
		FileSystemInfoLoader.main(new String[] {props, listing("CONTA__20101113000005.dat", "120\t/data/a/DATA.TXT.1\n\n 7\t/data/a/log.txt \n")});
		FileSystemInfoLoader.main(new String[] {props, listing("CONTB__20101113000006.dat", "5\t/data/b/B.DAT\n")});
		// This second CONTA listing turns both earlier CONTA rows to I, while CONTB's row stays A.
		FileSystemInfoLoader.main(new String[] {props, listing("CONTA__20101114000005.dat", "130\t/data/a/DATA.TXT.2\n")});

		assertEquals("CONTA|/data/a/DATA.TXT.1|120|DATA|2010-11-13 00:00:05.0|I,CONTA|/data/a/log.txt|7|log|2010-11-13 00:00:05.0|I,"
				+ "CONTA|/data/a/DATA.TXT.2|130|DATA|2010-11-14 00:00:05.0|A,CONTB|/data/b/B.DAT|5|B|2010-11-13 00:00:06.0|A",
				TestDb.rows(DB, "SELECT CONTAINER, ENTITY, FILESIZE, CATEGORY, SNAPDATETIME, STATUS FROM FILESYS ORDER BY CONTAINER, SNAPDATETIME, FILESIZE DESC"));

		// The CONTC listing is written in its own folder but never loaded, because only the CONTD
		// folder is passed to main.
		listing("CONTC__20101115000005.dat", "1\t/c\n");
		// Counts the process's open file descriptors through /proc/self/fd, which exists only on
		// Linux. If the count after main is no higher, the listing files were closed.
		int open = new File("/proc/self/fd").list().length;
		FileSystemInfoLoader.main(new String[] {props, listing("CONTD__20101115000005.dat", "2\t/d\n")});
		assertTrue(new File("/proc/self/fd").list().length <= open);
	}
}
