/*
 * Stand-in for the edtFTPj directory entry (com.enterprisedt.net.ftp.FTPFile): name, folder flag
 * and modified time of one entry of a remote listing.
 */
package com.enterprisedt.net.ftp;

import java.util.Date;

public class FTPFile {

	private final String name;
	private final boolean dir;
	private final Date lastModified;

	public FTPFile(String name, boolean dir, Date lastModified) {
		this.name = name;
		this.dir = dir;
		this.lastModified = lastModified;
	}

	public String getName() {
		return name;
	}

	public boolean isDir() {
		return dir;
	}

	public Date lastModified() {
		return lastModified;
	}
}
