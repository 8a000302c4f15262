/*
 * Sends e-mail through JavaMail in two styles. The plain senders point the system properties at a
 * given SMTP host, send with the static Transport, and print any failure without passing it on.
 * The authenticated senders open their own SMTP connection with the host, user and password taken
 * from a Properties object, can attach pipe-separated files, log and rethrow failures, and close
 * the connection in finally. The String overload of sendAuthenticated and
 * sendAuthenticatedTextAndHtml both load those properties through PropertyUtils. Attachment files
 * can be deleted once the send has succeeded.
 */
package com.fenvatra.util;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * All members are static, and the logger is the only shared state.
 */
public class SimpleEmailSender {
    private static final Logger logger = Logger.getLogger(SimpleEmailSender.class);

    /**
     * Any exception is printed and swallowed, so the caller gets no sign that the send failed.
     */
    public static void send(String smtpServer, String to, String from, String subject, String body) {
        try {
            // System.getProperties returns the live JVM-wide object, so the host set here stays in
            // the system properties after the call.
            Properties props = System.getProperties();
            props.put("mail.smtp.host", smtpServer);

            Session session = Session.getDefaultInstance(props, null);

            Message msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
            msg.setSubject(subject);
            msg.setText(body);
            msg.setSentDate(new Date());

            Transport.send(msg);
            System.out.println("Message sent OK.");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs the keys mail.smtp.host, mail.smtp.user and mail.smtp.password in props. The
     * connection is opened before the message is built, so connect errors show up first. Any
     * exception is logged and rethrown, and the transport is closed in every case.
     */
    public static void sendAuthenticated(String to, String from, String subject, String body, Properties props,
            String attachmentString, boolean deleteAttachments) throws Exception {
        Transport transport = null;
        try {
            logger.info("to: " + to + " from: " + from);
            logger.info("subject: " + subject + " body: " + body);
            logger.info("mail.smtp.host: " + props.getProperty("mail.smtp.host"));
            logger.info("mail.smtp.user: " + props.getProperty("mail.smtp.user"));

            // getInstance builds a fresh session from the props given on this call.
            Session session = Session.getInstance(props);
            transport = session.getTransport("smtp");
            // The message is later sent on this open connection through sendMessage, not through
            // the static Transport.send.
            transport.connect(props.getProperty("mail.smtp.host"), props.getProperty("mail.smtp.user"),
                    props.getProperty("mail.smtp.password"));

            Message msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
            msg.setSubject(subject);
            msg.setSentDate(new Date());

            // The body is always the first part of a default (mixed) multipart, even when there
            // are no attachments.
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(body);
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);

            String[] list = null;
            if ((attachmentString != null) && (attachmentString.trim().length() > 0)) {
                // parse the string, adding files as parts of a multipart
                list = attachmentString.split("\\|");
                int n = list.length;
                for (int i = 0; i < n; i++) {
                    // Only add files, no directory.
                    File f = new File(list[i]);
                    // Paths that do not exist or that name a directory are skipped without a
                    // message.
                    if (f.isFile()) {
                        logger.debug("Adding: " + list[i]);
                        messageBodyPart = new MimeBodyPart();

                        DataSource source = new FileDataSource(list[i]);

                        messageBodyPart.setDataHandler(new DataHandler(source));
                        // The attachment name is the text after the last underscore in the whole
                        // path: "/out/123_report.csv" gives "report.csv", and a path with no
                        // underscore keeps the full path as its name.
                        String[] fnameParts = list[i].split("\\_");
                        String fname = fnameParts[fnameParts.length - 1];
                        messageBodyPart.setFileName(fname);
                        multipart.addBodyPart(messageBodyPart);
                    }
                }
            }

            msg.setContent(multipart);
            // Only TO recipients were set, so these are the addresses parsed from the to argument.
            transport.sendMessage(msg, msg.getAllRecipients());

            logger.info("Message sent OK.");

            // Reached only after sendMessage returned, because a send failure jumps to the outer
            // catch. Each path is checked again so that only regular files are removed.
            if ((list != null) && deleteAttachments) {
                try {
                    int n = list.length;
                    for (int i = 0; i < n; i++) {
                        // Only delete files, no directory.
                        File f = new File(list[i]);
                        if (f.isFile()) {
                            logger.debug("Deleting: " + list[i]);
                            f.delete();
                        }
                    }
                } catch (Exception ex) {
                    // Deletion errors are only warnings and do not make the call fail.
                    logger.warn("Error deleting files:", ex);
                }
            }
        } catch (Exception ex) {
            logger.error("Error: ", ex);
            throw ex;
        } finally {
            if (transport != null) {
                transport.close();
            }
        }
    }

    public static void sendAuthenticated(String to, String from, String subject, String body, String propFileName,
            String attachmentString, boolean deleteAttachments) throws Exception {
        // A null or blank name falls back to "email.properties"; the loaded properties then go to
        // the Properties overload unchanged.
        propFileName = ((propFileName == null) || (propFileName.trim().length() == 0)) ? "email.properties"
                : propFileName;
        Properties props = PropertyUtils.createProperties(propFileName);
        sendAuthenticated(to, from, subject, body, props, attachmentString, deleteAttachments);
    }

    /**
     * Builds a multipart/alternative with the text part first and the HTML part second. A null
     * body leaves out its part. MIME readers prefer the last alternative they can show, so HTML
     * wins where it is supported. Failures are printed and swallowed.
     */
    public static void sendTextAndHtml(String smtpServer, String to, String from, String subject, String textBody,
            String htmlBody) {
        try {
            Properties props = System.getProperties();
            props.put("mail.smtp.host", smtpServer);

            Session session = Session.getDefaultInstance(props, null);

            Message msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
            msg.setSubject(subject);

            Multipart mp = new MimeMultipart("alternative");
            MimeBodyPart mbp = new MimeBodyPart();
            if (textBody != null) {
                mbp.setText(textBody);
                mp.addBodyPart(mbp);
            }

            if (htmlBody != null) {
                mbp = new MimeBodyPart();
                // The "html" subtype gives the part the content type text/html with the us-ascii
                // charset.
                mbp.setText(htmlBody, "us-ascii", "html");
                mp.addBodyPart(mbp);
            }

            msg.setContent(mp);
            msg.setSentDate(new Date());

            Transport.send(msg);
            System.out.println("Message sent OK.");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as the Properties overload of sendAuthenticated, but it loads props from the named
     * file and builds text and HTML alternatives. With attachments, those alternatives and the files
     * are the parts of a mixed multipart.
     */
    public static void sendAuthenticatedTextAndHtml(String to, String from, String subject, String body,
            String htmlBody, String properties, String attachmentString, boolean deleteAttachments) throws Exception {
        Transport transport = null;
        try {
            // The argument is passed straight to PropertyUtils, without the "email.properties"
            // default that the String overload of sendAuthenticated applies.
            Properties props = PropertyUtils.createProperties(properties);

            logger.info("to: " + to + " from: " + from);
            logger.info("subject: " + subject + " body: " + body);
            logger.info("htmlBody: " + htmlBody);
            logger.info("mail.smtp.host: " + props.getProperty("mail.smtp.host"));
            logger.info("mail.smtp.user: " + props.getProperty("mail.smtp.user"));

            Session session = Session.getInstance(props);
            transport = session.getTransport("smtp");
            transport.connect(props.getProperty("mail.smtp.host"), props.getProperty("mail.smtp.user"),
                    props.getProperty("mail.smtp.password"));

            Message msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
            msg.setSubject(subject);
            msg.setSentDate(new Date());

            // Without attachments this alternative multipart becomes the whole message content.
            Multipart multipart = new MimeMultipart("alternative");
            BodyPart messageBodyPart = new MimeBodyPart();
            if (body != null) {
                messageBodyPart.setText(body);
                multipart.addBodyPart(messageBodyPart);
            }
            if (htmlBody != null) {
                MimeBodyPart mbp = new MimeBodyPart();
                mbp.setText(htmlBody, "us-ascii", "html");
                multipart.addBodyPart(mbp);
            }

            String[] list = null;
            if ((attachmentString != null) && (attachmentString.trim().length() > 0)) {
                // The text and HTML alternatives become the first part of a mixed multipart, and
                // the files follow them as parts of their own.
                messageBodyPart = new MimeBodyPart();
                // The same variable is reused here to wrap the alternatives as a single body part.
                messageBodyPart.setContent(multipart);
                // The no-argument constructor gives the mixed subtype, so the result is
                // mixed[alternative[text, html], file1, file2, ...].
                multipart = new MimeMultipart();
                multipart.addBodyPart(messageBodyPart);
                // parse the string, adding files as parts of a multipart
                list = attachmentString.split("\\|");
                int n = list.length;
                for (int i = 0; i < n; i++) {
                    // Only add files, no directory.
                    File f = new File(list[i]);
                    if (f.isFile()) {
                        logger.debug("Adding: " + list[i]);
                        messageBodyPart = new MimeBodyPart();

                        DataSource source = new FileDataSource(list[i]);

                        messageBodyPart.setDataHandler(new DataHandler(source));
                        // Same naming rule as the Properties overload: the text after the last
                        // underscore in the path.
                        String[] fnameParts = list[i].split("\\_");
                        String fname = fnameParts[fnameParts.length - 1];
                        messageBodyPart.setFileName(fname);
                        multipart.addBodyPart(messageBodyPart);
                    }
                }
            }

            msg.setContent(multipart);
            transport.sendMessage(msg, msg.getAllRecipients());

            logger.info("Message sent OK.");

            // As in the other authenticated sender, files are removed only after a successful
            // send, and deletion errors are just logged.
            if ((list != null) && deleteAttachments) {
                try {
                    int n = list.length;
                    for (int i = 0; i < n; i++) {
                        // Only delete files, no directory.
                        File f = new File(list[i]);
                        if (f.isFile()) {
                            logger.debug("Deleting: " + list[i]);
                            f.delete();
                        }
                    }
                } catch (Exception ex) {
                    logger.warn("Error deleting files:", ex);
                }
            }
        } catch (Exception ex) {
            logger.error("Error: ", ex);
            throw ex;
        } finally {
            if (transport != null) {
                transport.close();
            }
        }
    }

    /*
     * for testing from command line args: smtpServer, to, from, subject, body, user, password, attachments
     */
    public static void main(String args[]) {
        try {
            // Reads the log4j settings from logger.properties in the working directory.
            PropertyConfigurator.configure("logger.properties");

            // Eight arguments are read, and fewer than eight throw an index exception that leads
            // to the usage message.
            String smtpServer = args[0];
            String to = args[1];
            String from = args[2];
            String subject = args[3];
            String body = args[4];
            String user = args[5];
            String pwd = args[6];
            String attachments = args[7];

            // The empty properties name makes the String overload load email.properties, so the
            // host and credentials come from that file.
            sendAuthenticated(to, from, subject, body, "", attachments, false);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("Usage: java SimpleSender smtpServer toAddress fromAddress subjectText bodyText");
        }
        // Runs after both success and failure, so the process exit code is always 0.
        System.exit(0);
    }
}
