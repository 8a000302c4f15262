/*
 * Checks ValuesTable's HTML output: one header cell per type, one row per distinct value in sorted
 * order, and &nbsp; where a type lacks that value.
 */
package com.fenvatra.reports.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ValuesTableTest {

	@Test
	public void toHtmlHasOneColumnPerTypeAndOneSortedRowPerValue() {
		ValuesTable vt = new ValuesTable();
		vt.addValue("t1", "b");
		vt.addValue("t1", "b");
		vt.addValue("t2", "a");
		assertEquals("<table border=\"1\">\n\t<tr><th>t1<th>t2</tr>\n"
				+ "\t<tr><td>&nbsp;<td>a</tr>\n"
				+ "\t<tr><td>b<td>&nbsp;</tr>\n</table>\n", vt.toHtml());
	}
}
