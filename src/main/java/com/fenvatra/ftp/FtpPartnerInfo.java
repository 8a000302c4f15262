/*
 * Carries one partner site's connection settings as nine private fields, each with a getter and a
 * setter, and no checks. If never set, port and timeout read 0, the strings, connMode and protocol
 * read null, and validateHosts reads false.
 */
package com.fenvatra.ftp;

import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.Protocol;

/**
 * The connection settings of one partner site, filled by FtpController from an EI_TRADE_FTP_PARTNER row.
 */
public class FtpPartnerInfo
{
	private String host;
	private String user;
	private String password;
	private String partner;
	/**
	 * Reads 0 when never set. Nothing in this class substitutes a standard port.
	 */
	private int port;
	private int timeout;
	/**
	 * connMode and protocol are types from the com.enterprisedt FTP library and stay null until
	 * set.
	 */
	private FTPConnectMode connMode;
	private Protocol protocol;
	private boolean validateHosts;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public FTPConnectMode getConnMode() {
		return connMode;
	}

	public void setConnMode(FTPConnectMode connMode) {
		this.connMode = connMode;
	}

	public Protocol getProtocol() {
		return protocol;
	}

	public void setProtocol(Protocol protocol) {
		this.protocol = protocol;
	}

	public boolean getValidateHosts() {
		return validateHosts;
	}

	public void setValidateHosts(boolean validateHosts) {
		this.validateHosts = validateHosts;
	}
}
