/*
 * Stand-in for the edtFTPj error (com.enterprisedt.net.ftp.FTPException): a refused command or
 * a failed FTP/SFTP operation, with the server's reply or the cause.
 */
package com.enterprisedt.net.ftp;

public class FTPException extends Exception {

	private static final long serialVersionUID = 1L;

	public FTPException(String message) {
		super(message);
	}

	public FTPException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
