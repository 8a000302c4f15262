/*
 * Stand-in for the edtFTPj FTP client (com.enterprisedt.net.ftp.FTPClient): the members
 * FtpController calls, handing the work on to Apache Commons Net.
 */
package com.enterprisedt.net.ftp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient implements FTPClientInterface {

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
	private String host;
	private int port;
	private int timeout;
	private FTPConnectMode connectMode = FTPConnectMode.PASV;

	public void setRemoteHost(String host) {
		this.host = host;
	}

	public String getRemoteHost() {
		return host;
	}

	/** A port of zero or less means the FTP default, 21. */
	public void setRemotePort(int port) {
		this.port = port;
	}

	/**
	 * The timeout is only applied in connect(), so a value set after connecting does not reach the
	 * open session, whereas edtFTPj also applies it to a control connection that is already open.
	 */
	public void setTimeout(int millis) {
		this.timeout = millis;
	}

	/**
	 * The mode is only read in connect(), so a change made after connecting keeps the earlier
	 * mode, whereas edtFTPj uses the mode in force at each transfer.
	 */
	public void setConnectMode(FTPConnectMode mode) {
		this.connectMode = mode;
	}

	public void connect() throws IOException, FTPException {
		if (timeout > 0) {
			ftp.setConnectTimeout(timeout);
			ftp.setDefaultTimeout(timeout);
		}
		ftp.connect(host, port > 0 ? port : FTP.DEFAULT_PORT);
		check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
		if (connectMode == FTPConnectMode.PASV)
			ftp.enterLocalPassiveMode();
		else
			ftp.enterLocalActiveMode();
	}

	public void login(String user, String password) throws IOException, FTPException {
		check(ftp.login(user, password));
	}

	public boolean connected() {
		return ftp.isConnected();
	}

	public void quit() throws IOException, FTPException {
		try {
			ftp.logout();
		} finally {
			ftp.disconnect();
		}
	}

	public void chdir(String dir) throws IOException, FTPException {
		check(ftp.changeWorkingDirectory(dir));
	}

	public String pwd() throws IOException, FTPException {
		String dir = ftp.printWorkingDirectory();
		check(dir != null);
		return dir;
	}

	public void setType(FTPTransferType type) throws IOException, FTPException {
		check(ftp.setFileType(type == FTPTransferType.BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE));
	}

	public String[] dir() throws IOException, FTPException {
		String[] names = ftp.listNames();
		return names == null ? new String[0] : names;
	}

	public FTPFile[] dirDetails(String dir) throws IOException, FTPException {
		List<FTPFile> files = new ArrayList<FTPFile>();
		for (org.apache.commons.net.ftp.FTPFile f : ftp.listFiles(dir))
			files.add(new FTPFile(f.getName(), f.isDirectory(),
					f.getTimestamp() == null ? null : f.getTimestamp().getTime()));
		return files.toArray(new FTPFile[0]);
	}

	public boolean exists(String remoteFile) throws IOException, FTPException {
		String[] names = ftp.listNames(remoteFile);
		return names != null && names.length > 0;
	}

	public void get(OutputStream out, String remoteFile) throws IOException, FTPException {
		check(ftp.retrieveFile(remoteFile, out));
	}

	public void put(String localPath, String remoteFile) throws IOException, FTPException {
		InputStream in = new FileInputStream(localPath);
		try {
			put(in, remoteFile, false);
		} finally {
			in.close();
		}
	}

	public void put(InputStream in, String remoteFile, boolean append) throws IOException, FTPException {
		check(append ? ftp.appendFile(remoteFile, in) : ftp.storeFile(remoteFile, in));
	}

	public void rename(String from, String to) throws IOException, FTPException {
		check(ftp.rename(from, to));
	}

	public void delete(String remoteFile) throws IOException, FTPException {
		check(ftp.deleteFile(remoteFile));
	}

	/** Turns a refused command into an FTPException carrying the server's reply. */
	private void check(boolean ok) throws FTPException {
		if (!ok)
			throw new FTPException(ftp.getReplyString().trim());
	}
}
