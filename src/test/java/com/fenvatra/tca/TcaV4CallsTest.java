/*
 * Runs the V4 call paths of TcaCallServiceManager, TcaInvoker and the default-package EDI
 * functions class against a TCAServer started in this JVM with canned answers. startServer must
 * run first: it fills the answers, keeps the port the server returns and writes the temp
 * properties file that the file-based TcaInvoker calls read. TCAServer's log4j output goes into
 * one static StringWriter that is never cleared. Each test checks returned values and then
 * searches that shared log for its own call lines, rather than comparing the whole log.
 */
package com.fenvatra.tca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.transoft.remote.TCAServer;

/**
 * The V4 program calls through the stand-in TCA server, which logs each call it gets.
 */
public class TcaV4CallsTest {

	/**
	 * Receives every TCAServer message, one per line through the %m%n layout; entries from earlier
	 * tests stay in it.
	 */
	private static final StringWriter calls = new StringWriter();
	private static int port;
	private static String propFile;

	@BeforeClass
	public static void startServer() throws Exception {
		Logger.getLogger(TCAServer.class).addAppender(new WriterAppender(new PatternLayout("%m%n"), calls));
		Properties answers = new Properties();
		// As the tests below rely on, a key with [input/value] applies only when that input has
		// that value: P2 gets code 12 while P1 gets none.
		answers.setProperty("CallSvc[inProgram/P2].outErrCode", "12");
		answers.setProperty("LLPutPlan.outErrCode", "5");
		answers.setProperty("LLPutPlan.outErrMsg", "Load closed");
		// The padded " LL7 " must come back trimmed, as leanLoadCalls expects; row 2 sets no
		// leanLoad, so its element is empty.
		answers.setProperty("LLGetDetail.row.1.leanLoad", " LL7 ");
		answers.setProperty("LLGetDetail.row.1.poNumber", "4501");
		answers.setProperty("LLGetDetail.row.2.poNumber", "4502");
		answers.setProperty("AccrueBill.AddHdr[inCustPo/CPO1].OutBillKey", "501");
		answers.setProperty("AccrueBill.FinalizeBill.OutErrCode", "7");
		answers.setProperty("AccrueBill.FinalizeBill.OutErrMsg", "Amount mismatch");
		answers.setProperty("EDICall.outErrCode", "9");
		// Overrides the default EDICall code 9 for inFile IN/a.edi only, so the a.edi call
		// succeeds while b.edi fails.
		answers.setProperty("EDICall[inFile/IN/a.edi].outErrCode", "0");
		port = TCAServer.start(0, answers);
		File f = File.createTempFile("tca", ".properties");
		f.deleteOnExit();
		try (FileWriter w = new FileWriter(f)) {
			w.write("host=localhost\nport=" + port + "\ntimeout=5000\n");
		}
		propFile = f.getPath();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		TCAServer.stop();
	}

	@Test
	public void programsStopAtFirstErrorPerLocation() throws Exception {
		Properties props = new Properties();
		props.setProperty(TcaCallServiceManager.TCA_HOST_KEY, "localhost");
		props.setProperty(TcaCallServiceManager.TCA_PORT_KEY, "" + port);
		props.setProperty(TcaCallServiceManager.TCA_NUM_THREADS_KEY, "2");
		props.setProperty(TcaCallServiceManager.V4_EXECUTOR_JOBS_CODE_KEY + "job1", "P1,P2,P3");
		TcaCallServiceManager manager = new TcaCallServiceManager();
		manager.configure(props);
		manager.runPrograms(new ArrayList<String>(Arrays.asList("L1", "L2")), "job1");
		String log = calls.toString();
		assertTrue(log.contains("{inloc=L1, inprogram=P2}"));
		assertTrue(log.contains("{inloc=L2, inprogram=P2}"));
		assertFalse(log.contains("inprogram=P3"));
	}

	@Test
	public void leanLoadCalls() throws Exception {
		String xml = TcaInvoker.invokeLLGetDetailService(propFile, "ATL", 17L);
		// No error answer is configured for LLGetDetail, so the XML carries code 0 and an empty
		// message.
		assertTrue(xml.contains("<ErrorCode>0</ErrorCode>\n\t<ErrorMessage></ErrorMessage>"));
		assertTrue(xml.contains("<PONumber>4501</PONumber>\n\t\t<LeanLoad>LL7</LeanLoad>"));
		assertTrue(xml.contains("<PONumber>4502</PONumber>\n\t\t<LeanLoad></LeanLoad>"));
		assertTrue(calls.toString().contains("LLGetDetail {inload=17, inlocation=ATL}"));
		try {
			TcaInvoker.invokeLLPutPlanService(propFile, "LL7", "4501");
			fail();
		} catch (Exception e) {
			// The configured code and message of LLPutPlan must surface as one exception message
			// naming the service.
			assertEquals("Error in service LLPutPlanService: 5 - Load closed", e.getMessage());
		}
	}

	@Test
	public void accrualBillingSendsInputsOnce() throws Exception {
		// AddHdr answers key 501 only for inCustPo CPO1; the outputs come back joined by '|', here
		// key 501, code 0 and an empty message.
		assertEquals("501|0|", TcaInvoker.invokeAddInvoiceHeaderService(propFile, "20261217", "R1", "CPO1",
				"ATL", "PO", 1L, 2L, 3L, 4L, 5L));
		assertEquals("7|Amount mismatch", TcaInvoker.invokeFinalizeBillService(propFile, "ATL", 501L, 9.5));
		String log = calls.toString();
		// Splitting on the call prefix gives one piece more than there are occurrences, so exactly
		// one AddHdr call may appear in the shared log.
		assertEquals(1, log.split("AccrueBill.AddHdr \\{").length - 1);
		assertEquals(1, log.split("AccrueBill.FinalizeBill \\{").length - 1);
		assertTrue(log.contains("AccrueBill.FinalizeBill {inloc=ATL, inbillkey=501, inamount=9.5}"));
	}

	@Test
	public void elsCallUsesGoalConnection() throws Exception {
		Properties props = new Properties();
		// These els.goal.* keys supply the connection instead of a properties file.
		props.setProperty("els.goal.host", "localhost");
		props.setProperty("els.goal.port", "" + port);
		props.setProperty("els.goal.timeout", "5000");
		assertEquals("0|", TcaInvoker.invokeELSCallService(props, "/els/g.txt", "ATL"));
		assertTrue(calls.toString().contains("ELSCall {inloc=ATL, infile=/els/g.txt}"));
	}

	@Test
	public void ediFileServiceSendsPrependedFileAndFailsOnCode() throws Exception {
		// A class in the default package cannot be imported from a named package, so it is loaded
		// by name and called by reflection; both overloads are static, hence the null target.
		Class<?> edi = Class.forName("FenvatraEdiFunctions");
		Method byText = edi.getMethod("callEdiFileService", String.class, String.class, String.class, String.class,
				String.class, String.class);
		Method byInt = edi.getMethod("callEdiFileService", String.class, int.class, String.class, int.class,
				String.class, String.class);
		// "IN/" plus the trimmed " a.edi " matches the code-0 answer, so the text overload returns
		// an empty string.
		assertEquals("", byText.invoke(null, "localhost", "" + port, "IN/", "5000", "ATL", " a.edi "));
		try {
			byInt.invoke(null, "localhost", port, "IN/", 5000, "ATL", "b.edi");
			fail();
		} catch (InvocationTargetException e) {
			// Reflection wraps the thrown exception, so the message is on its cause; the default
			// code 9 has no message, so nothing follows the dash.
			assertEquals("Error in service EDICallService: 9 - ", e.getCause().getMessage());
		}
	}
}
