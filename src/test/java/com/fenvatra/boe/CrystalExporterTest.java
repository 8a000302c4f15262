/*
 * Runs the static CrystalExporter export methods against a ReportServer that is started once per
 * class. Setup copies config/BOEConnection.properties into the working folder with the server's
 * real port written in, and teardown deletes the copy. Each test writes its output under a
 * temporary out folder, in one subfolder per tag. The output is read back as text so the PDF body
 * can be searched for the report name, the prompt values and the instance id. The tests cover
 * keeping or deleting the instance, a missing folder or report, prompt defaults and ranges, and an
 * export of a chosen type.
 */
package com.fenvatra.boe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.standin.ReportServer;

/**
 * The report export jobs against the report server stand-in, started here from the shipped
 * config/boe-server.properties; the shipped config/BOEConnection.properties is pointed at its port
 * and written to the working folder, where the exports without a connPropFile read it.
 */
public class CrystalExporterTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static ReportServer server;
	private static String connProps;
	private static String out;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ReportServer("config/boe-server.properties");
		int port = server.start(0);
		String props = new String(Files.readAllBytes(Paths.get("config/BOEConnection.properties")), StandardCharsets.ISO_8859_1);
		connProps = "BOEConnection.properties";
		Files.write(Paths.get(connProps), props.replace("127.0.0.1:8480", "127.0.0.1:" + port).getBytes(StandardCharsets.ISO_8859_1));
		out = tmp.newFolder("out").getPath();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		new File(connProps).delete();
	}

	private static String read(String file) throws Exception {
		// ISO-8859-1 maps each byte to exactly one char. Binary PDF content therefore decodes
		// without errors, and the text markers stay searchable.
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.ISO_8859_1);
	}

	private static int instanceOf(String pdf) {
		// Takes the instance id from the PDF text; for example, "(Instance: 42)" gives 42. The
		// assertion fails the test when no marker is present.
		Matcher m = Pattern.compile("\\(Instance: (\\d+)\\)").matcher(pdf);
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void exportsThePdfOfTheValuesGivenAndDeletesTheInstanceUnlessKept() throws Exception {
		// The trailing false keeps the instance of the run. The returned path is the absolute path
		// of out/t1/po.PDF.
		String kept = CrystalExporter.exportCrystalReport("Clarity POs", "PO Reports", "Purchase Order Number=651587|Order ID=83123",
				out, "po", "t1", connProps, false);
		assertEquals(new File(out, "t1/po.PDF").getAbsolutePath(), kept);
		String pdf = read(kept);
		assertTrue(pdf.startsWith("%PDF"));
		assertTrue(pdf.contains("(Report: Clarity POs)") && pdf.contains("(Purchase Order Number=651587)") && pdf.contains("(Order ID=83123)"));

		// Without the last argument, the instance is deleted after the export. Re-exporting that
		// instance below throws, while the kept instance still exports.
		String deleted = read(CrystalExporter.exportCrystalReport("Clarity POs", "PO Reports", "Purchase Order Number=7|Order ID=8",
				out, "po", "t2", connProps));
		assertTrue(deleted.contains("(Purchase Order Number=7)"));
		assertTrue(read(CrystalExporter.exportReportInstance(instanceOf(pdf), out, "t3", "again.pdf", connProps)).contains("(Order ID=83123)"));
		assertThrows(Exception.class, () -> CrystalExporter.exportReportInstance(instanceOf(deleted), out, "t3", "gone.pdf", connProps));
	}

	@Test
	public void aMissingFolderOrReportIsAnError() {
		Exception e = assertThrows(Exception.class, () -> CrystalExporter.exportCrystalReport("Clarity POs", "Nowhere",
				"Order ID=1", out, "x", "t4", connProps));
		// The message shows which lookup failed: the folder, or the report inside a folder that
		// was found.
		assertTrue(e.getMessage(), e.getMessage().startsWith("No parent folder Nowhere"));
		e = assertThrows(Exception.class, () -> CrystalExporter.exportCrystalReport("Nothing", "PO Reports",
				"Order ID=1", out, "x", "t4", connProps));
		assertTrue(e.getMessage(), e.getMessage().startsWith("No report Nothing"));
	}

	@Test
	public void promptsTakeTheDefaultsDescriptionAndRangesAndARunWithoutAValueFails() throws Exception {
		// The Trading Partner value is given in lowercase and comes out as the capitalized value
		// of the default it matches. The range is given as from-to.
		String pdf = read(CrystalExporter.exportCrystalReport("EDI Drilldown.rpt", "EDI Reports",
				"Trading Partner=widget co|Document Dates=20240101-20240131", out, "edi", "t5", connProps));
		assertTrue(pdf.contains("(Trading Partner=Widget Co)") && pdf.contains("(Document Dates=20240101-20240131)"));

		// no default has the description given: the prompt is left empty and the run fails
		Exception e = assertThrows(Exception.class, () -> CrystalExporter.exportCrystalReport("EDI Drilldown.rpt", "EDI Reports",
				"Trading Partner=Nobody|Document Dates=1-2", out, "edi", "t6", connProps));
		assertTrue(e.getMessage(), e.getMessage().endsWith("failed during execution."));
		// a range needs from-to: the value can't be set, and nothing is run
		assertThrows(SDKException.class, () -> CrystalExporter.exportCrystalReport("EDI Drilldown.rpt", "EDI Reports",
				"Trading Partner=Acme Foods|Document Dates=2024", out, "edi", "t6", connProps));
	}

	@Test
	public void anExportOfAGivenTypeReturnsTheFileWrittenOrThrows() throws Exception {
		// This overload takes an export type constant and no connection file. TEXT_EXPORT gives a
		// .txt file, and an unknown report still throws.
		String txt = CrystalExporter.exportCrystalReport("Clarity POs", "PO Reports", "Purchase Order Number=5|Order ID=6",
				CrystalExporter.TEXT_EXPORT, out, "po", "t7");
		assertEquals(new File(out, "t7/po.txt").getAbsolutePath(), txt);
		assertTrue(read(txt).contains("Purchase Order Number=5"));
		assertThrows(Exception.class, () -> CrystalExporter.exportCrystalReport("Nothing", "PO Reports", "Order ID=1",
				CrystalExporter.PDF_EXPORT, out, "x", "t8"));
	}
}
