/*
 * Moves a run of daily header and detail files into a new dated directory, merges them, and runs a
 * reconciliation report over the date range. setPropertiesFile, or the three-argument constructor,
 * loads the properties at once, and execute reads every setting from them, so one of these must
 * come before execute. execute validates all settings before it creates the directory. One
 * Calendar, parsed from startDate, passes through directory naming and file naming, and file
 * naming moves it forward to the last day of the range.
 */
package com.fenvatra.util;

import com.fenvatra.extol.bps.FenvatraFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;

import org.apache.log4j.Logger;

public class RunTFMWeekly {
	private static final
		Logger logger = Logger.getLogger(RunTFMWeekly.class);

	private String startDate = "";
	private String propertiesFile = "";
	private String emailAddress = "";
	
	private Properties properties = null;
	
    private static final String INVH_FILE_NAME = "invhFileName";
    private static final String INVD_FILE_NAME = "invdFileName";
    private static final String DATA_FILE_PATH = "dataFilePath";
    private static final String INPUT_DATE_FORMAT = "inputDateFormat";
    private static final String INVH_FILE_PREFIX = "invhFilePrefix";
    private static final String INVD_FILE_PREFIX = "invdFilePrefix";
    private static final String NUM_DAYS = "numDays";
    private static final String DIR_PREFIX = "directoryPrefix";
    private static final String DIR_DATE_FORMAT = "directoryDateFormat";
    private static final String TFM_REPORT_DATE_FORMAT = "tfmReportDateFormat";

	public RunTFMWeekly() {}

	public RunTFMWeekly(String propertiesFile, String startDate,
		String emailAddress) throws Exception {
		setPropertiesFile(propertiesFile);
		setStartDate(startDate);
		setEmailAddress(emailAddress);
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getPropertiesFile() {
		return propertiesFile;
	}

	/**
	 * Reads the file immediately; a missing or unreadable file throws out of this setter and out
	 * of the constructor.
	 */
	public void setPropertiesFile(String propertiesFile) throws Exception {
		this.propertiesFile = propertiesFile;
		this.properties = new Properties();
		properties.load(new FileInputStream(this.propertiesFile));
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Throws if a property is missing, if numDays is not an integer, if startDate does not match
	 * inputDateFormat, or if the directory cannot be created. A file that cannot be moved is only
	 * logged.
	 */
	public void execute() throws Exception {
		String dateFormat = getValidatedParameter(INPUT_DATE_FORMAT);
		int numDays = Integer.parseInt(getValidatedParameter(NUM_DAYS));
		String directory = getValidatedParameter(DATA_FILE_PATH);

		String invhFileName = getValidatedParameter(INVH_FILE_NAME);
		String invdFileName = getValidatedParameter(INVD_FILE_NAME);
		String invhPrefix = getValidatedParameter(INVH_FILE_PREFIX);
		String invdPrefix = getValidatedParameter(INVD_FILE_PREFIX);
		String dirPrefix = getValidatedParameter(DIR_PREFIX);

		String dirDateFormat = getValidatedParameter(DIR_DATE_FORMAT);
		String tfmReportDateFormat = getValidatedParameter(TFM_REPORT_DATE_FORMAT);

		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
		// parsing sets the formatter's calendar to the start date
		dateFormatter.parse(startDate);
		// This is the formatter's own calendar object. createFileNames later moves this same
		// object forward, and the end date depends on that.
		Calendar calendar = dateFormatter.getCalendar();
		calendar.setLenient(true);

		SimpleDateFormat tfmDateFormatter =
			new SimpleDateFormat(tfmReportDateFormat);
		// Must be formatted before createFileNames advances the calendar, or the start date would
		// equal the end date.
		String tfmStartDate = tfmDateFormatter.format(calendar.getTime());

		String directoryName = constructDirectoryName(directory, dirPrefix,
			dirDateFormat, calendar);

		logger.info("RunTFMWeekly: Creating directory " + directoryName);

		boolean madeDirectory = FenvatraFunctions.makeDirectory(directoryName);
		if(!madeDirectory) {
			throw new Exception("Unable to create the directory " +
				directoryName +
				" please make sure the appropriate paths exist " +
				"and verify user permissions.");
		}

		ArrayList<String> fileNames =
			createFileNames(invhPrefix, invdPrefix, dateFormat,
				calendar, numDays);

		logger.info("RunTFMWeekly: Moving files to " + directoryName);

		for(String fileName : fileNames) {
			boolean fileMoved =
				FenvatraFunctions.moveFile(directory, fileName, directoryName,
					fileName, "5");

			if(!fileMoved) {
				logger.warn("RunTFMWeekly: File " + fileName +
					" could not be moved.");
			}
		}

		// The calendar now stands at the last day: with numDays 7 it is six days after the start.
		String tfmEndDate = tfmDateFormatter.format(calendar.getTime());

		String tfmHeader = directoryName + File.separator + invhFileName;
		String tfmDetail = directoryName + File.separator + invdFileName;

		logger.info("RunTFMWeekly: Merging header and detail files.");

		FenvatraFunctions.mergeTFMFiles(directoryName, tfmHeader, tfmDetail);

		logger.info("RunTFMWeekly: Executing comparison report.");

		TFMReconciliationReport report = new TFMReconciliationReport();
		report.setProperties(this.properties);
		// emailAddress is passed for all three address arguments.
		report.runReport(invhFileName, invdFileName, directoryName, tfmStartDate, tfmEndDate,
			null, emailAddress, emailAddress, emailAddress);
	}

	/**
	 * Returns the raw property value; an empty string is accepted, and only a missing key throws.
	 */
	private String getValidatedParameter(String parameter) throws Exception {
		String retVal = getProperties().getProperty(parameter);
		if(retVal == null) {
			String errorMessage = "Expected parameter " + parameter +
				" was not found in the properties file.  Please add the parameter and" +
				" try again.";
			throw new Exception(errorMessage);
		}
		return retVal;
	}

    /**
     * For example, directory "/data", prefix "TFM_" and dateFormat "yyyyMMdd" give "/data/TFM_"
     * followed by the formatted day. "/data/" gives the same result because the separator is added
     * only when it is missing.
     */
    private String constructDirectoryName(String directory, String prefix,
		String dateFormat, Calendar cal) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        StringBuffer buffer = new StringBuffer(directory);
        if(!directory.endsWith(File.separator)) {
            buffer.append(File.separator);
        }
        buffer.append(prefix);
        buffer.append(format.format(cal.getTime()));
        return buffer.toString();
    }

    /**
     * Returns 2 * numDays names, a header and a detail name for each day, starting from the
     * calendar's current day. With numDays 3 it yields six names and moves the calendar forward
     * two days. A numDays of 1 or less still yields the first pair and leaves the calendar
     * unchanged.
     */
    private ArrayList<String> createFileNames(String invhPrefix, String invdPrefix, String inputDateFormat,
                                              Calendar calendar, int numDays) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(inputDateFormat);
        ArrayList<String> arrayList = new ArrayList<String>();
        String timestamp = dateFormat.format(calendar.getTime());
        arrayList.add(invhPrefix + timestamp);
        arrayList.add(invdPrefix + timestamp);
        for(int x = 1; x < numDays; x++) {
            calendar.add(Calendar.DATE, 1);
            timestamp = dateFormat.format(calendar.getTime());
            arrayList.add(invhPrefix + timestamp);
            arrayList.add(invdPrefix + timestamp);
        }
        return arrayList;
    }
}
