/*
 * Checks that FileSplitter cuts a file into numbered .dat chunks of at most the given number of
 * header records, and that empty input is refused.
 */
package com.fenvatra.extol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSplitterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainWritesChunksOfRecordsStartingAtHeaderLines() throws Exception {
		File in = tmp.newFile("orders.txt");
		Files.writeString(in.toPath(), "PRE\nH1\nd1\nH2\nH3\nd3\nH4\nH5\n");
		File out = tmp.newFolder("out");

		// Arguments are the input file, records per chunk, header prefix and output directory.
		FileSplitter.main(new String[] {in.getPath(), "2", "H", out.getPath()});

		String nl = System.lineSeparator();
		// PRE precedes any header and goes with the first chunk; each chunk ends before its third
		// header, and lines are rewritten with the platform separator.
		assertEquals("PRE" + nl + "H1" + nl + "d1" + nl + "H2" + nl, Files.readString(new File(out, "orders_1.dat").toPath()));
		assertEquals("H3" + nl + "d3" + nl + "H4" + nl, Files.readString(new File(out, "orders_2.dat").toPath()));
		assertEquals("H5" + nl, Files.readString(new File(out, "orders_3.dat").toPath()));
		assertFalse(new File(out, "orders_4.dat").exists());
	}

	@Test(expected = Exception.class)
	public void emptyInputIsRefused() throws Exception {
		File in = tmp.newFile("empty.txt");
		new FileSplitter().decomp(in.getPath(), 2, "H", tmp.getRoot().getPath());
	}
}
