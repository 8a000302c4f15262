/*
 * Sends mail through SimpleEmailSender to a GreenMail SMTP server and inspects the messages
 * GreenMail received. A new server with one user starts for each test, and email.properties is
 * written to point at it. The tests cover attachments, text-plus-HTML messages, closing the SMTP
 * session and a failed login.
 */
package com.fenvatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

public class SimpleEmailSenderTest {

	private GreenMail mail;
	private File dir;
	private String propFile;

	@Before
	public void setUp() throws Exception {
		// A dynamic port avoids clashes with anything already listening on the standard test port.
		mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		// The user and password match the properties written below, so the authenticated login
		// succeeds. The login-failure test swaps in a wrong password.
		mail.setUser("fenvatra", "secret");
		mail.start();
		dir = Files.createTempDirectory("mail").toFile();
		Properties p = new Properties();
		p.setProperty("mail.smtp.host", "127.0.0.1");
		p.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
		p.setProperty("mail.smtp.user", "fenvatra");
		p.setProperty("mail.smtp.password", "secret");
		propFile = new File(dir, "email.properties").getPath();
		try (OutputStream out = new FileOutputStream(propFile)) {
			p.store(out, null);
		}
	}

	@After
	public void tearDown() {
		mail.stop();
	}

	/** main's path: the attachments go out named after their last underscore, then are deleted when asked. */
	@Test
	public void sendAuthenticatedAttachesAndDeletesFiles() throws Exception {
		// Named "1234_report.txt", the file should arrive as "report.txt", the part after its last
		// underscore.
		File report = new File(dir, "1234_report.txt");
		Files.write(report.toPath(), "totals".getBytes());
		File folder = new File(dir, "sub");
		folder.mkdir();
		// The attachments are one '|'-separated string, and true asks for them to be deleted after
		// sending. The folder in the list is neither attached nor deleted.
		SimpleEmailSender.sendAuthenticated("ops@example.com", "edi@example.com", "Report", "see file", propFile,
				report.getPath() + "|" + folder.getPath(), true);

		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(1, got.length);
		assertEquals("Report", got[0].getSubject());
		MimeMultipart mp = (MimeMultipart) got[0].getContent();
		// There are two parts: the text body and the one file, with the folder not attached.
		assertEquals(2, mp.getCount());
		assertEquals("see file", mp.getBodyPart(0).getContent());
		assertEquals("report.txt", mp.getBodyPart(1).getFileName());
		assertFalse(report.exists());
		assertTrue(folder.exists());
	}

	/** Text and HTML go out as alternatives; with a file they are one part and the file another. */
	@Test
	public void sendAuthenticatedTextAndHtmlSendsBothAlternatives() throws Exception {
		// The first send has no file, so its content is a multipart/alternative. The second send
		// wraps that alternative as part 0 of a multipart/mixed, with the file as part 1.
		SimpleEmailSender.sendAuthenticatedTextAndHtml("ops@example.com", "edi@example.com", "Both", "plain",
				"<b>rich</b>", propFile, null, false);
		File report = new File(dir, "1234_report.txt");
		Files.write(report.toPath(), "totals".getBytes());
		SimpleEmailSender.sendAuthenticatedTextAndHtml("ops@example.com", "edi@example.com", "File", "plain",
				"<b>rich</b>", propFile, report.getPath(), false);

		MimeMultipart mp = (MimeMultipart) mail.getReceivedMessages()[0].getContent();
		assertTrue(mp.getContentType().startsWith("multipart/alternative"));
		assertEquals("plain", mp.getBodyPart(0).getContent());
		assertTrue(mp.getBodyPart(1).isMimeType("text/html"));
		mp = (MimeMultipart) mail.getReceivedMessages()[1].getContent();
		assertTrue(mp.getContentType().startsWith("multipart/mixed"));
		assertEquals(2, ((MimeMultipart) mp.getBodyPart(0).getContent()).getCount());
		assertEquals("report.txt", mp.getBodyPart(1).getFileName());
	}

	/** Both authenticated sends end their SMTP session (QUIT) instead of leaving it open. */
	@Test
	public void authenticatedSendsCloseTheirConnection() throws Exception {
		// mail.debug makes JavaMail write the SMTP dialogue to System.out, and that output is
		// captured below.
		Properties p = PropertyUtils.createProperties(propFile);
		p.setProperty("mail.debug", "true");
		try (OutputStream out = new FileOutputStream(propFile)) {
			p.store(out, null);
		}
		PrintStream stdout = System.out;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		System.setOut(new PrintStream(trace, true));
		try {
			// The first call passes a Properties object and the second a properties file path, so
			// both ways of configuring are exercised.
			SimpleEmailSender.sendAuthenticated("ops@example.com", "edi@example.com", "A", "a", p, null, false);
			SimpleEmailSender.sendAuthenticatedTextAndHtml("ops@example.com", "edi@example.com", "B", "b", null,
					propFile, null, false);
		} finally {
			System.setOut(stdout);
		}
		// Two QUIT commands split the trace into three pieces, one per QUIT plus the text before
		// the first.
		assertEquals(3, trace.toString().split("\nQUIT").length);
	}

	/**
	 * The wrong password must surface as JavaMail's AuthenticationFailedException instead of being
	 * swallowed.
	 */
	@Test(expected = javax.mail.AuthenticationFailedException.class)
	public void sendAuthenticatedRethrowsALoginFailure() throws Exception {
		Properties p = PropertyUtils.createProperties(propFile);
		p.setProperty("mail.smtp.password", "wrong");
		SimpleEmailSender.sendAuthenticated("ops@example.com", "edi@example.com", "X", "x", p, null, false);
	}
}
