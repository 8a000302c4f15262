/*
 * Exercises FtpController and FtpClient end to end. startServers brings up an Apache FtpServer and
 * an SSHD SFTP server, both serving the same temporary root folder. It creates a fresh MariaDB
 * database from the sql/ftp-mysql.sql resource and registers partner ACME with an FTP row for site
 * 1 and an SFTP row for site 2. It also writes a copy of config/ftp.properties aimed at that
 * database. Each test then inserts EI_TRADE_FTP_DIRECTORY rows, runs a put or poll, and checks the
 * files under root or the per-test local folder. Because both servers share root, a remote path
 * like /in1 is the root subfolder in1 on either site.
 */
package com.fenvatra.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.extol.businessprocess.ArrayWrapper;
import com.extol.storage.StorageBroker;
import com.extol.storage.StorageID;

/**
 * Runs the put and poll jobs against an in-process FTP server (site 1) and SFTP server (site 2)
 * sharing one root folder, with the FTP tables in their own MariaDB database.
 */
public class FtpControllerTest {

	private static final String DB = "fenvatra_ftp_test";
	/**
	 * root is the folder both servers expose; events is the folder set as extol.event.dir, from
	 * which tests read mail events back; local is replaced for every test; propFile holds the
	 * settings every job call reads.
	 */
	private static File root, events, local, propFile;
	private static FtpServer ftpServer;
	private static SshServer sshd;
	/**
	 * Opened without a database and switched by USE, so stopServers can still drop DB through it.
	 */
	private static Connection conn;

	/** An FTP server on a free port with the user ftpuser/secret, who may write in root. */
	public static FtpServerFactory ftpServerFactory(File root) throws Exception {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		// Port 0 lets the system pick a free port; the port actually bound is read back later for
		// the site 1 partner row.
		listener.setPort(0);
		serverFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ftpuser");
		user.setPassword("secret");
		user.setHomeDirectory(root.getPath());
		// Write permission covers the uploads, renames and deletes that the puts and the polls
		// with DELETE_FILE or NEW_DIR_ON_SOURCE perform.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		serverFactory.getUserManager().save(user);
		return serverFactory;
	}

	@BeforeClass
	public static void startServers() throws Exception {
		root = Files.createTempDirectory("ftproot").toFile();
		events = Files.createTempDirectory("events").toFile();
		// Both folders become system properties before the first job call in the class runs.
		System.setProperty("extol.event.dir", events.getPath());
		System.setProperty("extol.storage.dir", Files.createTempDirectory("storage").toString());

		FtpServerFactory serverFactory = ftpServerFactory(root);
		ftpServer = serverFactory.createServer();
		ftpServer.start();

		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("localhost");
		sshd.setPort(0);
		// Host keys are generated at start, so no key file has to be supplied.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Accepts only the FTP user's name and password, so one login serves both partner rows.
		sshd.setPasswordAuthenticator((u, p, s) -> "ftpuser".equals(u) && "secret".equals(p));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Rooted at the FTP user's home, so both sites see identical paths and files.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		sshd.start();

		// No database in the URL, so the test database can be dropped and recreated from scratch.
		conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
		Statement st = conn.createStatement();
		// Dropping first means a database left by an aborted run never carries rows into this one.
		st.execute("DROP DATABASE IF EXISTS " + DB);
		st.execute("CREATE DATABASE " + DB);
		st.execute("USE " + DB);
		try (InputStream in = FtpControllerTest.class.getResourceAsStream("/sql/ftp-mysql.sql")) {
			// Whole-line -- comments are stripped before splitting on ';', so a ';' inside a
			// comment cannot cut a statement; blank pieces, such as the one after the final ';',
			// are skipped.
			for (String sql : new String(in.readAllBytes()).replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					st.execute(sql);
		}
		// PARTKEY 1 is ACME, and both partner rows below point at it.
		st.execute("INSERT INTO EI_TRADE_MASTER VALUES (1, 'ACME')");
		// Site 1 uses protocol FTP at the port the FTP listener bound.
		row("EI_TRADE_FTP_PARTNER", "FTP_PARTNER_ID,PARTKEY,SITE_ID,FTP_HOST,FTP_PORT,FTP_USER,FTP_PASSWORD,PROTOCOL",
				1, 1, 1, "localhost", serverFactory.getListener("default").getPort(), "ftpuser", "secret", "FTP");
		// Site 2 uses protocol SFTP at the port SSHD bound.
		row("EI_TRADE_FTP_PARTNER", "FTP_PARTNER_ID,PARTKEY,SITE_ID,FTP_HOST,FTP_PORT,FTP_USER,FTP_PASSWORD,PROTOCOL",
				2, 1, 2, "localhost", sshd.getPort(), "ftpuser", "secret", "SFTP");

		// the shipped settings file, pointed at the test database
		Properties p = new Properties();
		// Resolved against the working directory, so the tests must run from the project root.
		try (InputStream in = new FileInputStream("config/ftp.properties")) {
			p.load(in);
		}
		p.setProperty("dbUrl", "jdbc:mysql://localhost:3306/" + DB + "?useSSL=false");
		// Retries are 0 for every job here; aRetriedPutSendsTheWholeFile raises them to 1 only on
		// its own controller.
		p.setProperty("ftp.numRetries", "0");
		// A temp copy, so config/ftp.properties itself is never changed.
		propFile = File.createTempFile("ftp", ".properties");
		try (OutputStream out = new FileOutputStream(propFile)) {
			p.store(out, null);
		}
	}

	@AfterClass
	public static void stopServers() throws Exception {
		// Runs before the servers stop, while conn is still open.
		conn.createStatement().execute("DROP DATABASE IF EXISTS " + DB);
		conn.close();
		ftpServer.stop();
		sshd.stop();
		// FtpClient copies these into system properties; other tests in this JVM must not see them
		for (String key : new String[] { "java.naming.provider.url", "java.naming.factory.initial", "java.naming.factory.url.pkgs" })
			System.clearProperty(key);
	}

	@Before
	public void clearRows() throws Exception {
		// Only directory rows are cleared; partner rows stay, and files under root are not
		// removed, so each test uses remote subfolders of its own.
		conn.createStatement().execute("DELETE FROM EI_TRADE_FTP_DIRECTORY");
		// A new local folder per test, so sources and fetched files from earlier tests never
		// collide.
		local = Files.createTempDirectory("local").toFile();
	}

	private static void row(String table, String cols, Object... values) throws Exception {
		// One '?' per value, e.g. three values give VALUES (?,?,?); cols must name the same number
		// of columns in the same order.
		String marks = String.join(",", Collections.nCopies(values.length, "?"));
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")")) {
			// JDBC parameters are numbered from 1, hence i + 1.
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.execute();
		}
	}

	private static void dir(String cols, Object... values) throws Exception {
		row("EI_TRADE_FTP_DIRECTORY", cols, values);
	}

	private static File file(File dir, String name, String content) throws Exception {
		File f = new File(dir, name);
		// Creates missing parents so nested names like pc/busy.lock work.
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), content);
		return f;
	}

	private static String read(File f) throws Exception {
		return Files.readString(f.toPath());
	}

	private static String[] put(int site, String content) throws Throwable {
		// Always local/data.txt, so each call overwrites the previous call's source.
		String path = file(local, "data.txt", content).getPath();
		// Puts for ACME with DUNS 0001 and type 810; element 3 of the result is the remote name
		// used, which the collision test reads.
		return (String[]) FtpController.put(path, null, propFile.getPath(), "ACME", site, "0001", "810").getArray();
	}

	@Test
	public void clientMainPutsBySixArgumentsOverFtpAndByFileNameOverSftp() throws Exception {
		new File(root, "in1").mkdir();
		new File(root, "in2").mkdir();
		// Site 1 row for DUNS 0001 and type 810: FILE_NAME renames the file with ${partner}, and
		// the mail subject and body use ${remoteFile} and ${host}.
		dir("FTP_PARTNER_ID,DIRECTION,DUNS,FILE_TYPE,REMOTE_PATH,FILE_NAME,WIP_ACTION,EMAIL_TO,EMAIL_SUBJECT,EMAIL_MESSAGE",
				1, "O", "0001", "810", "/in1", "inv_${partner}.txt", "D", "ops@example.com", "sent ${remoteFile}", "to ${host}");
		// Site 2 row with DUNS * for type 850 and no FILE_NAME column.
		dir("FTP_PARTNER_ID,DIRECTION,DUNS,FILE_TYPE,REMOTE_PATH", 2, "O", "*", "850", "/in2");

		// Six arguments: settings file, partner, site, DUNS, file type and the local file.
		FtpClient.main(new String[] { propFile.getPath(), "ACME", "1", "0001", "810", file(local, "a.txt", "invoice").getPath() });
		assertEquals("invoice", read(new File(root, "in1/inv_ACME.txt")));
		// Only the renamed file is left in in1.
		assertArrayEquals(new String[] { "inv_ACME.txt" }, new File(root, "in1").list());
		Properties event = new Properties();
		// Reading listFiles()[0] relies on this being the only event, which the mail poll test
		// arranges by deleting its events.
		try (InputStream in = new FileInputStream(events.listFiles()[0])) {
			event.load(in);
		}
		assertEquals("com.fenvatra.email.send", event.getProperty("type"));
		assertEquals("sent inv_ACME.txt", event.getProperty("property.sub"));
		assertEquals("to localhost", event.getProperty("property.body"));

		// no row for DUNS 0002: the partner's default row (DUNS *) applies, and the name is kept
		FtpClient.main(new String[] { propFile.getPath(), file(local, "ACME__2__0002__850.txt", "order").getPath() });
		assertEquals("order", read(new File(root, "in2/ACME__2__0002__850.txt")));
	}

	@Test
	public void putFromBusinessProcessTakesPathOrStorageId() throws Throwable {
		new File(root, "bp").mkdir();
		// The result array returns PUT_SUCCESS_ARCHIVE, PUT_FAILED_ARCHIVE and DATA_TYPE, followed
		// by the remote name.
		dir("FTP_PARTNER_ID,DIRECTION,DUNS,FILE_TYPE,REMOTE_PATH,PUT_SUCCESS_ARCHIVE,PUT_FAILED_ARCHIVE,DATA_TYPE",
				2, "O", "0001", "810", "/bp", "/arch/ok", "/arch/bad", "X12");

		// Site passed as the string "2" here and as the int 2 below, covering both put overloads.
		ArrayWrapper result = FtpController.put(file(local, "path.txt", "by path").getPath(), null,
				propFile.getPath(), "ACME", "2", "0001", "810");
		assertArrayEquals(new Object[] { "/arch/ok", "/arch/bad", "X12", "path.txt" }, result.getArray());

		// Content written under a new storage location; the put reads it by StorageID and takes
		// the remote name from the last part of /x/orig.txt.
		StorageID node = new StorageID(StorageBroker.createPersistentStorageLocation());
		try (OutputStream out = StorageBroker.getOutputStream(node.getId(), false)) {
			out.write("by node".getBytes());
		}
		result = FtpController.put(node, "/x/orig.txt", propFile.getPath(), "ACME", 2, "0001", "810");
		assertEquals("orig.txt", result.getArray()[3]);
		assertEquals("by path", read(new File(root, "bp/path.txt")));
		assertEquals("by node", read(new File(root, "bp/orig.txt")));
	}

	@Test
	public void collisionActionsAppendUniqueMoveAndOverwrite() throws Throwable {
		// Runs the same sequence over FTP (site 1) and SFTP (site 2), each in its own folder c1 or
		// c2.
		for (int site = 1; site <= 2; site++) {
			File remote = new File(root, "c" + site);
			remote.mkdir();
			// Removes the previous site's row, so exactly one row matches.
			conn.createStatement().execute("DELETE FROM EI_TRADE_FTP_DIRECTORY");
			dir("FTP_PARTNER_ID,DIRECTION,DUNS,FILE_TYPE,REMOTE_PATH,FILE_NAME,WIP_ACTION", site, "O", "0001", "810", "/c" + site, "c.txt", "D");
			File target = new File(remote, "c.txt");
			put(site, "one");
			// A appends to the existing c.txt, so one then two gives onetwo.
			setCollision("A");
			put(site, "two");
			assertEquals("onetwo", read(target));
			setCollision("U");
			// U leaves c.txt alone and writes a new name: c_, then 17 digits, then .txt.
			String unique = put(site, "three")[3];
			assertTrue(unique, unique.matches("c_\\d{17}\\.txt"));
			assertEquals("three", read(new File(remote, unique)));
			setCollision("M");
			// M keeps the name c.txt for the new data; the old content goes to another name, as
			// the count below confirms.
			assertEquals("c.txt", put(site, "four")[3]);
			assertEquals("four", read(target));
			// plain overwrite; without WIP D, as the test FTP server refuses a rename onto an existing name
			conn.createStatement().execute("UPDATE EI_TRADE_FTP_DIRECTORY SET COLLISION_ACTION = '', WIP_ACTION = NULL");
			put(site, "five");
			assertEquals("five", read(target));
			// c.txt, the U file and the M file, which keeps what c.txt held before M
			String[] names = remote.list();
			assertEquals(3, names.length);
			Arrays.sort(names);
			// After sorting, names[0] is c.txt, since '.' sorts before '_'; the moved file is
			// whichever of names[1] and names[2] is not the U file.
			assertEquals("onetwo", read(new File(remote, names[1].equals(unique) ? names[2] : names[1])));
		}
	}

	private static void setCollision(String action) throws Exception {
		// Updates every directory row, which in these tests is the single row in place.
		conn.createStatement().execute("UPDATE EI_TRADE_FTP_DIRECTORY SET COLLISION_ACTION = '" + action + "'");
	}

	@Test
	public void aRetriedPutSendsTheWholeFile() throws Exception {
		new File(root, "r").mkdir();
		dir("FTP_PARTNER_ID,DIRECTION,DUNS,FILE_TYPE,REMOTE_PATH,FILE_NAME", 2, "O", "0001", "810", "/r", "r.txt");
		// An instance rather than the static entry points, so its properties can be changed after
		// loading.
		FtpController ftp = new FtpController();
		ftp.loadProperties(propFile.getPath());
		ftp.getProps().setProperty("ftp.numRetries", "1");
		// the connection drops after the first four bytes of the first try
		InputStream in = new FilterInputStream(new ByteArrayInputStream("0123456789".getBytes())) {
			int reads;
			public int read(byte[] b, int off, int len) throws IOException {
				// reads counts calls: call 0 returns 0123 and call 1 throws. A retry that kept
				// reading the same stream would deliver only 456789, so the assert needs the whole
				// file resent.
				if (reads++ == 1)
					throw new IOException("connection reset");
				// Caps every read at four bytes, so the first call takes exactly 0123.
				return super.read(b, off, Math.min(len, 4));
			}
		};
		ftp.put(in, "r.txt", "ACME", 2, "0001", "810");
		assertEquals("0123456789", read(new File(root, "r/r.txt")));
	}

	/**
	 * The timeout turns a hang on the unclosed ${c into a failure.
	 */
	@Test(timeout = 10000)
	public void replaceSubVarsKeepsBackslashesAndEndsAtAnUnclosedPlaceholder() {
		FtpController ftp = new FtpController();
		// The value must come out unchanged, backslashes included: C:\edi\in stays C:\edi\in.
		ftp.getReplacements().put("localDirectory", "C:\\edi\\in");
		assertEquals("saved in C:\\edi\\in", ftp.replaceSubVars("saved in ${localDirectory}"));
		// A } before any ${ and a ${ with no closing } are both left as written.
		assertEquals("a} b ${c", ftp.replaceSubVars("a} b ${c"));
	}

	@Test
	public void patternCheckMatchRefusesThePut() throws Throwable {
		// The empty busy.lock matches PATTERN_CHECK .*\.lock in /pc, so the put must throw before
		// p.txt is written.
		file(root, "pc/busy.lock", "");
		dir("FTP_PARTNER_ID,DIRECTION,DUNS,FILE_TYPE,REMOTE_PATH,FILE_NAME,PATTERN_CHECK", 1, "O", "0001", "810", "/pc", "p.txt", ".*\\.lock");
		try {
			put(1, "data");
			fail();
		} catch (NamePatternExistsException expected) {
		}
		assertFalse(new File(root, "pc/p.txt").exists());
	}

	@Test
	public void pollFtpSiteFetchesMovesAndDeletesAndReportsAFailingDirectory() throws Exception {
		file(root, "p1/in.txt", "polled");
		new File(root, "p1/done").mkdir();
		// This row fetches in.txt, puts a copy in /p1/done and deletes the source; the next row
		// names a folder that does not exist.
		dir("FTP_PARTNER_ID,DIRECTION,REMOTE_PATH,FILE_NAME,LOCAL_PATH,NEW_DIR_ON_SOURCE,DELETE_FILE",
				1, "I", "/p1", "in.txt", local.getPath(), "/p1/done", "Y");
		dir("FTP_PARTNER_ID,DIRECTION,REMOTE_PATH,FILE_NAME,LOCAL_PATH", 1, "I", "/nosuch", "in.txt", local.getPath());
		// The bad row surfaces as one exception naming partner and site, yet the good row's work
		// still happens, as the asserts below show.
		try {
			FtpController.pollFtpSite(propFile.getPath(), "ACME", 1);
			fail();
		} catch (Exception expected) {
			assertEquals("Error in polling ACME site 1", expected.getMessage());
		}
		assertEquals("polled", read(new File(local, "in.txt")));
		assertEquals("polled", read(new File(root, "p1/done/in.txt")));
		assertFalse(new File(root, "p1/in.txt").exists());
	}

	@Test
	public void pollResolvesTheRemotePathAndMailsOnlyForRowsWithMailSettings() throws Exception {
		file(root, "m1/m.txt", "mailed");
		file(root, "m2/ACME/n.txt", "not mailed");
		dir("FTP_PARTNER_ID,DIRECTION,REMOTE_PATH,FILE_NAME,LOCAL_PATH,EMAIL_TO,EMAIL_SUBJECT,EMAIL_MESSAGE",
				1, "I", "/m1", "m.txt", local.getPath(), "ops@example.com", "got ${remoteFile}", "from ${host}");
		// ${partner} in REMOTE_PATH becomes ACME, so n.txt is found in /m2/ACME.
		dir("FTP_PARTNER_ID,DIRECTION,REMOTE_PATH,FILE_NAME,LOCAL_PATH", 1, "I", "/m2/${partner}", "n.txt", local.getPath());
		// the events are cleared before and after, as the client main test reads the first one
		for (File f : events.listFiles())
			f.delete();
		FtpController.pollFtpSite(propFile.getPath(), "ACME", 1);
		assertEquals("not mailed", read(new File(local, "n.txt")));
		File[] mails = events.listFiles();
		// One event, from the row with mail settings only.
		assertEquals(1, mails.length);
		mails[0].delete();
	}

	@Test
	public void pollFtpSitesMgetJoinsTheMatchesThroughTheTmpDir() throws Exception {
		file(root, "p2/po1.txt", "a");
		file(root, "p2/po2.txt", "b");
		file(root, "p2/other.dat", "c");
		File tmp = Files.createTempDirectory("mget").toFile();
		// With DO_MGET Y, FILE_NAME is a pattern: po\d\.txt matches po1.txt and po2.txt but not
		// other.dat.
		dir("FTP_PARTNER_ID,DIRECTION,REMOTE_PATH,FILE_NAME,DO_MGET,MGET_TMP_DIR,LOCAL_PATH,LOCAL_FILE_NAME,DELETE_FILE",
				2, "I", "/p2", "po\\d\\.txt", "Y", tmp.getPath(), local.getPath(), "all.txt", "Y");
		FtpController.pollFtpSites(propFile.getPath(), "ACME");
		// Matches are joined one per line in no fixed order, so the lines are sorted before
		// comparing.
		String[] lines = read(new File(local, "all.txt")).split(System.lineSeparator());
		Arrays.sort(lines);
		assertArrayEquals(new String[] { "a", "b" }, lines);
		// The temp folder is emptied after joining.
		assertEquals(0, tmp.list().length);
		// DELETE_FILE Y removes both matches from the source.
		assertArrayEquals(new String[] { "other.dat" }, new File(root, "p2").list());
	}

	@Test
	public void pollAllFtpSitesFetchesFromEverySite() throws Exception {
		file(root, "p3/r1.txt", "1");
		file(root, "p3/r2.txt", "2");
		file(root, "p4/s.txt", "new");
		file(local, "s.txt", "old");
		// Site 1 gathers r1.txt and r2.txt by mget with pattern r.*.
		dir("FTP_PARTNER_ID,DIRECTION,REMOTE_PATH,FILE_NAME,DO_MGET,LOCAL_PATH", 1, "I", "/p3", "r.*", "Y", local.getPath());
		// Site 2 appends to the existing local s.txt, so old then new gives oldnew.
		dir("FTP_PARTNER_ID,DIRECTION,REMOTE_PATH,FILE_NAME,LOCAL_PATH,COLLISION_ACTION", 2, "I", "/p4", "s.txt", local.getPath(), "A");
		// One call covers both sites of the only partner.
		FtpController.pollAllFtpSites(propFile.getPath());
		assertEquals("1", read(new File(local, "r1.txt")));
		assertEquals("2", read(new File(local, "r2.txt")));
		assertEquals("oldnew", read(new File(local, "s.txt")));
		// without DELETE_FILE the source keeps its files
		assertTrue(new File(root, "p4/s.txt").exists());
	}
}
