/*
 * Stand-in for the edtFTPj client interface (com.enterprisedt.net.ftp.FTPClientInterface): the
 * members FtpController calls, served by FTPClient (FTP) and SSHFTPClient (SFTP).
 */
package com.enterprisedt.net.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

public interface FTPClientInterface {

	void setRemoteHost(String host);

	String getRemoteHost();

	void setRemotePort(int port);

	/** Timeout of the connection and its reads, in milliseconds. */
	void setTimeout(int millis);

	void connect() throws IOException, FTPException;

	boolean connected();

	void quit() throws IOException, FTPException;

	void chdir(String dir) throws IOException, FTPException;

	String pwd() throws IOException, FTPException;

	void setType(FTPTransferType type) throws IOException, FTPException;

	/** Names in the current directory. */
	String[] dir() throws IOException, FTPException;

	FTPFile[] dirDetails(String dir) throws IOException, FTPException, ParseException;

	boolean exists(String remoteFile) throws IOException, FTPException;

	void get(OutputStream out, String remoteFile) throws IOException, FTPException;

	void put(String localPath, String remoteFile) throws IOException, FTPException;

	void put(InputStream in, String remoteFile, boolean append) throws IOException, FTPException;

	void rename(String from, String to) throws IOException, FTPException;

	void delete(String remoteFile) throws IOException, FTPException;
}
