/*
 * Stand-in for the edtFTPj SFTP client (com.enterprisedt.net.ftp.ssh.SSHFTPClient): the members
 * FtpController calls, handing the work on to JSch (password login, sftp channel). SFTP moves
 * bytes as they are, so the transfer type changes nothing.
 */
package com.enterprisedt.net.ftp.ssh;

import com.enterprisedt.net.ftp.FTPClientInterface;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SSHFTPClient implements FTPClientInterface {

	private final SSHFTPValidator validator = new SSHFTPValidator();
	private String host;
	private int port;
	private int timeout;
	private String user;
	private String password;
	private Session session;
	private ChannelSftp sftp;

	public void setRemoteHost(String host) {
		this.host = host;
	}

	public String getRemoteHost() {
		return host;
	}

	/** A port of zero or less means the SSH default, 22. */
	public void setRemotePort(int port) {
		this.port = port;
	}

	public void setTimeout(int millis) {
		this.timeout = millis;
	}

	public void setAuthentication(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public SSHFTPValidator getValidator() {
		return validator;
	}

	public void connect() throws IOException, FTPException {
		try {
			JSch jsch = new JSch();
			File knownHosts = new File(System.getProperty("user.home"), ".ssh/known_hosts");
			// Host keys come only from the user's ~/.ssh/known_hosts here, whereas the edtFTPj
			// validator checks against keys loaded into it through its own methods, such as
			// loadKnownHosts or addKnownHost.
			if (validator.isHostValidationEnabled() && knownHosts.exists())
				jsch.setKnownHosts(knownHosts.getPath());
			session = jsch.getSession(user, host, port > 0 ? port : 22);
			session.setPassword(password);
			session.setConfig("StrictHostKeyChecking", validator.isHostValidationEnabled() ? "yes" : "no");
			session.setConfig("PreferredAuthentications", "password,keyboard-interactive");
			if (timeout > 0)
				session.setTimeout(timeout);
			session.connect(timeout);
			sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect(timeout);
		} catch (JSchException ex) {
			quit();
			throw new FTPException(ex);
		}
	}

	public boolean connected() {
		return session != null && session.isConnected();
	}

	public void quit() {
		if (sftp != null)
			sftp.disconnect();
		if (session != null)
			session.disconnect();
	}

	public void chdir(String dir) throws FTPException {
		try {
			sftp.cd(dir);
		} catch (SftpException ex) {
			throw new FTPException(ex);
		}
	}

	public String pwd() throws FTPException {
		try {
			return sftp.pwd();
		} catch (SftpException ex) {
			throw new FTPException(ex);
		}
	}

	public void setType(FTPTransferType type) {
	}

	public String[] dir() throws FTPException {
		List<String> names = new ArrayList<String>();
		for (FTPFile f : dirDetails("."))
			names.add(f.getName());
		return names.toArray(new String[0]);
	}

	public FTPFile[] dirDetails(String dir) throws FTPException {
		try {
			List<FTPFile> files = new ArrayList<FTPFile>();
			for (Object o : sftp.ls(dir)) {
				ChannelSftp.LsEntry e = (ChannelSftp.LsEntry) o;
				files.add(new FTPFile(e.getFilename(), e.getAttrs().isDir(),
						new Date(e.getAttrs().getMTime() * 1000L)));
			}
			return files.toArray(new FTPFile[0]);
		} catch (SftpException ex) {
			throw new FTPException(ex);
		}
	}

	public boolean exists(String remoteFile) throws FTPException {
		try {
			sftp.stat(remoteFile);
			return true;
		} catch (SftpException ex) {
			if (ex.id == ChannelSftp.SSH_FX_NO_SUCH_FILE)
				return false;
			throw new FTPException(ex);
		}
	}

	public void get(OutputStream out, String remoteFile) throws FTPException {
		try {
			sftp.get(remoteFile, out);
		} catch (SftpException ex) {
			throw new FTPException(ex);
		}
	}

	public void put(String localPath, String remoteFile) throws FTPException {
		try {
			sftp.put(localPath, remoteFile);
		} catch (SftpException ex) {
			throw new FTPException(ex);
		}
	}

	public void put(InputStream in, String remoteFile, boolean append) throws FTPException {
		try {
			sftp.put(in, remoteFile, append ? ChannelSftp.APPEND : ChannelSftp.OVERWRITE);
		} catch (SftpException ex) {
			throw new FTPException(ex);
		}
	}

	public void rename(String from, String to) throws FTPException {
		try {
			sftp.rename(from, to);
		} catch (SftpException ex) {
			throw new FTPException(ex);
		}
	}

	public void delete(String remoteFile) throws FTPException {
		try {
			sftp.rm(remoteFile);
		} catch (SftpException ex) {
			throw new FTPException(ex);
		}
	}
}
