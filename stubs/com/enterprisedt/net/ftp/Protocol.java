/*
 * Stand-in for the edtFTPj transfer protocol (com.enterprisedt.net.ftp.Protocol): the served
 * edtFTPj 1.5.3 lacks it. FtpController picks FTPClient or SSHFTPClient by it.
 */
package com.enterprisedt.net.ftp;

public enum Protocol {
	FTP, SFTP
}
