/*
 * Moves files between local storage and partner FTP or SFTP servers, using connection and
 * directory settings read from a database through JDBC. Polling starts at pollAllFtpSites or
 * pollFtpSite, which load properties and call pollFtp; pollFtp walks active inbound site rows,
 * connects to each, and for each active directory row runs either a regex multi-file fetch (mget)
 * or a single named fetch, both ending in get. Outbound transfers enter through the static put
 * overloads, which look up exactly one outbound row, connect and stream the data through
 * putStream. The current row's settings live in partnerInfo, actionInfo, the replacements map and
 * the email templates; populateHeaderFields must run before populateDetailFields, and both before
 * connect or any transfer, because each rebuilds part of that state. Each static entry point
 * builds its own instance.
 */
package com.fenvatra.ftp;

import com.fenvatra.extol.ExtolEventSender;
import com.fenvatra.extol.bps.FenvatraFunctions;
import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPClientInterface;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.Protocol;
import com.enterprisedt.net.ftp.ssh.SSHFTPClient;
import com.enterprisedt.util.license.License;
import com.extol.businessprocess.ArrayWrapper;
import com.extol.storage.StorageBroker;
import com.extol.storage.StorageID;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class FtpController
{
	/**
	 * Keys of the replacements map, written into names and email text as ${key} tokens by
	 * replaceSubVars.
	 */
	public static final String REPLACE_PARTNER = "partner";
	public static final String REPLACE_REMOTE_FILE = "remoteFile";
	public static final String REPLACE_REMOTE_DIR = "remoteDirectory";
	public static final String REPLACE_HOST = "host";
	public static final String REPLACE_LOCAL_FILE = "localFile";
	public static final String REPLACE_LOCAL_DIR = "localDirectory";
	public static final String REPLACE_ORIG_FILE = "origFileName";
	public static final String REPLACE_DUNS = "duns";
	/**
	 * Property keys whose values are handed to the transfer library's license setup in
	 * loadProperties.
	 */
	public final static String LICENSE_OWNER_KEY = "edt.license.owner";
	public final static String LICENSE_KEY_KEY = "edt.license.key";

	private static final Logger logger = Logger.getLogger(FtpController.class);

	/**
	 * Gives a 17-digit timestamp down to milliseconds, which generateUniqueName inserts before a
	 * file's extension.
	 */
	private SimpleDateFormat collisionFormatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	/**
	 * Built by connect for the current partner row and replaced on each connect; every transfer
	 * method uses whichever client was connected last.
	 */
	private FTPClientInterface client = null;
	/**
	 * Counter behind the ${#} token; mget and putStream reset it to 1, and each ${#} substitution
	 * takes the current value and then adds one.
	 */
	private Integer filesIncrementer = new Integer(1);
	/**
	 * Loaded by loadProperties; supplies the JDBC driver class, URL and credentials and the
	 * optional ftp.numRetries count, so it must be loaded before any poll or put.
	 */
	private Properties props = null;
	/**
	 * Subject and body templates still holding ${key} tokens; null means the current directory row
	 * sends no notification.
	 */
	private Properties emailPropsRaw = null;
	/**
	 * Holds the recipient plus the subject and body after substitution; sendNotification refills
	 * it on every send.
	 */
	private Properties emailPropsFinal = null;
	/**
	 * Token values for replaceSubVars; populateHeaderFields and pollFtp replace the whole map, and
	 * the transfer methods add file and directory entries before notifications.
	 */
	private HashMap<String,String> replacements = new LinkedHashMap<String,String>();
	/**
	 * Connection settings from the current site row; populateHeaderFields replaces the object on
	 * every row.
	 */
	private FtpPartnerInfo partnerInfo = new FtpPartnerInfo();
	/**
	 * Directory and file rules from the current directory row; populateDetailFields replaces the
	 * object on every row.
	 */
	private FtpActionInfo actionInfo = new FtpActionInfo();

	public FtpController(){

	}

	/**
	 * @return the props
	 */
	public Properties getProps() {
		return props;
	}

	/**
	 * @param props the props to set
	 */
	public void setProps(Properties props) {
		this.props = props;
	}

	/**
	 * @return the replacements
	 */
	public HashMap<String, String> getReplacements() {
		return replacements;
	}

	/**
	 * @param replacements the replacements to set
	 */
	public void setReplacements(HashMap<String, String> replacements) {
		this.replacements = replacements;
	}

	/**
	 * Loads the named properties file into a fresh Properties object and registers the transfer
	 * library license from it; on any failure the error is logged and rethrown, and the stream is
	 * closed either way.
	 */
	public void loadProperties(String propFileName) throws Exception {
		FileInputStream in = null;

		try
		{
			this.props = new Properties();
			in = new FileInputStream(propFileName);
			// The license call below reads from these loaded values, so the load has to come
			// first.
			this.props.load(in);

			// set the license
			License.setLicenseDetails(props.getProperty(LICENSE_OWNER_KEY),
					props.getProperty(LICENSE_KEY_KEY));
		}
		catch (Exception ex)
		{
			logger.error("Error in loading props:",ex);

			throw ex;
		}
		finally
		{
			if (in != null)
				try
			{
					in.close();
			}
			catch (Exception ex) { /*don't care*/ }
		}
	}

	/**
	 * Fetches every plain file in the remote path whose name matches the row's FILE_NAME as a
	 * regular expression and that has not been modified too recently. With no MGET_TMP_DIR each
	 * file is written straight to the local path; with one, files land in the temp directory and
	 * are then joined into a single local file. A failure on one file is logged and the loop goes
	 * on, and a single exception is thrown at the end if any file failed.
	 */
	protected void mget() throws IOException, FTPException, Exception
	{
		System.out.println("Checking remote directory...");

		// first get the directory listing
		client.chdir(this.actionInfo.getRemotePath());
		FTPFile[] files = null;

		// The listing comes from the same path the client just changed into, so get can then use
		// bare remote names.
		files = client.dirDetails(this.actionInfo.getRemotePath());

		// Restarts ${#} numbering so names built for this batch count from 1.
		filesIncrementer = 1;
		boolean hadException = false;
		ArrayList<String> filesDownloaded = new ArrayList<String>();
		// iterate, and get each matching regex
		for (int i = 0; i< files.length; i++)
		{
			logger.debug(files[i].getName());

			// The try is inside the loop so one bad file only marks hadException and does not stop
			// the others.
			try
			{
				// don't match directories, and match the file name
				if ((files == null || files[i].isDir() == false) &&
						files[i].getName().matches(this.actionInfo.getRemoteFileName()) &&
						(actionInfo.getMinMinutes() == null || 
						!checkTimeModified(files[i], actionInfo.getMinMinutes())))
				{

					// The transfer type is set again before each get because get may put a copy to
					// another remote directory in between.
					client.setType(this.actionInfo.getType());

					// With a temp directory the file keeps its remote name there, since the name
					// pattern is applied once when the pieces are joined below; without one, the
					// local name pattern is applied to each file by get.
					String dir = (this.actionInfo.getMgetTmpDir().equals("") ?
							this.actionInfo.getLocalPath() :
								this.actionInfo.getMgetTmpDir());
					String name = (this.actionInfo.getMgetTmpDir().equals("") ?
							this.actionInfo.getLocalFileName() :
								null);

					// Remote names go straight into a local File path, so a name holding a slash,
					// backslash, "." or ".." is refused before anything is written.
					if (!isPlainFileName(files[i].getName()))
					{
						throw new IOException("Remote file name " + files[i].getName() +
								" is not a plain file name");
					}

					// get returns null when a control file is missing or the download ended up
					// empty; only real downloads are queued for joining.
					String finalName = get(files[i].getName(), dir, name);
					if(finalName != null)
					{
						filesDownloaded.add(finalName);
					}
				}
			}
			catch (Exception ex)
			{
				hadException = true;
				logger.error("Exception in getting files from " + this.client.getRemoteHost() +
						" while getting file " + files[i].getName() + ":", ex);
			}
		}

		// cat and de-temp mget files if necessary
		if(this.actionInfo.getMgetTmpDir().equals("") == false && filesDownloaded.size() > 0)
		{
			// The joined file is named by the LOCAL_FILE_NAME pattern, or by the first downloaded
			// file's name when that column is blank.
			String resolvedLocalName = null;
			if(this.actionInfo.getLocalFileName() == null ||
					this.actionInfo.getLocalFileName().trim().length() == 0)
			{
				resolvedLocalName = filesDownloaded.get(0);
			}
			else
			{
				// replace sub vars and use this name instead of just 1st fetched mget file
				resolvedLocalName = replaceSubVars(this.actionInfo.getLocalFileName());
			}

			// Opened in append mode, so an existing local file with this name keeps its content
			// and gains the new pieces at the end.
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(
					new File(this.actionInfo.getLocalPath(),resolvedLocalName),true));
			// Each piece is followed by the platform line separator, so a piece that lacks a final
			// newline still ends its own line.
			String eol = System.getProperty("line.separator");
			for(String s : filesDownloaded)
			{
				File inFile = new File(this.actionInfo.getMgetTmpDir(),s);
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(inFile));

				int count = 0;
				byte[] chunk = new byte[1000];
				while((count = in.read(chunk, 0, 1000)) >= 0)
				{
					out.write(chunk, 0, count);
				}

				// Written after the piece's own bytes, including after the last piece.
				out.write(eol.getBytes());

				in.close();

				// also need to delete the temp file
				inFile.delete();
			}
			out.flush();
			out.close();
		}

		// Raised only after the joining step, so files that did download are still combined before
		// the caller sees the failure.
		if(hadException)
		{
			throw new Exception("Encountered exception during mget process, " +
					"check log files for details");
		}
	}

	/**
	 * Downloads one file from the current remote directory. It returns the final local name, or
	 * null when the file was skipped for a missing control file or ended up empty. It is written
	 * to localDir under localName, or under the remote name when localName is blank.
	 */
	private String get(String remoteName, String localDir, String localName) throws IOException, FTPException, ParseException
	{
		FileOutputStream outTmpStream = null;
		BufferedOutputStream outStream = null;
		BufferedInputStream inStream = null;
		logger.debug("Entered ftp get method");
		File outTmpFile = null;
		File outFile = null;
		try
		{
			// A blank localName keeps the remote name; otherwise the pattern is resolved now, so
			// ${#} advances once per downloaded file.
			String resolvedLocalName = null;
			if(localName == null ||
					localName.trim().length() == 0)
			{
				resolvedLocalName = remoteName;
			}
			else
			{
				// replace sub vars and use this name instead of remote name
				resolvedLocalName =
					replaceSubVars(localName);
			}

			// creating temp out file, and then rename after
			outTmpFile = new File(localDir,"." + resolvedLocalName);
			// The download first goes to a dot-prefixed temp file in the same directory and is
			// only renamed to this name once complete.
			outFile = new File(localDir, resolvedLocalName);

			// Tokens in the remote path are resolved so the later chdir back after a copy returns
			// to a literal directory.
			this.actionInfo.setRemotePath(replaceSubVars(this.actionInfo.getRemotePath()));

			boolean deleteCheckFile = false;
			String controlFilename = null;
			// When a control extension is set, a file is fetched only once its control file exists
			// on the server.
			if(this.actionInfo.getControlExtension() != null &&
					this.actionInfo.getControlExtension().trim().length() > 0)
			{
				StringBuilder stringBuilder = new StringBuilder();
				// A leading dot means the extension is appended to the full name: "inv.dat" with
				// ".ok" gives "inv.dat.ok". Otherwise the last dot-part is dropped and the
				// remaining parts are joined without dots: "inv.a.dat" with "ok" gives "inva.ok",
				// and "inv" with "ok" gives "inv.ok".
				if(this.actionInfo.getControlExtension().indexOf(".") == 0)
				{
					stringBuilder.append(remoteName);
					stringBuilder.append(actionInfo.getControlExtension());
				}
				else
				{
					String[] parts = remoteName.split("\\.");
					stringBuilder.append(parts[0]);
					for(int i=1;i<parts.length - 1;i++)
					{
						stringBuilder.append(parts[i]);
					}
					stringBuilder.append(".").append(this.actionInfo.getControlExtension());
				}

				controlFilename = stringBuilder.toString();
				logger.debug("Control file name is " + controlFilename);

				// Returning null here skips the file without marking an error, so a later poll can
				// pick it up once the control file arrives.
				if(!client.exists(controlFilename))
				{
					logger.debug(controlFilename + " control file does not exist");

					// this file isn't ready, we'll move on to the next in the loop
					return null;
				}
				else
				{
					deleteCheckFile = true;
				}
			}

			// Created only after the control-file check, so a skipped file leaves no temp file
			// behind.
			outTmpStream = new FileOutputStream(outTmpFile);
			System.out.println("getting file from " + this.client.pwd());
			// Downloads from the current remote directory, which the callers change into before
			// calling.
			this.client.get(outTmpStream, remoteName);
			System.out.println("got file from server: " + remoteName);
			System.out.println("Size in bytes: " + outTmpFile.length());
			outTmpStream.flush();
			// closed before the temp file is renamed, which some platforms refuse for an open file
			outTmpStream.close();

			// copy the downloaded file to the new remote directory
			if(this.actionInfo.getNewRemoteDir() != null &&
					this.actionInfo.getNewRemoteDir().trim().length() > 0)
			{
				// The copy to the new remote directory is uploaded from the local temp file, so it
				// happens before the temp file is renamed or deleted.
				System.out.println("putting file: " + outTmpFile.getCanonicalPath());
				client.chdir(this.actionInfo.getNewRemoteDir());
				client.put(outTmpFile.getAbsolutePath(), remoteName);
				// change back to previous dir
				client.chdir(actionInfo.getRemotePath());
			}

			// Remote cleanup runs before the local collision handling, so a later local failure
			// still leaves the remote file removed.
			if(this.actionInfo.getDeleteFile())
			{
				System.out.println("deleting " + remoteName);
				client.delete(remoteName);
			}

			// The control file is removed along with the data file, so the next poll does not see
			// the pair as ready again.
			if(deleteCheckFile)
			{
				client.delete(controlFilename);
			}

			// Collision rule from the row: A appends the new bytes to the existing local file and
			// removes the temp file; U picks a fresh timestamped name; any other value overwrites.
			if(outFile.exists())
			{
				if(this.actionInfo.getCollisionAction().equalsIgnoreCase("A"))
				{
					inStream = new BufferedInputStream(new FileInputStream(outTmpFile));
					outStream = new BufferedOutputStream(new FileOutputStream(outFile,true));

					byte[] data = new byte[1024];
					int read = inStream.read(data);
					while(read != -1)
					{
						outStream.write(data,0,read);
						data = new byte[1024];
						read = inStream.read(data);
					}

					inStream.close();
					outTmpStream.close();
					outTmpFile.delete();

					outStream.flush();
					outStream.close();
				}
				else if(this.actionInfo.getCollisionAction().equalsIgnoreCase("U"))
				{
					// Each try stamps the current millisecond, so "orders.txt" becomes something
					// like "orders_" plus 17 digits plus ".txt", and another time is tried while
					// that name exists.
					while(outFile.exists())
					{
						outFile = new File(localDir,
								generateUniqueName(resolvedLocalName));
					}

					outTmpFile.renameTo(outFile);
				}
				else
				{
					// overwrite
					outFile.delete();
					// The existing file is deleted first because renameTo may not replace an
					// existing target on every platform.
					outTmpFile.renameTo(outFile);
				}
			}
			else
			{
				// just rename
				outTmpFile.renameTo(outFile);
			}

			// These values feed the notification tokens; outFile's name may differ from the
			// resolved name after a U collision.
			this.replacements.put(REPLACE_LOCAL_FILE, outFile.getName());
			this.replacements.put(REPLACE_REMOTE_FILE, remoteName);
			this.replacements.put(REPLACE_ORIG_FILE, this.actionInfo.getLocalFileName());
			this.replacements.put(REPLACE_LOCAL_DIR, this.actionInfo.getLocalPath());
			this.replacements.put(REPLACE_REMOTE_DIR, this.actionInfo.getRemotePath());

			try
			{
				logger.debug("checking for emailProps..");
				// Notification failures are caught and logged only, so a file already downloaded
				// is never reported as failed over an email problem.
				if(this.emailPropsRaw != null && !this.emailPropsRaw.isEmpty())
				{
					logger.debug("Replacing sub values for notification");
					sendNotification();

				}
			}
			catch (Throwable t)
			{
				logger.error("Error in email notification process:",t);
			}

		}
		finally
		{

			// Each stream is closed on its own so a failure closing one does not leave the others
			// open.
			if (outTmpStream != null)
				try
				{
					outTmpStream.close();
				}
			catch (Exception ex)
			{}

			if (outStream != null)
				try
				{
					outStream.flush();
					outStream.close();
				}
			catch (Exception ex)
			{}

			if (inStream != null)
				try
				{
					inStream.close();
				}
			catch (Exception ex)
			{}

			// Zero-length results are removed from both paths, so an empty download leaves no
			// local file and the method returns null.
			if(outTmpFile != null && outTmpFile.length() <= 0)
			{
				outTmpFile.delete();
			}

			if(outFile != null && outFile.length() <= 0)
			{
				outFile.delete();
			}
		}

		// if downloaded file is greater than 0 bytes, then return back value
		return (outFile.length() > 0 ? outFile.getName() : null);
	}

	/**
	 * Loads the properties file, opens the named local file and puts it to the partner's outbound
	 * site; the returned wrapper holds the four strings described on the stream put.
	 */
	public static ArrayWrapper put(String fileName, String propFileName, String partner, Object siteId, String duns, String fileType) throws Exception
	{		
		FileInputStream fStream = null;
		ArrayWrapper array = null;
		try
		{
			fStream = new FileInputStream(new File(fileName));
			FtpController ftp = new FtpController();
			ftp.loadProperties(propFileName);

			// siteId goes through toString and the Integer constructor, so an Integer or a numeric
			// String both work and anything else throws NumberFormatException.
			array = new ArrayWrapper(ftp.put(fStream,fileName,partner,new Integer(siteId.toString()),duns,fileType));
		}
		catch(Exception e)
		{
			logger.error(e);
			throw e;
		}
		finally
		{
			if(fStream != null)
			{
				try
				{
					fStream.close();
				}
				catch(Exception ex){/*don't care*/}
			}
		}

		return array;
	}

	/**
	 * Puts a local file or a stored object to the partner's ftp site
	 * @param data Object of type String, representing file, or object of type StorageID
	 * @param origFileName the original file name, used for StorageID data
	 * @param propFileName the properties file to load
	 * @param partner the partner to use for the ftp params
	 * @param siteId the site id to be used to choose correct ftp params
	 * @param duns the duns number to use
	 * @param fileType the fileType to use
	 * @throws Exception
	 */
	public static ArrayWrapper put(Object data, String origFileName, String propFileName, String partner, Object siteId, String duns, String fileType) throws Throwable
	{
		InputStream inStream = null;
		ArrayWrapper array = null;

		try
		{
			// The class is compared exactly, so only a String or a StorageID is accepted and
			// subclasses fall through to the exception.
			if(data.getClass() == String.class)
			{
				String fileName = (String)data;
				inStream = new FileInputStream(new File(fileName));

				FtpController ftp = new FtpController();
				ftp.loadProperties(propFileName);

				array = new ArrayWrapper(ftp.put(inStream,fileName,partner,new Integer(siteId.toString()),duns,fileType));

			}
			else if(data.getClass() == StorageID.class)
			{
				StorageID storage = (StorageID)data;

				FtpController ftp = new FtpController();
				ftp.loadProperties(propFileName);

				// Stored data has no file name of its own, so origFileName supplies the default
				// remote name and the ${origFileName} token.
				inStream = StorageBroker.getInputStream(storage.getId());

				array = new ArrayWrapper(ftp.put(inStream,origFileName,partner,new Integer(siteId.toString()),duns,fileType));
			}
			else
				throw new Exception("Ftp put not defined for object of type " + data.getClass());
		}
		catch(Exception e)
		{
			logger.error("Error:",e);
			throw e;
		}
		catch (Throwable t)
		{
			logger.error("Error:",t);
			throw t;
		}
		finally
		{
			if(inStream != null)
			{
				try
				{
					inStream.close();
				}
				catch(Exception ex){/*don't care*/}
			}

		}

		return array;
	}

	/**
	 * Looks up the outbound ftp params for the partner and puts the stream to the remote server
	 *
	 * @param inputStream the data to transfer
	 * @param origFileName the original file name, used when no remote file name is configured
	 * @param partner the partner to use for the ftp params
	 * @param siteId the site id to be used to choose correct ftp params
	 * @param duns the duns number to use
	 * @param fileType the fileType to use
	 * @return the success archive, failed archive, data type and resolved remote file name
	 */
	protected String[] put(InputStream inputStream, String origFileName, String partner, Integer siteId, String duns, String fileType) throws Exception
	{
		Connection conn = null;
		PreparedStatement queryFtpDirPstmt = null;

		String remoteFileName = null;
		String resolvedRemoteName = null;
		// Slots: 0 success archive, 1 failed archive, 2 data type, 3 remote name actually used
		// after collision handling.
		String[] archiveDirs = new String[4];

		try{
			Class.forName(props.getProperty("className"));
			conn = DriverManager.getConnection(props.getProperty("dbUrl"),props.getProperty("dbUser"),props.getProperty("dbPassword"));

			// Looks up outbound ("O") rows where both the partner link and the directory are
			// active ("A").
			String sql = "SELECT ETM.PARTNER, ETFP.*, ETFD.* FROM EI_TRADE_MASTER ETM " +
					"INNER JOIN EI_TRADE_FTP_PARTNER ETFP ON ETM.PARTKEY = ETFP.PARTKEY " +
					"INNER JOIN EI_TRADE_FTP_DIRECTORY ETFD ON ETFP.FTP_PARTNER_ID = ETFD.FTP_PARTNER_ID " +
					"WHERE ETM.PARTNER = ? AND DIRECTION = ? AND SITE_ID = ? AND DUNS = ?  " +
					"AND FILE_TYPE = ? AND ETFP.ACTIVE = ? AND ETFD.ACTIVE = ?";

			queryFtpDirPstmt = conn.prepareStatement(sql);

			queryFtpDirPstmt.setString(1, partner);
			queryFtpDirPstmt.setString(2, "O");
			queryFtpDirPstmt.setInt(3, siteId.intValue());
			queryFtpDirPstmt.setString(4, duns);
			queryFtpDirPstmt.setString(5, fileType);
			queryFtpDirPstmt.setString(6, "A");
			queryFtpDirPstmt.setString(7, "A");

			ResultSet dirRs = queryFtpDirPstmt.executeQuery();
			boolean matchFound = false;

			// When no row matches the given DUNS, the same query runs again with DUNS "*" as the
			// partner-wide default.
			if(dirRs.next())
			{
				matchFound = true;
			}
			else
			{
				logger.debug("Checking for default ftp dir data...");
				// switch to default duns and repeat query
				FenvatraFunctions.closeObject(dirRs);
				queryFtpDirPstmt.setString(1, partner);
				queryFtpDirPstmt.setString(2, "O");
				queryFtpDirPstmt.setInt(3, siteId.intValue());
				queryFtpDirPstmt.setString(4, "*");
				queryFtpDirPstmt.setString(5, fileType);
				queryFtpDirPstmt.setString(6, "A");
				queryFtpDirPstmt.setString(7, "A");
				dirRs = queryFtpDirPstmt.executeQuery();
				matchFound = dirRs.next();

				if(matchFound)
					logger.info("Using default ftp dir data for [" + partner + "," + siteId + "," + duns + "," + fileType + "]");
			}

			if(!matchFound)
			{
				throw new Exception("No ftp dir data found to match [" + partner + "," + siteId + "," + duns + "," + fileType + "]");
			}

			// Header first, since it rebuilds replacements; detail then adds the row's DUNS to
			// that new map.
			populateHeaderFields(dirRs);
			populateDetailFields(dirRs);

			// A blank FILE_NAME column falls back to the original file's base name, so
			// "/data/out/po1.txt" is sent as "po1.txt".
			remoteFileName = trimField(dirRs.getString("FILE_NAME"));
			File origFile = new File((origFileName != null ? origFileName : ""));
			remoteFileName = (remoteFileName.length() == 0 ? origFile.getName() : remoteFileName);
			this.replacements.put(REPLACE_ORIG_FILE, origFileName);

			String tmp = dirRs.getString("PUT_SUCCESS_ARCHIVE");
			archiveDirs[0] = (tmp == null ? "" : tmp.trim());

			tmp = dirRs.getString("PUT_FAILED_ARCHIVE");
			archiveDirs[1] = (tmp == null ? "" : tmp.trim());

			tmp = dirRs.getString("DATA_TYPE");
			archiveDirs[2] = (tmp == null ? "" : tmp.trim());

			// Tokens are resolved only now, after the replacements for partner, host, DUNS and
			// origFileName are in place.
			remoteFileName = replaceSubVars(remoteFileName);
			this.actionInfo.setRemotePath(replaceSubVars(this.actionInfo.getRemotePath()));

			// A second matching row is an error, and it is checked before connecting so nothing is
			// sent when the row is ambiguous.
			if(dirRs.next())
			{
				throw new Exception("Multiple rows of ftp dir data found matching [" + partner + "," + siteId + "," + duns + "]");
			}

			// connect uses the partnerInfo just filled from this row.
			connect();
			resolvedRemoteName = putStream(inputStream, remoteFileName);
			archiveDirs[3] = resolvedRemoteName;

			FenvatraFunctions.closeObject(dirRs);

		}
		finally{
			FenvatraFunctions.closeObject(queryFtpDirPstmt);
			FenvatraFunctions.closeObject(conn);
			// The client is quit in all cases so a failed put does not leave the session open.
			if (client != null)
				try
				{
					client.quit();
				}
			catch (Exception ex) {}
		}

		return archiveDirs;
	}

	/**
	 * Changes into the row's remote path, checks the listing for blocking names and collisions,
	 * then uploads with up to ftp.numRetries retries and returns the name actually written.
	 */
	private String putStream(InputStream inStream, String remoteName)
	throws NamePatternExistsException, IOException, FTPException, Exception
	{
		String resolvedRemoteName = remoteName;

		client.chdir(actionInfo.getRemotePath());
		client.setType(actionInfo.getType());

		// The listing is read once before the upload; the collision checks below all work from
		// this snapshot.
		List<String> list = Arrays.asList(client.dir());
		boolean append = false;
		filesIncrementer = 1;

		// When PATTERN_CHECK is set, any existing remote name matching it as a regular expression
		// stops the put with NamePatternExistsException.
		if (actionInfo.getPatternCheckString() != null &&
				actionInfo.getPatternCheckString().length() > 0)
		{
			for (String s : list)
			{
				if (s.matches(actionInfo.getPatternCheckString()))
				{
					StringBuilder sb = new StringBuilder();
					sb.append(s).
					append(" exists on the server which matches the pattern ").
					append(actionInfo.getPatternCheckString()).
					append(" - file ").
					append(remoteName).
					append(" will not be put to the remote server.");

					throw new NamePatternExistsException(sb.toString());
				}
			}
		}

		// Collision rule: A appends to the existing file, U writes under a new timestamped name, M
		// first renames the existing file to a timestamped name; other values send to the same
		// name unchanged.
		if (list.contains(remoteName))
		{
			if (actionInfo.getCollisionAction().equalsIgnoreCase("A"))
			{
				append = true;
			}
			else if (actionInfo.getCollisionAction().equalsIgnoreCase("U"))
			{
				// The loop retries while the generated name is already in the listing; each try
				// uses the current millisecond.
				while (list.contains(resolvedRemoteName))
				{
					resolvedRemoteName = generateUniqueName(remoteName);
				}
			}
			else if (actionInfo.getCollisionAction().equalsIgnoreCase("M"))
			{
				// The existing remote file is moved aside so the new upload can take its original
				// name.
				String movedName = generateUniqueName(remoteName);

				while(list.contains(movedName))
				{
					// try again if name collides
					movedName = generateUniqueName(remoteName);
				}

				// The rename is checked by listing again, because the new file would otherwise be
				// written over or next to the old one under the same name.
				client.rename(remoteName, movedName);
				// re-read the listing to verify the rename
				if(Arrays.asList(client.dir()).contains(remoteName))
				{
					throw new Exception("File rename for collision type M failed");
				}
			}
		}

		// Blank or missing means 0 retries, a single attempt; with 2 the put is tried up to three
		// times before the last error is thrown.
		String tmp = props.getProperty("ftp.numRetries");
		int numRetries = (tmp == null || tmp.trim().length() == 0) ? 0 : Integer.parseInt(tmp);
		int numTries = 0;
		boolean attempt = true;
		// A retry sends the stream again from its first byte, except an append, where the part
		// the failed try sent is already on the server.
		if (numRetries > 0)
		{
			// The wrapper buffers everything read, and the mark with Integer.MAX_VALUE keeps reset
			// valid for the whole stream, at the cost of holding the sent data in memory.
			inStream = new BufferedInputStream(inStream);
			inStream.mark(Integer.MAX_VALUE);
		}
		while (attempt)
		{
			try
			{
				numTries++;
				// The stream is only marked when retries are enabled, so the first try never
				// resets.
				if (numTries > 1 && !append)
					inStream.reset();

				// WIP action D with a non-append collision uploads to a dot-prefixed name and
				// renames it when done, so the final name only appears once the upload is
				// complete.
				if ("D".equals(actionInfo.getWipAction()))
				{
					if ("A".equals(actionInfo.getCollisionAction()))
					{
						client.put(inStream, resolvedRemoteName, append);
					}
					else
					{
						if (logger.isDebugEnabled())
						{
							logger.debug("writing to temp file: ." + resolvedRemoteName);
						}
						// write out the file to temp file and then rename it
						client.put(inStream, ("." + resolvedRemoteName), false);
						client.rename("." + resolvedRemoteName, resolvedRemoteName);
					}
				}
				else
				{
					client.put(inStream, resolvedRemoteName, append);
				}

				// Set before the notification step, so a notification error cannot cause the file
				// to be sent again.
				attempt = false;

				if (logger.isDebugEnabled())
				{
					logger.debug("Put file " + resolvedRemoteName + " to dir " + actionInfo.getRemotePath());
				}

				try
				{
					// These entries let the email templates name the file and directory actually
					// written.
					this.replacements.put(REPLACE_REMOTE_FILE, resolvedRemoteName);
					this.replacements.put(REPLACE_REMOTE_DIR, actionInfo.getRemotePath());
					if(this.emailPropsRaw != null && !this.emailPropsRaw.isEmpty())
					{
						sendNotification();
					}
				}
				catch (Throwable t)
				{
					logger.warn("Error in email notification process:",t);
				}

			}
			catch (FTPException ftpe)
			{
				// numTries counts attempts made, so with numRetries 2 the first and second
				// failures retry and the third is thrown.
				if (numTries <= numRetries)
				{
					logger.warn("FTP failed to put " + resolvedRemoteName + ": " +
							ftpe.getMessage() + ", retrying...");
				}
				else
				{
					logger.error("FTP failed to put " + resolvedRemoteName + " to " +
							actionInfo.getRemotePath() + " on " + client.getRemoteHost());
					throw ftpe;
				}
			}
			catch (IOException ioe)
			{
				if (numTries <= numRetries)
				{
					logger.warn("FTP failed to put " + resolvedRemoteName + ": " +
							ioe.getMessage() + ", retrying...");
				}
				else
				{
					logger.error("FTP failed to put " + resolvedRemoteName + " to " +
							actionInfo.getRemotePath() + " on " + client.getRemoteHost());
					throw ioe;
				}
			}
		}

		return resolvedRemoteName;
	}

	/**
	 * Polls inbound sites: a null partner polls every active site, a null siteId polls every site
	 * of that partner, otherwise just the one site. Each site row is connected and each of its
	 * active inbound directories is handled in turn; errors on a directory or a site are logged
	 * and the loop continues, and one exception is thrown at the end if any occurred.
	 */
	private void pollFtp(String partner, Integer siteId) throws Exception
	{
		Connection conn = null;
		boolean hadException = false;
		PreparedStatement queryFtpSitesPstmt = null;
		PreparedStatement queryFtpDirsPstmt = null;

		/*make sure all replacements variables from a previous run are
		reset so that they are not carried over to the current poll*/
		this.replacements = new HashMap<String,String>();

		try
		{
			Class.forName(props.getProperty("className"));
			conn = DriverManager.getConnection(props.getProperty("dbUrl"),props.getProperty("dbUser"),props.getProperty("dbPassword"));

			queryFtpDirsPstmt = conn.prepareStatement("SELECT * FROM EI_TRADE_FTP_DIRECTORY WHERE FTP_PARTNER_ID = ? AND DIRECTION = ? AND ACTIVE = ?");

			String sql = null;
			// The three queries differ only in their WHERE filters, so the parameter indexes below
			// shift with the branch taken.
			if (partner == null)
			{
				sql = "SELECT ETFP.FTP_PARTNER_ID, ETFP.PARTKEY, SITE_ID, FTP_HOST, " +
				"FTP_PORT, FTP_USER, FTP_PASSWORD, PASSIVE_MODE, TIMEOUT, " +
				"PARTNER, PROTOCOL, VALIDATE_HOST  " +
				"FROM EI_TRADE_FTP_PARTNER ETFP " +
				"INNER JOIN EI_TRADE_FTP_DIRECTORY ETFD ON ETFP.FTP_PARTNER_ID = ETFD.FTP_PARTNER_ID " +
				"INNER JOIN EI_TRADE_MASTER ETM ON ETFP.PARTKEY = ETM.PARTKEY " +
				"WHERE DIRECTION = ? AND ETFP.ACTIVE = ? AND ETFD.ACTIVE = ? " +
				"GROUP BY ETFP.FTP_PARTNER_ID, ETFP.PARTKEY, SITE_ID, FTP_HOST, " +
				"FTP_PORT, FTP_USER, FTP_PASSWORD, PASSIVE_MODE, TIMEOUT, PARTNER";
			}
			else if (siteId == null)
			{
				sql = "SELECT ETM.PARTNER, ETFP.FTP_PARTNER_ID, ETM.PARTKEY, SITE_ID, " +
				"FTP_HOST, FTP_PORT, FTP_USER, FTP_PASSWORD, PASSIVE_MODE, " +
				"TIMEOUT, PROTOCOL, VALIDATE_HOST " +
				"FROM EI_TRADE_MASTER ETM " +
				"INNER JOIN EI_TRADE_FTP_PARTNER ETFP ON ETM.PARTKEY = ETFP.PARTKEY " +
				"INNER JOIN EI_TRADE_FTP_DIRECTORY ETFD ON ETFP.FTP_PARTNER_ID = ETFD.FTP_PARTNER_ID " +
				"WHERE ETM.PARTNER = ? AND DIRECTION = ? AND ETFP.ACTIVE = ? AND ETFD.ACTIVE = ? " +
				"GROUP BY ETFP.FTP_PARTNER_ID, ETM.PARTKEY, SITE_ID, FTP_HOST, " +
				"FTP_PORT, FTP_USER, FTP_PASSWORD, PASSIVE_MODE, TIMEOUT";
			}
			else
			{
				sql = "SELECT ETM.PARTNER, ETFP.FTP_PARTNER_ID, ETM.PARTKEY, SITE_ID, " +
				"FTP_HOST, FTP_PORT, FTP_USER, FTP_PASSWORD, PASSIVE_MODE, " +
				"TIMEOUT, PROTOCOL, VALIDATE_HOST " +
				"FROM EI_TRADE_MASTER ETM " +
				"INNER JOIN EI_TRADE_FTP_PARTNER ETFP ON ETM.PARTKEY = ETFP.PARTKEY " +
				"INNER JOIN EI_TRADE_FTP_DIRECTORY ETFD ON ETFP.FTP_PARTNER_ID = ETFD.FTP_PARTNER_ID " +
				"WHERE ETM.PARTNER = ? AND SITE_ID = ? AND DIRECTION = ? AND ETFP.ACTIVE = ? AND ETFD.ACTIVE = ? " +
				"GROUP BY ETFP.FTP_PARTNER_ID, ETM.PARTKEY, SITE_ID, FTP_HOST, " +
				"FTP_PORT, FTP_USER, FTP_PASSWORD, PASSIVE_MODE, TIMEOUT";
			}

			queryFtpSitesPstmt = conn.prepareStatement(sql);

			if (partner == null)
			{
				queryFtpSitesPstmt.setString(1, "I");
				queryFtpSitesPstmt.setString(2, "A");
				queryFtpSitesPstmt.setString(3, "A");
			}
			else if (siteId == null)
			{
				queryFtpSitesPstmt.setString(1, partner.trim());
				queryFtpSitesPstmt.setString(2, "I");
				queryFtpSitesPstmt.setString(3, "A");
				queryFtpSitesPstmt.setString(4, "A");
			}
			else
			{
				queryFtpSitesPstmt.setString(1, partner.trim());
				queryFtpSitesPstmt.setInt(2, siteId.intValue());
				queryFtpSitesPstmt.setString(3, "I");
				queryFtpSitesPstmt.setString(4, "A");
				queryFtpSitesPstmt.setString(5, "A");
			}

			// One row per FTP partner entry, grouped so a site with several active directories is
			// visited once.
			ResultSet sitesRs = queryFtpSitesPstmt.executeQuery();

			while(sitesRs.next())
			{
				try
				{
					// Header fields must be set before connect, which reads host, port, protocol
					// and credentials from partnerInfo.
					populateHeaderFields(sitesRs);

					connect();

					// Directory rows are filtered by this site's FTP_PARTNER_ID, inbound direction
					// and active flag.
					queryFtpDirsPstmt.setInt(1, sitesRs.getInt("FTP_PARTNER_ID"));
					queryFtpDirsPstmt.setString(2, "I");
					queryFtpDirsPstmt.setString(3, "A");

					ResultSet dirsRs = queryFtpDirsPstmt.executeQuery();

					while(dirsRs.next())
					{
						try
						{
							populateDetailFields(dirsRs);
							this.actionInfo.setRemotePath(replaceSubVars(
									this.actionInfo.getRemotePath()));

							// DO_MGET Y treats FILE_NAME as a regular expression for mget;
							// otherwise it must equal a remote name exactly.
							if(dirsRs.getString("DO_MGET").equalsIgnoreCase("Y"))
							{
								mget();
							}
							else
							{
								FTPFile[] files = null;

								// A single file is fetched only if it appears in the listing and
								// is not too recently modified.
								boolean getFile = false;

								try {
									files = client.dirDetails(this.actionInfo.getRemotePath());
									for (FTPFile f : files)
									{										
										if (f.getName().equals(actionInfo.getRemoteFileName()) &&
												(actionInfo.getMinMinutes() == null ||
												!checkTimeModified(f, actionInfo.getMinMinutes())))
										{
											getFile = true;
											break;
										}
									}
								} catch (ParseException pe) {
									logger.warn("non-fatal error, couldn't parse out directories:",pe);
									// When the listing cannot be parsed, the get is attempted
									// anyway and fails there if the file is absent.
									getFile = true;
								}

								// change to the remote directory before the get
								client.chdir(actionInfo.getRemotePath());
								
								// get is called with the raw LOCAL_FILE_NAME so its tokens are
								// resolved in get with the current replacements.
								if (getFile)
								{
									get(actionInfo.getRemoteFileName(), actionInfo.getLocalPath(), actionInfo.getLocalFileName());
								}
								else
								{
									logger.error("File "  + actionInfo.getRemoteFileName() + " was not found on server or did not match all the get conditions");
								}
							}
						}
						catch(Exception ex)
						{
							// A failed directory is recorded but the next directory row on the
							// same connection is still tried.
							hadException = true;
							StringBuilder sb = new StringBuilder("Ftp error in polling ");
							sb.append(this.client.getRemoteHost()).
							append("- dir: ").append(this.actionInfo.getRemotePath()).
							append(" file: ").append(this.actionInfo.getRemoteFileName());
							logger.error(sb.toString(),ex);
						}
					}

					System.out.println("done polling dirs");

					if(dirsRs != null)
					{
						dirsRs.close();
					}

					// Each site gets its own connection, closed here before the next site row is
					// read.
					if(this.client != null && this.client.connected())
					{
						try
						{
							this.client.quit();
						}
						catch(Exception ex)
						{
							System.err.println("Non-fatal error during disconnect: " + ex.getMessage());
						}
					}
				}
				catch(Exception ex)
				{
					hadException = true;
					logger.error("Error in poll ftp process for " + partner,ex);
				}
				catch (Throwable t)
				{
					hadException = true;
					logger.error("Error in poll ftp process for " + partner,t);
				}
			}

			if (sitesRs != null)
			{
				sitesRs.close();
			}

			// Raised only after every site has been tried, so one failing site does not stop
			// polling of the rest.
			if(hadException)
			{
				throw new Exception("Encountered exception during pollFtp process.. check logs for details.");
			}
		}
		catch(Exception ex)
		{

			logger.error("Error in poll ftp process:",ex);

			throw ex;
		}
		finally
		{
			if (queryFtpDirsPstmt != null)
				try
				{
					queryFtpDirsPstmt.close();
				}
			catch (Exception ex) {}

			if (queryFtpSitesPstmt != null)
				try
				{
					queryFtpSitesPstmt.close();
				}
			catch (Exception ex) {}

			if (conn != null)
				try
				{
					conn.close();
				}
			catch (Exception ex) {}
		}
	}

	/**
	 * Rebuilds partnerInfo from a site row, trimming text columns and turning null into empty, and
	 * starts a fresh replacements map with partner, host and the DUNS still held in actionInfo.
	 */
	private void populateHeaderFields(ResultSet resultSet) throws SQLException
	{
		this.partnerInfo = new FtpPartnerInfo();

		String host = resultSet.getString("FTP_HOST");
		this.partnerInfo.setHost(host == null ? "" : host.trim());

		this.partnerInfo.setPort(resultSet.getInt("FTP_PORT"));

		String user = resultSet.getString("FTP_USER");
		this.partnerInfo.setUser(user == null ? "" : user.trim());

		String password = resultSet.getString("FTP_PASSWORD");
		this.partnerInfo.setPassword(password == null ? "" : password.trim());

		String passive = resultSet.getString("PASSIVE_MODE");
		this.partnerInfo.setConnMode(passive.trim().equalsIgnoreCase("Y") ?
				FTPConnectMode.PASV : FTPConnectMode.ACTIVE);

		this.partnerInfo.setTimeout(resultSet.getInt("TIMEOUT"));

		String partner = resultSet.getString("PARTNER");
		this.partnerInfo.setPartner(partner == null ? "" : partner.trim());

		// Only an exact "SFTP" selects SFTP; every other value, including blank, means plain FTP.
		this.partnerInfo.setProtocol("SFTP".equals(trimField(resultSet.getString("PROTOCOL"))) ?
				Protocol.SFTP : Protocol.FTP);
		
		String tmp = trimField(resultSet.getString("VALIDATE_HOST"));
		this.partnerInfo.setValidateHosts("Y".equalsIgnoreCase(tmp));

		// Starting a new map drops file and directory entries left by the previous row.
		this.replacements = new HashMap<String,String>();
		this.replacements.put(REPLACE_PARTNER, this.partnerInfo.getPartner());
		this.replacements.put(REPLACE_HOST, this.partnerInfo.getHost());
		this.replacements.put(REPLACE_DUNS, this.actionInfo.getDuns());
	}

	/**
	 * Rebuilds actionInfo and the email templates from a directory row and adds its DUNS to the
	 * current replacements map.
	 */
	private void populateDetailFields(ResultSet resultSet) throws SQLException
	{
		this.actionInfo = new FtpActionInfo();

		this.actionInfo.setDuns(trimField(resultSet.getString("DUNS")));
		this.actionInfo.setRemotePath(trimField(resultSet.getString("REMOTE_PATH")));
		this.actionInfo.setLocalPath(trimField(resultSet.getString("LOCAL_PATH")));
		this.actionInfo.setCollisionAction(resultSet.getString("COLLISION_ACTION"));
		this.actionInfo.setWipAction(resultSet.getString("WIP_ACTION"));
		this.actionInfo.setEmailTo(trimField(resultSet.getString("EMAIL_TO")));
		this.actionInfo.setEmailSubject(trimField(resultSet.getString("EMAIL_SUBJECT")));
		this.actionInfo.setEmailMessage(trimField(resultSet.getString("EMAIL_MESSAGE")));

		// The email templates are only built when TO, SUBJECT and MESSAGE are all non-empty. A
		// row without them sends no mail, whatever the previous row had.
		emailPropsRaw = null;
		if (actionInfo.getEmailTo().length() > 0 &&
				actionInfo.getEmailSubject().length() > 0 &&
				actionInfo.getEmailMessage().length() > 0)
		{
			emailPropsRaw = new Properties();
			emailPropsFinal = new Properties();
			emailPropsFinal.put("to", actionInfo.getEmailTo());
			emailPropsRaw.put("sub", actionInfo.getEmailSubject());
			emailPropsRaw.put("body", actionInfo.getEmailMessage());
		}

		this.actionInfo.setType((resultSet.getString("BINARY_MODE").
				equalsIgnoreCase("Y") ? FTPTransferType.BINARY : FTPTransferType.ASCII));
		this.actionInfo.setPatternCheckString(trimField(resultSet.getString("PATTERN_CHECK")));
		this.actionInfo.setNewRemoteDir(trimField(resultSet.getString("NEW_DIR_ON_SOURCE")));

		String deleteFile = trimField(resultSet.getString("DELETE_FILE"));
		this.actionInfo.setDeleteFile(deleteFile != null && deleteFile.equalsIgnoreCase("Y"));

		this.actionInfo.setMgetTmpDir(trimField(resultSet.getString("MGET_TMP_DIR")));
		this.actionInfo.setControlExtension(trimField(resultSet.getString("CONTROL_EXT")));

		Object obj = resultSet.getObject("MIN_MINUTES");
		// A null or zero MIN_MINUTES becomes null, which turns the age check off in mget and
		// pollFtp.
		this.actionInfo.setMinMinutes((obj == null || ((Integer)obj).equals(0) ? null : (Integer)obj));

		this.actionInfo.setLocalFileName(trimField(resultSet.getString("LOCAL_FILE_NAME")));
		this.actionInfo.setRemoteFileName(trimField(resultSet.getString("FILE_NAME")));

		// Overwrites the DUNS that populateHeaderFields took from the previous actionInfo.
		this.replacements.put(REPLACE_DUNS, this.actionInfo.getDuns());
	}

	/**
	 * Builds a fresh FTP or SFTP client from partnerInfo and connects, retrying up to
	 * ftp.numRetries times on FTP or IO errors with the same counting as putStream.
	 */
	private void connect() throws FTPException, IOException
	{
		if(partnerInfo.getProtocol() == Protocol.FTP){
			client = new FTPClient();
			((FTPClient)client).setConnectMode(partnerInfo.getConnMode());
		}
		else if (partnerInfo.getProtocol() == Protocol.SFTP){
			client = new SSHFTPClient();
		}

		client.setRemoteHost(partnerInfo.getHost());
		client.setRemotePort(partnerInfo.getPort());

		// A timeout of zero or less leaves the client's default in place.
		if(partnerInfo.getTimeout() > 0)
			client.setTimeout(partnerInfo.getTimeout());

		String tmp = props.getProperty("ftp.numRetries");
		int numRetries = (tmp == null || tmp.trim().length() == 0) ? 0 : Integer.parseInt(tmp);
		int numTries = 0;
		boolean attempt = true;
		while (attempt)
		{
			try
			{
				numTries++;

				if (logger.isDebugEnabled())
					logger.debug("Connecting to " + partnerInfo.getHost());

				// Plain FTP logs in after connecting, while SFTP needs credentials and
				// host-validation settings before connect because authentication happens during
				// it.
				if(partnerInfo.getProtocol() == Protocol.FTP)
				{
					client.connect();
					((FTPClient)client).login(partnerInfo.getUser(),
							partnerInfo.getPassword());
				}
				else if (partnerInfo.getProtocol() == Protocol.SFTP)
				{
					((SSHFTPClient)client).setAuthentication(partnerInfo.getUser(),partnerInfo.getPassword());
					((SSHFTPClient)client).getValidator().setHostValidationEnabled(partnerInfo.getValidateHosts());		
					client.connect();
				}

				attempt = false;
			}
			catch (FTPException ftpe)
			{
				if (numTries <= numRetries)
					logger.warn("FTP failed to connect: " + ftpe.getMessage() + ". Retrying...");
				else
				{
					logger.error("FTP failed to connect");
					throw ftpe;
				}
			}
			catch (IOException ioe)
			{
				if (numTries <= numRetries)
					logger.warn("FTP failed to connect: " + ioe.getMessage() + ". Retrying...");
				else
				{
					logger.error("FTP failed to connect");
					throw ioe;
				}
			}
		}

		System.out.println("connected");
		logger.debug("Connection timeout: " + partnerInfo.getTimeout());
	}

	/**
	 * Loads the properties file and polls every active inbound site.
	 */
	public static void pollAllFtpSites(String connPropertiesName) throws Exception
	{
		try
		{
			FtpController ftp = new FtpController();
			ftp.loadProperties(connPropertiesName);
			ftp.pollFtp(null, null);
		}
		catch(Exception ex)
		{
			logger.error("Error in pollAllFtpSites process:",ex);
			throw ex;
		}
	}

	/**
	 * Loads the properties file and polls one partner, limited to one site when siteId is given;
	 * failures are wrapped with the partner and site in the message.
	 */
	public static void pollFtpSite(String connPropertiesName, String partner, Integer siteId) throws Exception
	{
		try
		{
			FtpController ftp = new FtpController();
			ftp.loadProperties(connPropertiesName);
			ftp.pollFtp(partner, siteId);
		}
		catch(Exception ex)
		{
			logger.error("Error in pollFtpSite process:",ex);
			throw new Exception("Error in polling " + partner + " site " + siteId,ex);
		}
	}

	/**
	 * Turns null into empty and trims, so callers can test length without a null check.
	 */
	private static String trimField(String field)
	{
		return (field == null ? "" : field.trim());
	}

	/**
	 * True only for a non-empty name that is not "." or "..", has no slash or backslash, and that
	 * File treats as a bare name.
	 */
	private static boolean isPlainFileName(String name)
	{
		return name != null && name.length() > 0 &&
				!".".equals(name) && !"..".equals(name) &&
				name.indexOf('/') < 0 && name.indexOf('\\') < 0 &&
				name.equals(new File(name).getName());
	}

	/**
	 * Inserts "_" and the collision timestamp before the last extension: "orders.txt" gives
	 * "orders_" plus 17 digits plus ".txt". With no dot the prefix goes in front, giving "_" plus
	 * digits plus "orders".
	 */
	private String generateUniqueName(String origFileName)
	{
		String[] sections = origFileName.split("\\.");
		int startReplace = 0;
		if (sections.length > 1) {
			// Start of the final ".ext": for "a.b.txt" this is 7 - 3 - 1 = 3, the index of the
			// last dot.
			startReplace = origFileName.length() - sections[sections.length - 1].length() - 1;
		}

		return origFileName.substring(0, startReplace) + "_" + this.collisionFormatter.format(new Date()) + origFileName.substring(startReplace);
	}

	/**
	 * Repeatedly takes the first ${key} token and replaces all its occurrences, until no "${" with
	 * a later "}" remains. A key found in replacements uses that value literally, "#" uses and
	 * advances filesIncrementer, and any other key is treated as a SimpleDateFormat pattern for
	 * the current time.
	 */
	protected String replaceSubVars(String searchString)
	{
		while (searchString != null &&
				searchString.indexOf("${") > -1 &&
				searchString.indexOf("}", searchString.indexOf("${")) > -1)
		{
			// Example: "${partner}_${#}.txt" with partner "P1" and the counter at 1 becomes
			// "P1_${#}.txt", then "P1_1.txt", leaving the counter at 2.
			int startReplace = searchString.indexOf("${");
			int endReplace = searchString.indexOf("}",startReplace);
			if (startReplace > -1 && endReplace > -1 && endReplace > startReplace)
			{
				String subsitute = "\\$\\{" + searchString.substring(startReplace + 2,endReplace) + "\\}";
				String key = searchString.substring(startReplace + 2,endReplace);
				logger.debug("Replacing key: " + key);
				// quoteReplacement keeps "$" or "\" in a value from being read as group references
				// by replaceAll.
				if (replacements.containsKey(key))
				{
					searchString = searchString.replaceAll(subsitute, Matcher.quoteReplacement(replacements.get(key)));
				}
				else
				{
					// Every "${#}" in the string gets the same number in one pass, since
					// replaceAll replaces them all at once.
					if("#".equals(key))
					{
						searchString = searchString.replaceAll(subsitute,
								this.filesIncrementer + "");
						this.filesIncrementer++;
					}
					else
					{
						try
						{
							// format date with default Java syntax
							SimpleDateFormat sdf = new SimpleDateFormat(subsitute.substring(4, subsitute.length() - 2));
							// Skipping the regex escapes at both ends of subsitute leaves just the
							// key, so "${yyyyMMdd}" formats today's date.
							Date now = new Date();
							searchString = searchString.replaceAll(subsitute, sdf.format(now));
						}
						catch(IllegalArgumentException iae)
						{
							logger.warn("Illegal replacement value: " + subsitute + ": " + iae.getMessage());
							// An invalid pattern becomes "{key}" without the "$", so the loop
							// cannot pick the same token again.
							searchString = searchString.replaceAll(subsitute, "{" + key + "}");
						}
					}
				}
			}
		}

		return searchString;
	}

	/**
	 * Polls every active inbound site of one partner.
	 */
	public static void pollFtpSites(String connPropFile,String partner) throws Exception
	{
		pollFtpSite(connPropFile,partner,null);
	}

	/**
	 * Resolves the subject and body templates against the current replacements at send time and
	 * sends them with the recipient as an email event; it expects populateDetailFields to have
	 * built both property sets.
	 */
	protected void sendNotification() throws Exception
	{
		emailPropsFinal.setProperty("sub", replaceSubVars(emailPropsRaw.getProperty("sub")));
		emailPropsFinal.setProperty("body", replaceSubVars(emailPropsRaw.getProperty("body")));

		logger.debug("Attempting to send mail event");
		ExtolEventSender sender = new ExtolEventSender();
		sender.sendEventPropsAndPayload("com.fenvatra.email.send", emailPropsFinal, null);
	}

	/**
	 * Returns true when the file's last change is newer than minMinutes, meaning it should be left
	 * for a later poll; a null minMinutes always gives false.
	 */
	private boolean checkTimeModified(FTPFile file, Integer minMinutes)
	{
		boolean modifiedRecently = false;

		if (minMinutes != null)
		{
			long diff = System.currentTimeMillis() - file.lastModified().getTime();
			if (logger.isDebugEnabled())
				logger.debug("Required file inactivity is " + minMinutes + " and " + file.getName() + " modified time is " + file.lastModified());
			// Example: minMinutes 5 and a file changed 3 minutes ago gives 3.0 < 5, so the file is
			// skipped.
			if (((double)diff / 1000.0 / 60.0) < minMinutes)
			{
				modifiedRecently = true;
				logger.warn(file.getName() + " has been modified in " + minMinutes +
						" minutes and will not be retrieved from " + this.client.getRemoteHost());
			}
		}

		return modifiedRecently;
	}	
	
	/**
	 * Configures logging from fenvatra.properties, polls site 1 of one partner and prints the
	 * elapsed time in seconds.
	 */
	public static void main(String[] args)
	{
		try
		{
			PropertyConfigurator.configure("fenvatra.properties");

			long start = System.currentTimeMillis();
			pollFtpSite("fenvatra.properties","FRESHMKT",1);
			long end = System.currentTimeMillis();
			System.out.println("time: " + ((double)(end - start) / 1000.0));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


}
