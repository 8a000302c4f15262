/*
 * Runs JavaComponent's services end to end against servers started in this JVM: a TCAServer with
 * canned answers, a GreenMail SMTP server, an Apache FTP server, a ReportServer and a
 * ClarityService. It also uses a local MySQL-protocol database that is dropped and rebuilt from
 * the bundled schema scripts. startServers copies the shipped config files with their ports, paths
 * and URLs rewritten, sets system properties and loads JavaComponent's properties, so every test
 * depends on it having run. Services are reached through the nested application's proxies or its
 * generic call, through the TcaInvoker command line with its output captured, and through a
 * TcaInvokerServer over a socket.
 */
package com.fenvatra.tca.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Properties;
import java.util.Scanner;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import clarity.ClarityService;

import com.crystaldecisions.standin.ReportServer;
import com.fenvatra.ftp.FtpControllerTest;
import com.fenvatra.tca.TcaInvoker;
import com.fenvatra.tca.TcaInvokerServer;
import com.fenvatra.tca.services.ConvertDateService;
import com.fenvatra.tca.services.SendEbiMsgServiceService;
import com.fenvatra.tca.services.SendEmailServiceService;
import com.fenvatra.tca.services.FtpPutService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.transoft.cfa.ServiceProxy;
import com.transoft.remote.TCAServer;

/**
 * JavaComponent's services as TCA runs them: hosted by the stand-in TCA server, called through the
 * project's proxies (or by parameter names where none exists), with the TcaInvoker command line and
 * TcaInvokerServer in front. The mail, FTP, report and Clarity servers run in-process; the FTP and
 * Clarity tables are in their own MariaDB database.
 */
public class JavaComponentTest {

	/**
	 * Name of the test database; startServers drops any existing database of this name before
	 * creating it, and stopServers drops it again.
	 */
	private static final String DB = "fenvatra_jc_test";
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Shared log of TCAServer and JavaComponent messages; it is never cleared, so tests search it
	 * for their lines rather than compare it whole.
	 */
	private static final StringWriter calls = new StringWriter();
	private static GreenMail mail;
	private static FtpServer ftp;
	private static ReportServer boe;
	private static ClarityService clarity;
	private static Connection db;
	/**
	 * Set in startServers: root is the FTP server's home, events receives the event files, goal is
	 * the local ELS goal directory, and config, tcaProps and ftpProps are the rewritten settings
	 * files.
	 */
	private static File root, events, goal, config, tcaProps, ftpProps;
	private static int tcaPort;

	@BeforeClass
	public static void startServers() throws Exception {
		Logger.getLogger(TCAServer.class).addAppender(new WriterAppender(new PatternLayout("%m%n"), calls));
		Logger.getLogger(JavaComponent.class).addAppender(new WriterAppender(new PatternLayout("%m%n"), calls));
		Properties answers = new Properties();
		answers.setProperty("AddPO.PONO", "778899");
		answers.setProperty("CallSvc[inProgram/RECALCINV].outErrCode", "12");
		answers.setProperty("CallSvc[inProgram/RECALCINV].outErrMsg", "Inventory file locked");
		tcaPort = TCAServer.start(0, answers);
		// dynamicPort avoids a fixed SMTP port; the port chosen is written into the config copy
		// below.
		mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		mail.setUser("fenvatra", "secret");
		root = tmp.newFolder("ftproot");
		FtpServerFactory factory = FtpControllerTest.ftpServerFactory(root);
		ftp = factory.createServer();
		ftp.start();
		boe = new ReportServer("config/boe-server.properties");
		int boePort = boe.start(0);
		clarity = new ClarityService(0);

		// Connects without selecting a database, so the test database can be dropped and
		// recreated; a local root login with an empty password must be accepted.
		db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
		Statement st = db.createStatement();
		st.execute("DROP DATABASE IF EXISTS " + DB);
		st.execute("CREATE DATABASE " + DB);
		st.execute("USE " + DB);
		for (String schema : new String[] { "/sql/ftp-mysql.sql", "/sql/clarity.sql" }) {
			try (InputStream in = JavaComponentTest.class.getResourceAsStream(schema)) {
				// Removes whole-line "--" comments and splits on ';', skipping blank pieces, so
				// the schema scripts must not hold a semicolon inside a statement.
				for (String sql : new String(in.readAllBytes()).replaceAll("(?m)^--.*$", "").split(";"))
					if (sql.trim().length() > 0)
						st.execute(sql);
			}
		}
		st.execute("INSERT INTO EI_TRADE_MASTER VALUES (1, 'ACME')");
		// The partner's FTP port is read back from the factory's default listener, so it matches
		// the server started above.
		st.execute("INSERT INTO EI_TRADE_FTP_PARTNER (FTP_PARTNER_ID,PARTKEY,SITE_ID,FTP_HOST,FTP_PORT,FTP_USER,FTP_PASSWORD) VALUES (1,1,1,'localhost',"
				+ factory.getListener("default").getPort() + ",'ftpuser','secret')");
		// Outbound 810 files for any DUNS (*) go to /in; the next row routes DUNS 0002 to /busy
		// with a pattern check for .lock files.
		st.execute("INSERT INTO EI_TRADE_FTP_DIRECTORY (FTP_PARTNER_ID,DIRECTION,DUNS,FILE_TYPE,REMOTE_PATH) VALUES (1,'O','*','810','/in')");
		st.execute("INSERT INTO EI_TRADE_FTP_DIRECTORY (FTP_PARTNER_ID,DIRECTION,DUNS,FILE_TYPE,REMOTE_PATH,PATTERN_CHECK) VALUES (1,'O','0002','810','/busy','.*\\\\.lock')");
		goal = tmp.newFolder("goal");
		// Inbound rule: files named goal.* in /goal are fetched with mget into the local goal
		// directory and deleted on the server, as launchElsGoalProcess checks.
		st.execute("INSERT INTO EI_TRADE_FTP_DIRECTORY (FTP_PARTNER_ID,DIRECTION,REMOTE_PATH,FILE_NAME,DO_MGET,LOCAL_PATH,DELETE_FILE) VALUES (1,'I','/goal','goal\\\\..*','Y','"
				+ goal.getPath() + "','Y')");
		new File(root, "in").mkdir();
		Files.createDirectories(Paths.get(root.getPath(), "busy"));
		// This file matches the /busy pattern check, so puts for DUNS 0002 are refused with code
		// 101.
		Files.writeString(Paths.get(root.getPath(), "busy", "busy.lock"), "");

		// the shipped settings files, pointed at the servers above
		String dbUrl = "jdbc:mysql://127.0.0.1:3306/" + DB + "?useSSL=false";
		// store writes each copy to a new temp file, so the shipped config files are only read.
		ftpProps = store(load("config/ftp.properties"), "dbUrl", dbUrl, "ftp.numRetries", "0");
		File boeProps = tmp.newFile("BOEConnection.properties");
		// A plain text replace, so the shipped file must contain the fixed local host and port
		// being replaced, or the report connection is left unchanged.
		Files.writeString(boeProps.toPath(), Files.readString(Paths.get("config/BOEConnection.properties")).replace("127.0.0.1:8480", "127.0.0.1:" + boePort));
		tcaProps = store(load("config/tca.properties"), "port", "" + tcaPort, "timeout", "20000", "els.goal.port", "" + tcaPort);
		events = tmp.newFolder("events");
		// The event service writes its files here; sendEmailAndEbiMessage reads them back.
		System.setProperty("extol.event.dir", events.getPath());
		config = store(load("config/fenvatra.properties"), "mail.smtp.port", "" + mail.getSmtp().getPort(), "ftp.propFile", ftpProps.getPath(),
				"clarityUrl", "http://127.0.0.1:" + clarity.getPort() + "/MainService.asmx", "clarity.tca.port", "" + tcaPort,
				"clarity.db.dbUrl", dbUrl, "boe.connection.props", boeProps.getPath(), "boe.export.dir", tmp.newFolder("export").getPath(),
				"els.goal.dir", goal.getPath(), "els.goal.archive.dir", tmp.newFolder("goal-archive").getPath(), "els.goal.port", "" + tcaPort);
		// The system property, the static field and the reload must all follow the rewritten
		// config, so JavaComponent's static properties point at these servers.
		System.setProperty(JavaComponent.FENVATRA_CONFIG_PROPERTY, config.getPath());
		JavaComponent.propertiesFileName = config.getPath();
		JavaComponent.loadPropertiesFile();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		TCAServer.stop();
		mail.stop();
		ftp.stop();
		boe.stop();
		clarity.stop();
		db.createStatement().execute("DROP DATABASE IF EXISTS " + DB);
		db.close();
		// Also clears three JNDI naming keys that this class never sets, so later test classes in
		// the same JVM do not inherit any of these values.
		for (String key : new String[] { "fenvatra.config", "extol.event.dir", "java.naming.provider.url", "java.naming.factory.initial", "java.naming.factory.url.pkgs" })
			System.clearProperty(key);
	}

	/**
	 * The path is relative to the working directory, so the tests must run from the directory that
	 * holds config/.
	 */
	private static Properties load(String file) throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}

	/**
	 * keyValues alternates key and value, and each pair overrides p; an odd count throws on the
	 * last key. The result goes to a fresh temp file.
	 */
	private static File store(Properties p, String... keyValues) throws Exception {
		for (int i = 0; i < keyValues.length; i += 2)
			p.setProperty(keyValues[i], keyValues[i + 1]);
		File f = tmp.newFile();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
		return f;
	}

	/** The TCA client's application; call() runs a service that has no proxy by its parameter names. */
	static class FenvatraJavaApplication extends com.fenvatra.tca.services.FenvatraJavaApplication {
		/**
		 * Connects with the rewritten TCA settings, so an instance can only be made after
		 * startServers has run.
		 */
		FenvatraJavaApplication() throws Exception {
			TcaInvoker.connectTca(this, load(tcaProps.getPath()));
		}

		/**
		 * inputs alternates name and value, so the proxy declares inputs.length/2 inputs and one
		 * output per outs name. For ("a","x","n",3), input 0 is set to "x" with setInputStr and
		 * input 1 to 3 with setInputInt. Values must be String or Integer, and the connection is
		 * closed after the one call.
		 */
		String[] call(String name, String[] outs, Object... inputs) throws Exception {
			ServiceProxy proxy = new ServiceProxy() {
				String[] values = new String[outs.length];

				protected void init() {
					service.init(name, inputs.length / 2, outs.length, 0);
					for (int i = 0; i < inputs.length; i += 2)
						service.initInParameter(i / 2, (String) inputs[i], 1, 0, 0);
					for (int i = 0; i < outs.length; i++)
						service.initOutParameter(i, outs[i], 1, 0, 0);
				}

				public void execute() throws Exception {
					// Starting at 1 visits only the values; i/2 gives the parameter index, for
					// example i=3 gives parameter 1.
					for (int i = 1; i < inputs.length; i += 2)
						if (inputs[i] instanceof Integer)
							service.setInputInt(i / 2, (Integer) inputs[i]);
						else
							service.setInputStr(i / 2, (String) inputs[i]);
					service.execute();
					for (int i = 0; i < outs.length; i++)
						values[i] = service.getOutputStr(i);
				}

				public void executeAsync() {
				}

				public boolean poll() {
					return false;
				}

				@Override
				public String toString() {
					// The outputs are joined by '|' so that call can split them back; an output
					// left unset prints as "null", and a value containing '|' would split into
					// extra outputs.
					return String.join("|", values);
				}
			};
			register(proxy);
			proxy.execute();
			disconnect();
			// The limit -1 keeps trailing empty outputs, so "0|" splits into "0" and "".
			return proxy.toString().split("\\|", -1);
		}
	}

	/**
	 * Runs TcaInvoker.main in this JVM with System.out swapped for a buffer, and restores the
	 * stream in finally even if main throws. The command's result is the last line printed.
	 */
	private static String invoker(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			TcaInvoker.main(args);
		} finally {
			System.setOut(out);
		}
		// the last line; the in-process servers print too
		String[] lines = buf.toString().trim().split("\n");
		// If nothing was printed, split yields one empty string, so the result is "" and no
		// exception is thrown.
		return lines[lines.length - 1];
	}

	/**
	 * count is the total number of messages held, not the number of new ones, because the server
	 * keeps messages from earlier tests. The method fails unless that many arrive within 5 s, and
	 * returns the newest.
	 */
	private static MimeMessage lastMail(int count) throws Exception {
		assertTrue(mail.waitForIncomingEmail(5000, count));
		MimeMessage[] received = mail.getReceivedMessages();
		return received[received.length - 1];
	}

	@Test
	public void convertDateAnswersInTheReturnFormat() throws Exception {
		ConvertDateService service = new FenvatraJavaApplication().getConvertDateService();
		service.setinValue("12.17.26 14:05");
		service.setinFormat("MM.dd.yy HH:mm");
		service.execute();
		assertEquals("20261217", service.getoutDate());
		assertEquals("1405000", service.getoutTime());
		// The same service instance answers error code 100 for a null format instead of throwing.
		service.setinFormat(null);
		service.execute();
		assertEquals(100, service.getoutErrCode());
	}

	@Test
	public void sendEmailAndEbiMessage() throws Exception {
		int before = mail.getReceivedMessages().length;
		File a = tmp.newFile("x_a.txt");
		Files.writeString(a.toPath(), "attached");
		SendEmailServiceService email = new FenvatraJavaApplication().getSendEmailServiceService();
		email.setinToAddress("ops@fenvatra.example");
		email.setinFrom("tca@fenvatra.example");
		email.setinSubject("Nightly");
		email.setinBody("See attached");
		// Two attachment paths joined by '|', a file and a directory; only the file is attached,
		// as part 1 after the body, named without its x_ prefix.
		email.setinAttachments(a.getPath() + "|" + tmp.newFolder("notAFile").getPath());
		email.execute();
		assertEquals(0, email.getoutErrCode());
		MimeMessage m = lastMail(before + 1);
		assertEquals("Nightly", m.getSubject());
		assertEquals("a.txt", ((Multipart) m.getContent()).getBodyPart(1).getFileName());
		assertEquals(2, ((Multipart) m.getContent()).getCount());
		// With no attachments, the message holds only the body part.
		email.setinAttachments(null);
		email.execute();
		assertEquals(0, email.getoutErrCode());
		assertEquals(1, ((Multipart) lastMail(before + 2).getContent()).getCount());

		SendEbiMsgServiceService ebi = new FenvatraJavaApplication().getSendEbiMsgServiceService();
		ebi.setinEvent("com.fenvatra.test");
		// name=value pairs separated by '|' become property.<name> entries in the event file, and
		// the content of the payload file becomes the payload entry.
		ebi.setinProperties("po=4501|loc=ATL");
		ebi.setinPayload(a.getPath());
		ebi.execute();
		assertEquals(0, ebi.getoutErrCode());
		// Reads the first file in events; only this test writes events in this class, so that file
		// is this event.
		Properties event = load(events.listFiles()[0].getPath());
		assertEquals("com.fenvatra.test", event.getProperty("type"));
		assertEquals("ATL", event.getProperty("property.loc"));
		assertEquals("attached", event.getProperty("payload"));
	}

	@Test
	public void ftpPutSendsTheFileAndAnswers101OnAPatternMatch() throws Exception {
		File f = tmp.newFile("inv.txt");
		Files.writeString(f.toPath(), "invoice");
		FtpPutService put = new FenvatraJavaApplication().getFtpPutService();
		put.setinFileName(f.getPath());
		put.setinPartner("ACME");
		put.setinSiteId("1");
		put.setinDuns("0001");
		// ACME, site 1, DUNS 0001 and type 810 match the '*' DUNS row, so the file lands in /in
		// under its own name.
		put.setinFileType("810");
		put.execute();
		assertEquals(0, put.getoutErrCode());
		assertEquals("invoice", Files.readString(Paths.get(root.getPath(), "in", "inv.txt")));
		// DUNS 0002 selects /busy, where busy.lock matches the pattern check, so the put answers
		// 101.
		put.setinDuns("0002");
		put.execute();
		assertEquals(101, put.getoutErrCode());
		put.setinPartner("");
		put.execute();
		assertEquals(2, put.getoutErrCode());
	}

	@Test
	public void launchElsGoalProcessPollsTheGoalFilesAndSendsThemToElsCall() throws Exception {
		Files.createDirectories(Paths.get(root.getPath(), "goal"));
		// A file in the server's /goal directory is picked up by the inbound mget rule.
		Files.writeString(Paths.get(root.getPath(), "goal", "goal.ATL"), "goals");
		// The command returns before the fetched file has been handled, so the loop below waits
		// for the archive and the empty work queue.
		assertEquals("0|0|", invoker("launchELSGoalProcess", tcaProps.getPath(), "ACME", ftpProps.getPath()));
		File archived = new File(load(config.getPath()).getProperty("els.goal.archive.dir"), "goal.ATL");
		// Polls up to 100 times, 100 ms apart (about 10 s), until the file is archived and
		// fileController's work queue is empty.
		for (int i = 0; i < 100 && !(archived.exists() && JavaComponent.fileController.getWorkQueue().isEmpty()); i++)
			Thread.sleep(100);
		assertEquals("goals", Files.readString(archived.toPath()));
		// ELSCall gets the canonical path of the fetched local file, with inloc ATL matching the
		// file name's suffix.
		assertTrue(calls.toString().contains("ELSCall {inloc=ATL, infile=" + new File(goal, "goal.ATL").getCanonicalPath() + "}"));
		// The rule's DELETE_FILE Y leaves /goal empty on the server.
		assertEquals(0, new File(root, "goal").list().length);
		assertEquals("{}|0|", invoker("invokeRunCustomCommand", tcaProps.getPath(), "GOAL_QUEUE", ""));
	}

	@Test
	public void runReportMailsThePdf() throws Exception {
		int before = mail.getReceivedMessages().length;
		// Report parameters are name=value pairs joined by '|'; the mailed PDF must show the Order
		// ID value and come from the configured sender.
		assertEquals("0|", invoker("RunReport", tcaProps.getPath(), "po", "Clarity POs", "Purchase Order Number=5|Order ID=6", "PO Reports",
				"buyer@fenvatra.example"));
		MimeMessage m = lastMail(before + 1);
		assertEquals("reports@fenvatra.example", m.getFrom()[0].toString());
		assertTrue(new String(((Multipart) m.getContent()).getBodyPart(1).getInputStream().readAllBytes()).contains("(Order ID=6)"));
	}

	@Test
	public void addPoStagesV1LinesAndForwardsTheOthersToV4() throws Exception {
		int before = mail.getReceivedMessages().length;
		// As these checks show, location 001 is staged in the Clarity tables and mailed, while 043
		// goes to V4's AddPO, whose 778899 comes from TCAServer.
		String[] v1 = addPo("001", "SEQ1");
		// The one header comment "PU#77 rush DOCK 0830" comes back split into the pickup code, the
		// dock time and the remaining text "rush".
		ResultSet rs = db.createStatement().executeQuery("SELECT h.REC_ID, d.PICKUP_CODE, d.DOCK_TIME, d.HEADER_COMMENT, d.STATUS FROM "
				+ DB + ".CLARITYPOHDR h JOIN " + DB + ".CLARITYPODTL d ON d.SEQUENCE_ID = h.SEQUENCE_ID WHERE h.SEQUENCE_ID = 'SEQ1'");
		assertTrue(rs.next());
		assertEquals(v1[0], rs.getString(1));
		assertEquals("PU#77", rs.getString(2));
		assertEquals("DOCK 0830", rs.getString(3));
		assertEquals("rush", rs.getString(4));
		assertEquals("C", rs.getString(5));
		MimeMessage m = lastMail(before + 1);
		assertEquals("PO " + v1[0] + " for Vendor V9", m.getSubject());
		assertTrue(new String(((Multipart) m.getContent()).getBodyPart(1).getInputStream().readAllBytes()).contains("(Order ID=SEQ1)"));

		assertEquals("778899", addPo("043", "SEQ2")[0]);
		assertTrue(calls.toString().contains("FenvatraPurchApplication AddPO {"));
		assertTrue(calls.toString().contains("sequenceid=SEQ2"));
		// The non-numeric skuApprvdQty makes the service fail; the failure shows only in the log,
		// so this call returns normally.
		new FenvatraJavaApplication().call("AddPO", new String[] { "pono" }, "sequenceID", "SEQ3", "expdate", 0, "skuApprvdQty", "twelve");
		assertTrue(calls.toString().contains("Component error: Error in AddPO service for sequence SEQ3"));
	}

	private static String[] addPo(String loc, String seq) throws Exception {
		// Only the location, set in both skuDestID fields, and the sequence vary; the Integer
		// values go in through setInputInt.
		return new FenvatraJavaApplication().call("AddPO", new String[] { "pono" }, "sequenceID", seq, "skuItemNum", "I1",
				"skuItemDesc", "Item", "skuDestID", loc, "orderDlvryDate", "20261220", "skuSourceID", "V9", "skuSrcShipPt", "S1", "skuDestID2", loc,
				"skuApprvdQty", "12.6", "skuFwdBuyQty", 0, "skuPlannedQty", 13, "OrderSourceFlg", "C", "SysOrderFlg", "N", "AltSourceFlg", "N",
				"AltSourceID", "", "TransShrtQty", 0, "skuAvgPrchPrc", "2.5", "skuMinPrchQty", 1, "skuMltBuyUnits", 1, "OrderDate", "20261217",
				"FOB", "D", "DeliveryMethod", "T", "Carrier", "UPS", "Freight", "10.5", "FrtCalcMeth", "F", "Lastline", "Y", "PickupDate", 20261219,
				"ExpDate", 20261221, "HdrComment", "PU#77 rush DOCK 0830", "buyerEmail", "");
	}

	@Test
	public void updatePriceReachesClarity() throws Exception {
		// UpdatePriceService is called by parameter names, and the new price is read back from the
		// in-process Clarity service.
		assertEquals("0", new FenvatraJavaApplication().call("UpdatePriceService", new String[] { "outerrcode" }, "initemnumber", "100234",
				"insourcenum", "S17", "insrcshippt", "SP01", "inloc", "WH1", "initmcost", "12.75")[0]);
		assertEquals(Double.valueOf(12.75), clarity.getSellingPrice("100234", "S17", "SP01", "WH1"));
	}

	@Test
	public void runCustomCommandReloadsPropertiesAndRefusesUnknownCommands() throws Exception {
		// Renames a changed copy over the config file, so LOAD_PROPS has a new sender to reload.
		store(load(config.getPath()), "boe.from.address", "new@fenvatra.example").renameTo(config);
		assertEquals("null|0|", invoker("invokeRunCustomCommand", tcaProps.getPath(), "LOAD_PROPS", ""));
		assertEquals("new@fenvatra.example", JavaComponent.properties.getProperty(JavaComponent.BOE_FROM_ADDRESS_KEY));
		// Output is result|code|message: an unknown command gives a null result and code 2.
		assertEquals("null|2|Unknown command: NOPE", invoker("invokeRunCustomCommand", tcaProps.getPath(), "NOPE", ""));
		// Restores the shipped sender and reloads, because this class does not fix the order in
		// which the report test runs.
		store(load(config.getPath()), "boe.from.address", "reports@fenvatra.example").renameTo(config);
		JavaComponent.loadPropertiesFile();
	}

	@Test
	public void ftpPutFileAndDirFromTheCommandLine() throws Exception {
		File dir = tmp.newFolder("out"), done = tmp.newFolder("done");
		Files.writeString(new File(dir, "ACME__1__0001__810.txt").toPath(), "by name");
		Files.writeString(new File(dir, "ACME__1__0003__810.txt").toPath(), "by dir");
		// Only the path is passed, so routing to /in must come from the double-underscore parts of
		// the file name.
		invoker("FtpPutFile", tcaProps.getPath(), new File(dir, "ACME__1__0001__810.txt").getPath());
		assertEquals("by name", Files.readString(Paths.get(root.getPath(), "in", "ACME__1__0001__810.txt")));
		// Sends the files matching the regex and moves each sent file into done.
		invoker("FtpPutDir", tcaProps.getPath(), dir.getPath(), ".*__0003__.*", done.getPath());
		assertEquals("by dir", Files.readString(Paths.get(root.getPath(), "in", "ACME__1__0003__810.txt")));
		assertTrue(new File(done, "ACME__1__0003__810.txt").exists());
		assertFalse(new File(dir, "ACME__1__0003__810.txt").exists());

		// a refused put ends the program with the service's code
		File busy = new File(dir, "b.txt");
		Files.writeString(busy.toPath(), "x");
		// Runs in a separate JVM because the refused put ends the program with code 101 as its
		// exit status, which would otherwise end this test JVM.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				TcaInvoker.class.getName(), "FtpPutFile", tcaProps.getPath(), busy.getPath(), "ACME", "1", "0002", "810").inheritIO().start();
		assertEquals(101, p.waitFor());
	}

	@Test
	public void tcaInvokerServerRunsCommandLinesAndAnswersOverJmx() throws Exception {
		int port;
		// Binds port 0 to learn a free port and releases it before the server binds it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File settings = store(load("config/tcaInvokerServer.properties"), "tca.invoker.port", "" + port, "tca.port", "" + tcaPort,
				"tca.prog.pollFreq", "200", "tca.shutdown.wait", "2000");
		Thread server = new Thread(() -> TcaInvokerServer.main(new String[] { settings.getPath() }));
		server.start();
		File f = tmp.newFile("srv.txt");
		Files.writeString(f.toPath(), "via server");
		// Retries for up to about 5 s while the server thread opens its socket; only
		// ConnectException is retried.
		for (int i = 0; i < 50; i++) {
			try {
				assertEquals("12|Inventory file locked", command(port, "CallCmp__CallSvc__RECALCINV__001"));
				break;
			} catch (java.net.ConnectException e) {
				Thread.sleep(100);
			}
		}
		assertTrue(calls.toString().contains("CallSvc {inloc=001, inprogram=RECALCINV}"));
		assertEquals("0|", command(port, "JavaComponent__FtpPut__ACME__1__0001__810__" + f.getPath() + "++" + tcaPort));
		assertEquals("via server", Files.readString(Paths.get(root.getPath(), "in", "srv.txt")));

		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("com.fenvatra.mbeans:type=TcaInvoker");
		// The server registers this MBean; it is unregistered at the end so a later run in the
		// same JVM can register it again.
		assertEquals(Collections.emptyList(), mbs.invoke(name, "showActiveTasks", null, null));
		mbs.invoke(name, "reloadProperties", null, null);
		// a STOP from another host is refused
		java.net.InetAddress other = Collections.list(java.net.NetworkInterface.getNetworkInterfaces()).stream()
				.flatMap(i -> Collections.list(i.getInetAddresses()).stream()).filter(a -> a instanceof java.net.Inet4Address && !a.isLoopbackAddress()).findFirst().orElse(null);
		if (other != null) {
			try (Socket s = new Socket(other, port)) {
				s.getOutputStream().write("STOP\n***\n".getBytes());
				s.getInputStream().read();
			}
			// The server still answers after the refused STOP.
			assertEquals("12|Inventory file locked", command(port, "CallCmp__CallSvc__RECALCINV__001"));
		}
		command(port, "STOP");
		// Allows main up to 20 s to return after STOP.
		server.join(20000);
		assertFalse(server.isAlive());
		mbs.unregisterMBean(name);
	}

	/**
	 * Sends the line and the *** terminator, then reads until the server closes the connection; a
	 * close with no data gives "" through NoSuchElementException.
	 */
	private static String command(int port, String line) throws Exception {
		try (Socket s = new Socket("localhost", port)) {
			PrintWriter w = new PrintWriter(s.getOutputStream(), true);
			w.println(line);
			w.println("***");
			return new Scanner(s.getInputStream()).useDelimiter("\\A").next();
		} catch (java.util.NoSuchElementException e) {
			return "";
		}
	}
}
