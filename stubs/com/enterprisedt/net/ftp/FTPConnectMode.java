/*
 * Stand-in for the edtFTPj data connection mode (com.enterprisedt.net.ftp.FTPConnectMode).
 */
package com.enterprisedt.net.ftp;

public enum FTPConnectMode {
	ACTIVE, PASV
}
