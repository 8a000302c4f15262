/*
 * Stand-in for the edtFTPj SFTP host key validator (com.enterprisedt.net.ftp.ssh.SSHFTPValidator).
 * When validation is on, the server's host key must be listed in the user's
 * ~/.ssh/known_hosts; when off, any host key is taken.
 */
package com.enterprisedt.net.ftp.ssh;

public class SSHFTPValidator {

	private boolean hostValidationEnabled;

	public void setHostValidationEnabled(boolean enabled) {
		this.hostValidationEnabled = enabled;
	}

	boolean isHostValidationEnabled() {
		return hostValidationEnabled;
	}
}
