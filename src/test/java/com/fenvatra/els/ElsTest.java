/*
 * Runs the ELS feed end to end inside one JVM. Setup loads the shipped properties and starts an
 * ElsHost on free ports for every socket port key. It also starts a TCAServer and adds the BAD and
 * OFF locations. The combined settings are stored in temporary files, which TaskController,
 * JavaComponent and TcaInvoker read. Files in the data folder are queued, sent to the socket of
 * their location and archived. Sending runs on background threads, so tests poll the received
 * files and the queue table. TaskController's static state is shared across tests, so a test can
 * see work that another test started.
 */
package com.fenvatra.els;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import els.ElsHost;

import com.fenvatra.tca.TcaInvoker;
import com.fenvatra.tca.remote.JavaComponent;
import com.fenvatra.tca.services.ElsPerformanceServiceService;
import com.fenvatra.tca.services.FenvatraJavaApplication;
import com.fenvatra.tca.services.SendElsDataServiceService;
import com.transoft.remote.TCAServer;

/**
 * The ELS feed through the stand-in TCA server and the stand-in ELS host (locations ATL and ORL);
 * location BAD is a host that answers every line with the failure ack, OFF one that is down. The
 * queue is an in-memory Derby database.
 */
public class ElsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static ElsHost host;
	private static ServerSocket bad;
	private static File received, data, archive, config, tcaProps;

	@BeforeClass
	public static void start() throws Exception {
		// The property is set only when it is not given already, so Derby's log goes to the
		// temporary folder.
		if (System.getProperty("derby.stream.error.file") == null)
			System.setProperty("derby.stream.error.file", tmp.newFile("derby.log").getPath());
		Properties p = new Properties();
		try (InputStream in = new FileInputStream("config/fenvatra.properties")) {
			p.load(in);
		}
		// Port 0 lets ElsHost bind each socket on a free port. The real ports are then written
		// back into the same keys, so the feed connects to them.
		for (String key : p.stringPropertyNames())
			if (key.startsWith("els.socket.") && key.contains(".port."))
				p.setProperty(key, "0");
		Properties users = new Properties();
		try (InputStream in = new FileInputStream("config/els-users.properties")) {
			users.load(in);
		}
		received = tmp.newFolder("received");
		host = new ElsHost(p, users, received);
		for (String key : p.stringPropertyNames())
			if (key.startsWith("els.socket.") && key.contains(".port."))
				p.setProperty(key, "" + host.port(key));
		// This listener serves exactly one connection. It reads until a 0x04 byte, writes the byte
		// 21 back and waits for one more byte before closing. Any error, such as the socket
		// closing in teardown, ends the thread quietly.
		bad = new ServerSocket(0);
		new Thread(() -> {
			try (Socket s = bad.accept()) {
				while (s.getInputStream().read() != 0x04) {
				}
				s.getOutputStream().write(21);
				s.getInputStream().read();
			} catch (Exception e) {
				// closed
			}
		}).start();
		int off;
		// Binding a socket and closing it again leaves a port that nothing listens on. OFF uses
		// that port, so connections to it are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			off = s.getLocalPort();
		}
		p.setProperty("els.socket.host.BAD", "localhost");
		p.setProperty("els.socket.host.OFF", "localhost");
		for (String type : new String[] { "plan", "actual", "perf" }) {
			p.setProperty("els.socket." + type + ".port.BAD", "" + bad.getLocalPort());
			p.setProperty("els.socket." + type + ".port.OFF", "" + off);
		}
		int tcaPort = TCAServer.start(0, new Properties());
		data = tmp.newFolder("data");
		archive = tmp.newFolder("archive");
		set(p, "els.data.dir", data.getPath(), "els.data.archiveDir", archive.getPath(), "els.db.dbUrl", "jdbc:derby:memory:elsqueue;create=true",
				"els.db.shutdown.dbUrl", "jdbc:derby:memory:elsqueue;shutdown=true", "els.retry.wait", "600000", "els.pool.shutdown.wait", "2000");
		config = store(p);
		tcaProps = store(set(new Properties(), "host", "localhost", "port", "" + tcaPort, "timeout", "20000"));
		// Both static entry points are pointed at the combined file before any service or
		// controller runs.
		JavaComponent.propertiesFileName = config.getPath();
		TaskController.resetInterface(config.getPath());
	}

	@AfterClass
	public static void stop() throws Exception {
		TCAServer.stop();
		host.stop();
		bad.close();
	}

	private static Properties set(Properties p, String... keyValues) {
		for (int i = 0; i < keyValues.length; i += 2)
			p.setProperty(keyValues[i], keyValues[i + 1]);
		return p;
	}

	private static File store(Properties p) throws Exception {
		File f = tmp.newFile();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
		return f;
	}

	private static FenvatraJavaApplication app() throws Exception {
		FenvatraJavaApplication app = new FenvatraJavaApplication();
		TcaInvoker.connectTca(app, com.fenvatra.util.PropertyUtils.createProperties(tcaProps.getPath()));
		return app;
	}

	private static int queued(String loc) throws Exception {
		// The in-memory queue database is reached by name and exists only inside this JVM.
		try (Connection c = DriverManager.getConnection("jdbc:derby:memory:elsqueue", "fenvatra", "fenvatra");
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM QUEUE_TABLE WHERE LOC = '" + loc + "'")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private static String waitFor(File f, int lines) throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds, until the file has the expected
		// number of lines. It then returns the content whether or not that count was reached.
		for (int i = 0; i < 100 && !(f.exists() && Files.readAllLines(f.toPath()).size() >= lines); i++)
			Thread.sleep(100);
		return Files.readString(f.toPath());
	}

	@Test
	public void sendElsDataSendsEachFileToItsLocationInOrder() throws Exception {
		// The file names select the location and type: ATL files go out in the order of their
		// numbers. other.A does not match the pattern and stays in the data folder.
		Files.writeString(new File(data, "ELSATL01.A").toPath(), "a1\na2\n");
		Files.writeString(new File(data, "ELSATL02.A").toPath(), "a3\n");
		Files.writeString(new File(data, "ELSORL01.P").toPath(), "p1\n");
		Files.writeString(new File(data, "other.A").toPath(), "x\n");
		SendElsDataServiceService service = app().getSendElsDataServiceService();
		// An empty inDataFile makes the service pick up every matching file in the data folder.
		service.setinDataFile("");
		service.execute();
		assertEquals(0, service.getoutErrCode());
		assertEquals("a1\na2\na3\n", waitFor(new File(received, "ATL.A"), 3));
		assertEquals("p1\n", waitFor(new File(received, "ORL.P"), 1));
		assertTrue(new File(archive, "ELSATL02.A").exists());
		assertTrue(new File(data, "other.A").exists());
		// Queue rows can be removed after the received file is already complete, so the queue
		// count is polled as well.
		for (int i = 0; i < 50 && queued("ATL") + queued("ORL") > 0; i++)
			Thread.sleep(100);
		assertEquals(0, queued("ATL") + queued("ORL"));
	}

	@Test
	public void aFailureAckLeavesTheRowForTheRetry() throws Exception {
		Files.writeString(new File(data, "ELSBAD01.A").toPath(), "b1\n");
		// main starts the controller, which picks up the BAD file. The 21 reply fails the send, so
		// a retry task keyed location,SEND,type appears and the row stays queued.
		TaskController.main(new String[0]);
		for (int i = 0; i < 100 && !TaskController.retryTasks.containsKey("BAD,SEND,A"); i++)
			Thread.sleep(100);
		assertTrue(TaskController.retryTasks.containsKey("BAD,SEND,A"));
		assertEquals(1, queued("BAD"));
	}

	@Test
	public void performanceRequestAnswersTheUsersFigures() throws Exception {
		ElsPerformanceServiceService service = app().getElsPerformanceServiceService();
		service.setinlocation("ATL");
		service.setinUser("jsmith");
		service.execute();
		assertEquals("2026-12-17 06:45:12.000", service.getoutLastTime());
		assertEquals("A", service.getoutUserDef());
		assertEquals(95.5, service.getoutPerformance(), 0.001);
		assertEquals(87.5, service.getoutUtilization(), 0.001);
	}

	@Test
	public void performanceRequestToAHostThatIsDownFailsWithTheCause() throws Exception {
		try {
			// The failure arrives as an ExecutionException whose cause is the refused connection
			// to OFF.
			TaskController.sendPerformanceRequest(20000, "OFF", "jsmith");
			fail();
		} catch (ExecutionException expected) {
			assertTrue(expected.getCause() instanceof ConnectException);
		}
	}

	@Test
	public void aLoadFailingPartwayQueuesNothingOfTheFile() throws Exception {
		File bad = tmp.newFile("ELSXYZ01.A"), good = tmp.newFile("ELSXYZ02.A");
		// The second line is 2000 characters long, so its insert fails after the first line. The
		// later count of 1 shows that none of the bad file's lines were kept and only the good
		// file's line was.
		Files.writeString(bad.toPath(), "x1\n" + "x".repeat(2000) + "\n");
		Files.writeString(good.toPath(), "x3\n");
		RecordProcessor rp = new RecordProcessor();
		rp.connect(config.getPath());
		try {
			rp.loadRecords(bad.getPath(), "A", "XYZ");
			fail();
		} catch (SQLException expected) {
			// the second line is longer than a queue row holds
		}
		rp.loadRecords(good.getPath(), "A", "XYZ");
		rp.disconnectAll();
		assertEquals(1, queued("XYZ"));
	}

	@Test
	public void showQueueCutsLongOutputAndResetEmptiesTheQueue() throws Exception {
		// Thirty paths make the SHOW_QUEUE answer long. It starts with the count and the list, is
		// cut at 250 characters, and ends in "...." followed by the "|0|" suffix.
		for (int i = 0; i < 30; i++)
			TaskController.queuedFiles.add("/els/data/ELSATL" + i + ".A");
		String shown = TcaInvoker.invokeRunCustomCommand(tcaProps.getPath(), "SHOW_QUEUE", "");
		assertTrue(shown, shown.startsWith("30: [/els/data/ELSATL0.A, "));
		assertEquals("....|0|", shown.substring(250));
		// RESET_ELS answers null before the suffix and empties queuedFiles, yet the ATL executor
		// is still registered afterwards.
		assertEquals("null|0|", TcaInvoker.invokeRunCustomCommand(tcaProps.getPath(), "RESET_ELS", ""));
		assertEquals("0: []|0|", TcaInvoker.invokeRunCustomCommand(tcaProps.getPath(), "SHOW_QUEUE", ""));
		assertTrue(TaskController.executors.containsKey("ATL"));
	}

	@Test
	public void stopEndsTheTcaServer() throws Exception {
		int port;
		// A free port goes to a separate TCAServer process, so STOP ends that JVM and leaves the
		// in-process server running.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File server = store(set(new Properties(), "tca.server.port", "" + port, "tca.server.v4.answers", "config/tca-v4-answers.properties"));
		File tca = store(set(new Properties(), "host", "localhost", "port", "" + port, "timeout", "20000"));
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dtca.server.config=" + server,
				"-Dfenvatra.config=" + config, "-Dderby.system.home=" + tmp.getRoot(), "-cp", System.getProperty("java.class.path"), TCAServer.class.getName()).inheritIO().start();
		// Waits up to about ten seconds for the child process to accept connections.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("localhost", port)) {
				break;
			} catch (java.net.ConnectException e) {
				Thread.sleep(100);
			}
		}
		try {
			TcaInvoker.invokeRunCustomCommand(tca.getPath(), "STOP", "");
			fail();
		} catch (Exception expected) {
			// the server ends before it answers
		}
		// An exit status of 0 shows that STOP shut the child down normally.
		assertEquals(0, p.waitFor());
	}
}
