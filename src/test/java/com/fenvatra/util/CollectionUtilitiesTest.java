/*
 * Tests CollectionUtilities: the static name set filled from a directory listing, and the bounded
 * add and remove checks.
 */
package com.fenvatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CollectionUtilitiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fillSetTakesTheMatchingFileNamesInOrder() throws Exception {
		tmp.newFile("b.dat");
		tmp.newFile("a.dat");
		tmp.newFile("c.txt");
		tmp.newFolder("d.dat");
		// The set is static, so each test supplies its own; the TreeSet gives sorted order, and
		// the d.dat folder must be left out.
		CollectionUtilities.setSet(new TreeSet<String>());

		CollectionUtilities.fillSet(tmp.getRoot().getPath(), ".*dat");

		assertEquals(Arrays.asList("a.dat", "b.dat"), Arrays.asList(CollectionUtilities.getSet().toArray()));
	}

	@Test
	public void attemptAddRefusesDuplicatesAndDropsTheOldestPastOneHundred() {
		CollectionUtilities c = new CollectionUtilities();
		assertTrue(c.attemptAdd("n0"));
		assertFalse(c.attemptAdd("n0"));
		for (int i = 1; i <= 100; i++)
			c.attemptAdd("n" + i);
		// After 101 adds, n0 is the oldest beyond the limit of one hundred, so it has already been
		// dropped.
		assertFalse(c.attemptRemove("n0"));
		assertTrue(c.attemptRemove("n100"));
	}
}
