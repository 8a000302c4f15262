/*
 * Carries the settings for one remote directory as seventeen private fields, each with a getter
 * and a setter. It validates nothing and adds no defaults beyond Java's own: the strings, type and
 * minMinutes start null, and deleteFile starts false.
 */
package com.fenvatra.ftp;

import com.enterprisedt.net.ftp.FTPTransferType;

/**
 * What to do in one remote directory, filled by FtpController from an EI_TRADE_FTP_DIRECTORY row. A null minMinutes turns the age check off.
 */
public class FtpActionInfo
{
	private String duns;
	private String remotePath;
	private String localPath;
	private String remoteFileName;
	private String localFileName;
	private String collisionAction;
	private String wipAction;
	private String emailTo;
	private String emailSubject;
	private String emailMessage;
	private String patternCheckString;
	private String newRemoteDir;
	private String mgetTmpDir;
	private String controlExtension;
	/**
	 * FTPTransferType comes from the com.enterprisedt FTP library. It is null until set.
	 */
	private FTPTransferType type;
	/**
	 * This is Integer rather than int, so null and 0 stay distinct settings.
	 */
	private Integer minMinutes;
	/**
	 * This is a primitive boolean, so an action that never sets it reads false.
	 */
	private boolean deleteFile;

	public String getDuns() {
		return duns;
	}

	/**
	 * Stores the value exactly as given, with no trimming or null check. Every setter in this
	 * class behaves the same way.
	 */
	public void setDuns(String duns) {
		this.duns = duns;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getRemoteFileName() {
		return remoteFileName;
	}

	public void setRemoteFileName(String remoteFileName) {
		this.remoteFileName = remoteFileName;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}

	public String getCollisionAction() {
		return collisionAction;
	}

	public void setCollisionAction(String collisionAction) {
		this.collisionAction = collisionAction;
	}

	public String getWipAction() {
		return wipAction;
	}

	public void setWipAction(String wipAction) {
		this.wipAction = wipAction;
	}

	public String getEmailTo() {
		return emailTo;
	}

	public void setEmailTo(String emailTo) {
		this.emailTo = emailTo;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public String getEmailMessage() {
		return emailMessage;
	}

	public void setEmailMessage(String emailMessage) {
		this.emailMessage = emailMessage;
	}

	public String getPatternCheckString() {
		return patternCheckString;
	}

	public void setPatternCheckString(String patternCheckString) {
		this.patternCheckString = patternCheckString;
	}

	public String getNewRemoteDir() {
		return newRemoteDir;
	}

	public void setNewRemoteDir(String newRemoteDir) {
		this.newRemoteDir = newRemoteDir;
	}

	public String getMgetTmpDir() {
		return mgetTmpDir;
	}

	public void setMgetTmpDir(String mgetTmpDir) {
		this.mgetTmpDir = mgetTmpDir;
	}

	public String getControlExtension() {
		return controlExtension;
	}

	public void setControlExtension(String controlExtension) {
		this.controlExtension = controlExtension;
	}

	public FTPTransferType getType() {
		return type;
	}

	public void setType(FTPTransferType type) {
		this.type = type;
	}

	/**
	 * Returns the boxed value. Unboxing a null result into an int throws NullPointerException.
	 */
	public Integer getMinMinutes() {
		return minMinutes;
	}

	public void setMinMinutes(Integer minMinutes) {
		this.minMinutes = minMinutes;
	}

	/**
	 * The getter uses the get prefix rather than is, so callers must call getDeleteFile.
	 */
	public boolean getDeleteFile() {
		return deleteFile;
	}

	public void setDeleteFile(boolean deleteFile) {
		this.deleteFile = deleteFile;
	}
}
