package com.fenvatra.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This is a utilities class with file related actions.
 * 
 *
 */
public class FileUtilities 
{
	/** class specific log4j logger */
	public static Logger logger = Logger.getLogger(FileUtilities.class);
	
	/**
	 * This method moves a file by deleting it from one directory and putting it in another.  If we can
	 * rename the file, that will be faster, otherwise, stream each byte from one file to another.
	 * This defaults the delete source flag to true
	 * 
	 * @param srcFile the source data file to move
	 * @param destDir the destination directory for the file
	 * @param append flag indicating if we should append to existing files
	 * @throws IOException thrown if the file cannot be copied
	 */
	public static void moveFile(String srcFile, String destDir, boolean append) throws IOException
	{
		// Keeps the source name and deletes the source afterwards.
		FileUtilities.moveFile(srcFile, destDir, null, append, true);
	}

	/**
	 * This method moves a file by deleting it from one directory and putting it in another.  If we can
	 * rename the file, that will be faster, otherwise, stream each byte from one file to another.
	 * 
	 * @param srcFile the source data file to move
	 * @param destDir the destination directory for the file
	 * @param destName the destination filename for the file
	 * @param append flag indicating if we should append to existing files
	 * @param delSourceFlag flag indicating if the source file is deleted
	 * @throws IOException thrown if the file cannot be copied
	 */
	public static void moveFile(String srcFile, String destDir, String destName, boolean append, boolean delSourceFlag) throws IOException
	{
		logger.debug("moveFile: " + srcFile+ ", " + destDir + ", " + append);
		File orig = new File(srcFile);

		// get the file name for the destination
		String name = (destName != null && destName.length()!=0)?destName:orig.getName();
		// get a File object for the destination file
		File archive = new File(destDir, name);
		boolean moved = false;
		
		// if we are appending to the existing file, we don't need to rename the file
		// in fact, we will fail if we try, so skip if if we are ok with appending
		if (!append)
		{
			// first, see if we can just do a logical move.  This will be the fastest approach.
			while (archive.exists())
			{
				// generate a new name
				archive = new File(destDir, FileUtilities.generateUniqueName(archive.getName(), "yyyyMMddHHmmssSSS"));
			}
			
			// renameTo returns false when it cannot move the file, and the copy below is used
			// instead.
			moved = orig.renameTo(archive); 
		}
		
		// With append set, this is always the path taken, so the data is added to the end of the
		// existing file.
		if (!moved)
		{
			// do a physical move, using streams
			logger.debug("Using streams...");
			boolean addNewLine = false;

			// check to see if the file is not empty and does not end with a newline
			if (archive.exists() && archive.length() > 0)
			{
				RandomAccessFile rand = new RandomAccessFile(archive, "r");
				long length = rand.length();
				rand.seek(length-1);
				int last = rand.read();
				// 10 and 13 are LF and CR. If the last byte is neither, a line separator is
				// written first, so the appended data starts on a new line.
				if (last != 10 && last != 13)
				{
					addNewLine = true;
				}
				rand.close();
			}
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(orig));
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(archive, append));
			try
			{
				if (addNewLine)
				{
					out.write(System.getProperty("line.separator").getBytes());
				}
				int doneCnt = -1;
				int bufSize = 32768;
				byte[] buf = new byte[bufSize];
	
				// read returns -1 only at end of stream, and reads of 0 bytes write nothing.
				while ((doneCnt = in.read(buf, 0, bufSize)) >= 0)
				{
					if (doneCnt != 0)
					{
						out.write(buf, 0, doneCnt);
						out.flush();
					}
				}
			}
			finally
			{
				try
				{
					in.close();
				}
				catch (IOException ignore)
				{
				}
				try
				{
					out.close();
				}
				catch (IOException ignore)
				{
				}
			}
		} // end if we did not move the file using a rename method
		if (delSourceFlag)
		{
			File delFile = new File(srcFile);
			if (delFile.exists())
			{
				// the result of the delete is not checked
				delFile.delete();
			}
		}
	}

	/**
	 * This appends the timestamp formatted with the dateFormat before the 
	 * file extension on the fileName
	 * 
	 * @param origFileName the original filename we need to make unique
	 * @param collisionPattern the date format to use in creating a unique filename
	 * 
	 * @return a new name with the DTS formatted by dateFormat to prevent collisions
	 */
	public static String generateUniqueName(String origFileName, String collisionPattern)
	{
		// The extension is the text after the last dot. report.tar.gz has length 13 and extension
		// gz, so the cut is at 13-2-1=10, giving report.tar_<stamp>.gz. With no dot, the stamp
		// goes at the end.
		String[] sections = origFileName.split("\\.");
		int startReplace = origFileName.length();
		if (sections.length > 1)
		{
			startReplace = (origFileName.length()-sections[sections.length-1].length())-1;
		}
	
		String newName = origFileName.substring(0, startReplace) + 
			"_" + new SimpleDateFormat(collisionPattern).format(new Date()) + origFileName.substring(startReplace);
		
		return newName;
	}
}
