/*
 * Stand-in for the edtFTPj transfer type (com.enterprisedt.net.ftp.FTPTransferType).
 */
package com.enterprisedt.net.ftp;

public enum FTPTransferType {
	ASCII, BINARY
}
