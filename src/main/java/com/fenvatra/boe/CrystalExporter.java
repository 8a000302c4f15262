/*
 * Exports Crystal reports held in a Business Objects repository to files under
 * outputDirectory/tmpDirName, by three routes: downloading a viewer-URL export of a report
 * instance found by name, opening a report through the RAS report service and exporting its print
 * output in a chosen format, or scheduling a new instance and downloading it from a configured
 * export URL once it has not failed. Routes that log on load connection settings from a properties
 * file, build a BOEConnectionThread, and disconnect in a finally block whenever it reports being
 * logged on. Parameter strings are turned into name-to-value maps by
 * BOEReporting.prepareParametersHash before they reach the report. The URL-based routes stream the
 * response to disk in fixed-size chunks, then read back the first four bytes and reject the file
 * unless they are "%PDF".
 */
package com.fenvatra.boe;

import com.fenvatra.util.PropertyUtils;
import com.crystaldecisions.report.web.viewer.ReportExportControl;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.managedreports.IReportAppFactory;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.data.Fields;
import com.crystaldecisions.sdk.occa.report.exportoptions.ExportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.reportsource.ReportStateInfo;
import com.crystaldecisions.sdk.occa.report.reportsource.RequestContext;
import com.crystaldecisions.sdk.plugin.desktop.common.IReportParameter;
import com.crystaldecisions.sdk.plugin.desktop.common.IReportParameterSingleValue;
import com.crystaldecisions.sdk.plugin.desktop.common.IReportParameterValues;
import com.crystaldecisions.sdk.plugin.desktop.report.IReport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CrystalExporter {
    /**
     * Keys looked up in the connection properties: user, password, report host and authentication
     * go to the BOEConnectionThread constructor, export host and export URL build download
     * addresses, and timeout bounds the wait for a scheduled instance.
     */
    public static final String BOE_USER_KEY = "boe.user";
	public static final String BOE_PASSWORD_KEY = "boe.password";
	public static final String BOE_REPORT_HOST_KEY = "boe.report.host";
	public static final String BOE_EXPORT_HOST_KEY = "boe.export.host";
	public static final String BOE_AUTHENTICATION_KEY = "boe.authentication";
	public static final String BOE_EXPORT_TIMEOUT_KEY = "boe.export.timeout";
	public static final String BOE_EXPORT_URL_KEY = "boe.export.url";
    /**
     * Format codes accepted as outputType by exportReportRAF; any other integer falls to that
     * switch's default branch and produces text with a ".txt" extension.
     */
    public static final int TEXT_EXPORT = 0;
    public static final int PDF_EXPORT = 1;
    public static final int CSV_EXPORT = 2;
    public static final int TSV_EXPORT = 3;
    public static final int XLS_EXPORT = 4;
    public static final int DOC_EXPORT = 5;
    public static final int RTF_EXPORT = 6;
    private static final Logger logger = Logger.getLogger(CrystalExporter.class);

    /**
     * Doubles each single quote so the value can sit inside the quoted SI_NAME literal, e.g. Q1's
     * Totals becomes Q1''s Totals; a null name is returned as null.
     */
    private static String escapeQueryLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
	
	   /**
	    * Finds a report instance by exact name, turns the caller's parameters into promptex
	    * arguments in the report's own parameter order, downloads the export from the viewer page
	    * on the export host and writes it to outputDirectory/tmpDirName/reportName.PDF, returning
	    * that file's absolute path. Any exception is printed and rethrown after the finally block
	    * disconnects.
	    */
	   public static String generateCrystalReport(String parameters,
                                                  String reportName,
                                                  String tmpDirName,
                                                  String dbUser,
                                                  String dbPassword,
                                                  String outputDirectory) 
	                                                       throws Exception
	{
	    IEnterpriseSession enterpriseSession = null;
	    // A default-constructed connection is assigned before the try so the finally block can
	    // call isLoggedOn even when loading properties or logging on throws.
	    BOEConnectionThread boe = new BOEConnectionThread();
	    
	    try {
	        //login to the server
			Properties p = PropertyUtils.createProperties("BOEConnection.properties");
			boe = new BOEConnectionThread(p.getProperty(BOE_USER_KEY), p.getProperty(BOE_PASSWORD_KEY),
					p.getProperty(BOE_REPORT_HOST_KEY), p.getProperty(BOE_AUTHENTICATION_KEY));
	        enterpriseSession = boe.getSession();
	        
	        System.out.println("Entered generateCrystalReport.");
	        System.out.println("Parameters: " + parameters);
	        System.out.println("Report Name: " + reportName);
	        System.out.println("Report File Name: " + tmpDirName);
	        System.out.println("Output directory: " + outputDirectory);
	        
	        // Collects "&promptexN=value" pairs that are appended to the end of the export URL.
	        String params = "";
	        
	    	//get the info store where the report is located
	        IInfoStore iStore = (IInfoStore) enterpriseSession.getService("InfoStore");
	        
	        //Find the report in Business Objects
	        String query = "SELECT * FROM CI_INFOOBJECTS WHERE SI_NAME='" + 
                    	   escapeQueryLiteral(reportName) + "' AND SI_INSTANCE=1";
	        String id = "";
	        
	        // The query only matches objects with SI_INSTANCE=1, so a report name with no
	        // instances counts as not found; when several instances share the name, the first
	        // returned is used.
	        IInfoObjects resultSet = iStore.query(query);
	        if(resultSet.isEmpty()) {
	            throw new Exception("No report named " + reportName + " was found in Business Objects.");
	        }
	        IInfoObject result = (IInfoObject) resultSet.get(0);

	        //set values for the parameters
	        BOEReporting boer = new BOEReporting(boe);
	        // Maps each report parameter name to the value the caller supplied; names the caller
	        // left out give null on lookup.
	        HashMap parameterHash = boer.prepareParametersHash(parameters);
	         
	        //This is the report id
	        id = String.valueOf(result.getID());

	        //we need to fill in the correct values for the parameters
	        //the order of the parameter become important here keep that in mind

	        //cycle throught the parameters and verify they were filled
	        //correct.  To do this we retrieve the same parameters list
	        //from Business Objects and check what the display values
	        //are matched with the name of the report parameter

	        List allParameters = ((IReport) result).getReportParameters();
	        // The index i is the position in the report's own parameter list and becomes N in
	        // promptexN, so values are sent in report order, not in the order they appear in the
	        // parameters string.
	        int numParams = allParameters.size();
	        for(int i = 0; i < numParams; i++) {
	            IReportParameter reportParameter = (IReportParameter) allParameters.get(i);

	            //get a list of all the valid values for the parameter
	            IReportParameterValues defaults = reportParameter.getDefaultValues();
	            //get the parameter (from our table) with the same name as the report parameter
	            System.out.println(reportParameter.getParameterName() + ":" +
                        			(String) parameterHash.get(reportParameter.getParameterName()));
	            
	            String thisParam = (String) parameterHash.get(reportParameter.getParameterName());
	            //if there are valid values for the parameter, make sure the user selected
	            //current value will be paired with correct one in the list
	            if(defaults.size() > 0) {
	                // When the parameter has default values, the caller's text is compared
	                // case-insensitively with each default's description and that default's value
	                // is sent instead, e.g. description "East" with value "3" adds promptex0=3. No
	                // match adds nothing for that index, a null thisParam never matches, and
	                // several matches each append a pair.
	                for(int j = 0; j < defaults.size(); j++) {
	                    //if the parameter value matches the description of the current default value
	                    if(((IReportParameterSingleValue) defaults.get(j)).getDescription().equalsIgnoreCase(thisParam)) {
	                        params += "&promptex" + i + "=" + URLEncoder.encode(((IReportParameterSingleValue) defaults.get(j)).getValue(), "UTF-8");
	                    }
	                }
	            } else {
	                // Without defaults the caller's text is sent as is; String.valueOf turns a
	                // missing value into the literal text "null".
	                params += "&promptex" + i + "=" + URLEncoder.encode(String.valueOf(thisParam), "UTF-8");
	            }
	        }
	         
	        // The export URL carries the report id, the configured user and password URL-encoded,
	        // enterprise authentication, the export command, a fixed format code and the collected
	        // prompt values.
	        URL reportURL = new URL ("http://" + p.getProperty(BOE_EXPORT_HOST_KEY) + "/crystalreportviewers115/viewrpt.aspx?id="
                					 + id
					             	 + "&apsuser=" + URLEncoder.encode(p.getProperty(BOE_USER_KEY), "UTF-8")
					             	 + "&apspassword=" + URLEncoder.encode(p.getProperty(BOE_PASSWORD_KEY), "UTF-8")
					             	 + "&apsauthtype=secEnterprise"
					             	 + "&cmd=EXPORT"
					             	 + "&EXPORT_FMT=U2FPDF%3a0"
					             	 + "&init=java"
	                                 + params);

	        // The file is named from the report name alone; tmpDirName only chooses the directory.
	        String fullyQualifiedFilename = reportName + ".PDF";
	        System.out.println("writing file to.... " + fullyQualifiedFilename);

	        // Opening the stream sends the HTTP request to the export host; connection and HTTP
	        // errors surface here as exceptions.
	        BufferedInputStream bis = new BufferedInputStream(reportURL.openStream());

	        File tmpDir = new File(outputDirectory, tmpDirName);
	        // mkdir creates only the last directory level, so outputDirectory itself must already
	        // exist or the method throws.
	        if(!tmpDir.exists() && !tmpDir.mkdir()) {
	            throw new Exception("Was unable to create temp dir: " + tmpDir.getAbsolutePath());
	        }
	        
	        File outputFile = new File(tmpDir, fullyQualifiedFilename);
	        FileOutputStream fos = new FileOutputStream(outputFile);
	        byte [] buffer = new byte[4096];
	        int count;
	        
	        //write the file to disk
	        while ((count = bis.read(buffer)) != -1) {
	             fos.write(buffer,0,count);
	        }
	    	
	        // Both streams are closed before the check below so the whole response is on disk when
	        // its first bytes are read back.
	        fos.close();
	        bis.close();

	        //verify the returned data is a valid pdf
	        DataInputStream check = new DataInputStream(new FileInputStream(outputFile));
	        byte [] checkBuffer = new byte[4];
	        // Reads up to four bytes; matches requires the whole four-character string to equal
	        // "%PDF", so a file shorter than four bytes fails the check.
	        check.read(checkBuffer);
	        String checkString = new String(checkBuffer);
	        check.close();

	        //throw an exception if no good
	        if(!checkString.matches("%PDF")) {
	            // The rejected file stays in the temp directory; only the exception reports the
	            // problem.
	            throw new Exception("Business Objects returned non-pdf data for report " + reportName);
	        }
	        System.out.println("Successfully exported report to " + outputFile.getAbsolutePath());
	        return outputFile.getAbsolutePath();
	    } catch (Exception ex) {
	        ex.printStackTrace();
	        throw ex;
	    } finally {
	        // Runs on success and on failure, so the session opened above is released either way.
	        if(boe.isLoggedOn()) {
	            boe.disconnect();
	        }
	        System.out.println("Exited generateCrystalReport.");
	    }
	}
	
	/**
	 * Opens the report with the given SI_ID through the RAS service, applies the parameters,
	 * exports the print output in the format chosen by outputType and writes it to
	 * outputDirectory/tmpDirName/fileName plus extension, returning the absolute path. SDK and
	 * file-not-found exceptions are rethrown unchanged, other exceptions also propagate, and the
	 * finally block disconnects in every case.
	 */
	private static String exportReportRAF(int reportID,
                                       int outputType,
                                       HashMap parameters,
                                       String tmpDirName,
                                       String outputDirectory,
                                       String fileName)
	                                                 throws Exception
	{
	    IEnterpriseSession enterpriseSession = null;
	    BOEConnectionThread boe = new BOEConnectionThread();
	    
	    try {
	        //login to the server
			Properties p = PropertyUtils.createProperties("BOEConnection.properties");
			boe = new BOEConnectionThread(p.getProperty(BOE_USER_KEY), p.getProperty(BOE_PASSWORD_KEY),
					p.getProperty(BOE_REPORT_HOST_KEY), p.getProperty(BOE_AUTHENTICATION_KEY));
	        enterpriseSession = boe.getSession();
	        
	        BOEReporting boer = new BOEReporting(boe);

		    IInfoStore iStore = (IInfoStore) enterpriseSession.getService("InfoStore");
		    IReportAppFactory reportAppFactory = (IReportAppFactory) enterpriseSession.getService("","RASReportService");
		    
		    // The id is an int, so it is concatenated without quoting.
		    String query = "Select * From CI_INFOOBJECTS Where SI_ID=" + reportID;
		    IInfoObjects resultSet = iStore.query(query);
		    if(resultSet.isEmpty()) {
		        throw new Exception("No report ID " + reportID + " was found in Business Objects.");
		    }
		    
		    IInfoObject result = (IInfoObject) resultSet.get(0);
		    System.out.println("got report: " + result.getID());

		    //set the parameters
		    boer.setParameters(result, parameters);
		    iStore.commit(resultSet);
		    
		    ReportClientDocument report = reportAppFactory.openDocument(result, 0, Locale.ENGLISH);

		    boer.clearCurrentValues(result);
		    iStore.commit(resultSet);

		    //Export the report
		    ReportExportControl m_ExportControl = new ReportExportControl();;
		    ExportOptions m_eo = new ExportOptions(); 
		    
		    m_eo.setExportFormatType(ReportExportFormat.text);
		    m_ExportControl.setReportSource(report);
		    m_ExportControl.setExportOptions(m_eo); 
		    
		    ReportStateInfo m_ReportStateInfo = new ReportStateInfo();
		    m_ReportStateInfo.setParameterFields ( new Fields());
		    
		    
		    RequestContext m_RequestPageContext = new RequestContext();
		    m_RequestPageContext.setReportStateInfo( m_ReportStateInfo);
           
		    String ext = "";
		    ReportExportFormat outputForm;
		    
		    // Picks the extension and export format from the code, e.g. XLS_EXPORT (4) gives
		    // ".xls" with MSExcel, while an unknown code such as 9 gives ".txt" with text.
		    switch(outputType) {
		        case TEXT_EXPORT: {
		            ext = ".txt"; 
		            outputForm = ReportExportFormat.text;
		            break;
		        }
		        case PDF_EXPORT: {
		            ext = ".pdf";
		            outputForm = ReportExportFormat.PDF;
		            break;
		        }
		        case CSV_EXPORT: {
		            ext = ".csv";
		            outputForm = ReportExportFormat.characterSeparatedValues;
		            break;
		        }
		        case TSV_EXPORT: {
		            ext = ".tsv";
		            outputForm = ReportExportFormat.tabSeparatedText;
		            break;
		        }
		        case XLS_EXPORT: {
		            ext = ".xls";
		            outputForm = ReportExportFormat.MSExcel;
		            break;
		        }
		        case DOC_EXPORT: {
		            ext = ".doc";
		            outputForm = ReportExportFormat.MSWord;
		            break;
		        }
		        case RTF_EXPORT: {
		            ext = ".rtf";
		            outputForm = ReportExportFormat.RTF;
		            break;
		        }
		        default: {
		            ext = ".txt";
		            outputForm = ReportExportFormat.text;
		            break;
		        }
		    }
		    
		    // The export returns the whole rendered output as an in-memory stream, so the copy
		    // loop below reads from memory, not from the network.
		    ByteArrayInputStream bis = report.getPrintOutputController().export(outputForm);

		    String fullyQualifiedFilename = fileName + ext;
		    System.out.println("writing file to.... " + fullyQualifiedFilename);

		    File tmpDir = new File(outputDirectory, tmpDirName);
		    if(!tmpDir.exists() && !tmpDir.mkdir()) {
		        throw new Exception("Was unable to create temp dir: " + tmpDir.getAbsolutePath());
		    }
		    File outputFile = new File(tmpDir, fullyQualifiedFilename);
		    
		    FileOutputStream fos = new FileOutputStream(outputFile);
		    
		    // A 2,048,000-byte buffer; an in-memory stream fills it as far as data remains, so
		    // most reports copy in one or a few passes.
		    byte[] buf = new byte[2048000]; 
		    int nRead = 0;
		    while ((nRead = bis.read(buf)) != -1)  {
		       fos.write(buf,0,nRead);
		    }     
		    fos.flush();
		    
		    fos.close();
		    bis.close();
		    return outputFile.getAbsolutePath();
	    } catch (SDKException sdke) {
	        throw sdke;
	    } catch (FileNotFoundException fnfe) {
	        throw fnfe;
	    } finally {
	        if(boe.isLoggedOn()) {
	            boe.disconnect();
	        }
	        System.out.println("Exited exportReportRAF.");
	    }
	}
	
	/**
	 * Builds a download URL from the boe.export.url template in connPropFile, fetches the
	 * instance's output into outputDirectory/tmpDirName/fileName, checks that it starts with
	 * "%PDF" and returns the absolute path. No session is opened here, so any credentials the
	 * server needs must come from the URL template. Errors are logged and rethrown.
	 */
	public static String exportReportInstance(int reportInstanceID,
			                               String outputDirectory,
			                               String tmpDirName,
			                               String fileName,
			                               String connPropFile) 
			                               						throws Exception
	{
		File outputFile = null;
		try {
			logger.info("Entered exportReportInstance.");
			logger.debug("Report File Name: " + fileName);
			logger.debug("Output directory: " + outputDirectory);
			logger.debug("connPropFile: " + connPropFile);
			
			Properties p = PropertyUtils.createProperties(connPropFile);
			String boeUrl = p.getProperty(BOE_EXPORT_URL_KEY);
			// Fills references to other properties inside the template before the instance id is
			// inserted.
			boeUrl = PropertyUtils.replaceProperties(boeUrl, p);
			// The braces are escaped because replaceAll takes a regex; every "{reportInstanceID}"
			// is replaced, e.g. ".../export?id={reportInstanceID}" with 4512 becomes
			// ".../export?id=4512".
			boeUrl = boeUrl.replaceAll("\\{reportInstanceID\\}", String.valueOf(reportInstanceID));
			
			logger.debug("Export url is: " + boeUrl);
			
			URL reportURL = new URL(boeUrl);
			
			BufferedInputStream bis = new BufferedInputStream(reportURL.openStream());
			
			File tmpDir = new File(outputDirectory, tmpDirName);
			if ((!tmpDir.exists()) && (!tmpDir.mkdir())) {
				throw new Exception("Was unable to create tmpDir: " + tmpDir.getAbsolutePath());
			}
			
			outputFile = new File(tmpDir, fileName);
			// A file left by an earlier run with the same name is removed before writing.
			if (outputFile.exists()) {
				outputFile.delete();
			}
			
			FileOutputStream fos = new FileOutputStream(outputFile);
			byte[] buffer = new byte[4096];
			
			int numBytes;
			while ((numBytes = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, numBytes);
			}
			
			fos.close();
			bis.close();
			
			DataInputStream check = new DataInputStream(new FileInputStream(outputFile));
			byte[] checkBuffer = new byte[4];
			check.read(checkBuffer);
			String checkString = new String(checkBuffer);
			check.close();
			
			if (!checkString.matches("%PDF")) {
				throw new Exception("Business Objects returned non-PDF data for report id " + reportInstanceID);
			}
			
			logger.debug("Successfully exported report to " + outputFile.getAbsolutePath());
		} catch (Exception ex) {
			logger.error("Error:", ex);
			throw ex;
		}
		// Reached only when no exception was thrown, so outputFile is set by this point.
		return outputFile.getAbsolutePath();
	}
	
	/**
	 * Resolves the report by name and parent folder, schedules a new instance with the parsed
	 * parameters, waits through checkFailed up to the configured timeout, and only if that reports
	 * no failure exports the instance to fileName.PDF. Returns the exported path, or an empty
	 * string when the instance failed; the new instance is deleted afterwards when deleteInstance
	 * is true.
	 */
	public static String exportCrystalReport(String reportName,
			                              String reportParentFolder,
			                              String parameters,
			                              String outputDirectory,
			                              String fileName,
			                              String tmpDirName, 
			                              String connPropFile,
			                              boolean deleteInstance) 
			                           throws Exception
	{
		logger.info("Entered exportCrystalReport");
		BOEConnectionThread boe = new BOEConnectionThread();
		// ".PDF" is always appended, so a fileName of "po.pdf" produces "po.pdf.PDF".
		String outFileName = fileName + "." + "PDF";
		String finalFileName = "";
		try {
			// pull out values from propFile
			Properties p = PropertyUtils.createProperties(connPropFile);
			boe = new BOEConnectionThread(p.getProperty(BOE_USER_KEY),
					p.getProperty(BOE_PASSWORD_KEY),
					p.getProperty(BOE_REPORT_HOST_KEY),
					p.getProperty(BOE_AUTHENTICATION_KEY));
			BOEReporting boer = new BOEReporting(boe);
			
	        int parentReportID = boer.getReportId(reportName, reportParentFolder);
	        

	        HashMap<String, String> params = boer.prepareParametersHash(parameters);
	        
	        //get the report and its last successful instance
	        IInfoObject parentReport = boer.getReport(parentReportID);
	        // Stays 0 when the report has no last successful instance; otherwise the property's
	        // text form is parsed as an int.
	        int oldInstanceID = 0;
	        if (parentReport.properties().getProperty("SI_LAST_SUCCESSFUL_INSTANCE_ID") != null) {
	        	oldInstanceID = Integer.parseInt(parentReport.properties().getProperty("SI_LAST_SUCCESSFUL_INSTANCE_ID").toString());
	        }
	        
	        int newInstanceID = boer.scheduleReport(parentReportID, params);
	        logger.info("Scheduled report id: " + newInstanceID);
	        logger.debug("before exportReportInstance");
			long start = System.currentTimeMillis();
			// Milliseconds, defaulting to 1800000 (30 minutes) when the key is absent; a
			// non-numeric value throws NumberFormatException.
			long timeout = Long.parseLong(p.getProperty(BOE_EXPORT_TIMEOUT_KEY, "1800000"));
			// When checkFailed returns true the export is skipped and finalFileName stays "".
			if (!boer.checkFailed(newInstanceID, timeout)) {
				finalFileName = exportReportInstance(newInstanceID, outputDirectory, tmpDirName, outFileName, connPropFile);
			}
			long end = System.currentTimeMillis();
			// Elapsed milliseconds as seconds, e.g. 2500 ms logs 2.5.
			double t = (end - start) / 1000.0;
			logger.debug("time 4 export: " + t);
			// Runs whether or not the export happened, but is skipped if anything above threw.
			if (deleteInstance)
				boer.deleteReportInstance(newInstanceID);
		} catch (Exception ex) {
			logger.error("Error:", ex);
			throw ex;
		} finally {
			if (boe.isLoggedOn()) {
				boe.disconnect();
			}
			logger.info("Exited generateCrystalReport.");
		}
		return finalFileName;
	}
	
    /**
     * Same scheduled export as the eight-argument form with deleteInstance set to true, so the new
     * instance is removed once exported.
     */
    public static String exportCrystalReport(String reportName,
	                              String reportParentFolder,
	                              String parameters,
	                              String outputDirectory,
	                              String fileName,
	                              String tmpDirName, 
	                              String connPropFile) 
	                           throws Exception
	{
    	return CrystalExporter.exportCrystalReport(reportName,
                							       reportParentFolder,
                							       parameters,
                							       outputDirectory,
                							       fileName,
                							       tmpDirName,
                							       connPropFile, true);
	}
	
	/**
	 * Exports through exportReportRAF in the format given by exportType, reading settings from
	 * BOEConnection.properties; fileName is passed unchanged and the extension is added there.
	 * Returns the absolute path of the written file.
	 */
	public static String exportCrystalReport(String reportName,
			                              String reportParentFolder,
			                              String parameters,
			                              int exportType,
			                              String outputDirectory, 
			                              String fileName, 
			                              String tmpDirName) 
			                           throws Exception
	                                  {
		System.out.println("Entered exportCrystalReport");
		BOEConnectionThread boe = new BOEConnectionThread();
		String outFileName = fileName;
		String finalFileName = "";
		try {
			
			Properties p = PropertyUtils.createProperties("BOEConnection.properties");
			boe = new BOEConnectionThread(p.getProperty(BOE_USER_KEY), p.getProperty(BOE_PASSWORD_KEY),
					p.getProperty(BOE_REPORT_HOST_KEY), p.getProperty(BOE_AUTHENTICATION_KEY));
			BOEReporting boer = new BOEReporting(boe);
			
	        int parentReportID = boer.getReportId(reportName, reportParentFolder);
	        
	        HashMap params = boer.prepareParametersHash(parameters);
	        System.out.println("before exportReportRAF");
			long start = System.currentTimeMillis();
			// exportReportRAF opens and closes its own connection from the same properties file,
			// separate from the one created in this method; note that tmpDirName precedes
			// outputDirectory in its argument list.
			finalFileName = exportReportRAF(parentReportID, exportType, params, tmpDirName, outputDirectory, outFileName);
			long end = System.currentTimeMillis();
			double t = (end - start) / 1000.0;
			System.out.println("time for export: " + t);
	        
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			if (boe.isLoggedOn()) {
				boe.disconnect();
			}
			System.out.println("Exited exportCrystalReport.");
		}
		return finalFileName;
	}
	
	/**
	 * Runs one scheduled export with deleteInstance false, so the new instance is kept, prints the
	 * elapsed seconds, and prints any exception instead of rethrowing it.
	 */
	public static void main(String[] args)
	{
		try {
			long start = System.currentTimeMillis();
			exportCrystalReport("Clarity POs", "PO Reports", "Purchase Order Number=651587|Order ID=83123", "/tmp", "po.pdf", "boe", "BOEConnection.properties", false);
			long end = System.currentTimeMillis();
			double t = (end - start) / 1000.0;
			System.out.println("time: " + t);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
