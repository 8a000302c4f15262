/*
 * Looks up reports in a BOE repository by name and folder, fills their parameters from a
 * pipe-separated string, schedules them to run once immediately, and polls them until they finish.
 * A BOEConnectionThread supplies the session, and the InfoStore service taken from it is held in
 * iStore. Every query, schedule, delete and commit goes through iStore, so a logged-on connection
 * must exist before any lookup. runReport passes through prepareParametersHash into
 * scheduleReport, which connects if needed, calls setParameters, schedules the report and returns
 * the new instance ID that checkFailed can then poll. Connection settings come from
 * BOEConnection.properties in the working directory.
 */
package com.fenvatra.boe;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.occa.infostore.ISchedulingInfo;
import com.crystaldecisions.sdk.plugin.desktop.common.IReportParameter;
import com.crystaldecisions.sdk.plugin.desktop.common.IReportParameterRangeValue;
import com.crystaldecisions.sdk.plugin.desktop.common.IReportParameterSingleValue;
import com.crystaldecisions.sdk.plugin.desktop.common.IReportParameterValues;
import com.crystaldecisions.sdk.plugin.desktop.report.IReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Class to look up, schedule and check reports through the BOE SDK
 */
public class BOEReporting {

    private BOEConnectionThread boe;
    private IEnterpriseSession enterpriseSession;
    /**
     * Set by the first constructor and by connect. It stays null after the second constructor when
     * the given connection is not logged on, so any query made before connect() fails on it.
     */
    private IInfoStore iStore;
    /**
     * Mirrors boe.isLoggedOn() after each connect or disconnect; scheduleReport reads it to decide
     * whether to log on first.
     */
    private boolean connected;
    /**
     * Passed to ISchedulingInfo.setType in scheduleReport to request a single run.
     */
    public final static int SCHEDULE_ONCE = 0;
    private static final Logger logger = Logger.getLogger(BOEReporting.class);
    private String boeUser;
    private String boePassword;
    private String boeServer;
    private String boeAuthentication;
    
    /*
     * Constructor will configure a BOE connection
     */
    public BOEReporting() throws SDKException {
        try {
            // Must run before the logon so the four connection fields are filled from the
            // properties file.
            configureConnection();
            boe = new BOEConnectionThread(boeUser, boePassword, boeServer, boeAuthentication);
            connected = boe.isLoggedOn();
            enterpriseSession = boe.getSession();
            // The InfoStore service obtained here is what every query method below uses.
            iStore = (IInfoStore) enterpriseSession.getService("InfoStore");
        } catch (SDKException sdke) {
            throw sdke;
        }
    }

    /*
     * Constructor will allow an existing connection to be used
     */
    public BOEReporting(BOEConnectionThread con) throws SDKException {
        try {
            boe = con;
            connected = boe.isLoggedOn();
            // With a connection that is not logged on, enterpriseSession and iStore stay null until connect().
            if (connected) {
                enterpriseSession = boe.getSession();
                iStore = (IInfoStore) enterpriseSession.getService("InfoStore");
            }
        } catch (SDKException sdke) {
            sdke.printStackTrace();
            throw sdke;
        }
    }
    //This method reads properties file and extracts server connection parameters 
    private void configureConnection() {
        Properties p = new Properties();
        try {
            // The file is read relative to the process working directory. If it cannot be read,
            // the stack trace is printed and the four fields keep their current values, which are
            // null on first use.
            p.load(new FileInputStream(new File("BOEConnection.properties")));
            boeUser = p.getProperty("boeUser");
            boePassword = p.getProperty("boePassword");
            boeServer = p.getProperty("boeServer");
            boeAuthentication = p.getProperty("boeAuthentication");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /*
     * Method to connect BOE Server
     */
    public void connect() throws SDKException {
        try {
            // Re-reads the properties on every call, so edits to the file take effect at the next
            // connect.
            configureConnection();
            boe = new BOEConnectionThread(boeUser, boePassword, boeServer, boeAuthentication);
            connected = boe.isLoggedOn();
            enterpriseSession = boe.getSession();
            iStore = (IInfoStore) enterpriseSession.getService("InfoStore");
        } catch (SDKException sdke) {
            sdke.printStackTrace();
            throw sdke;
        }
    }

    /*
     * Method to disconnect connection with BOE Server
     */
    public void disconnect() {
        // Logging off happens only when the wrapped connection is logged on. connected is then
        // refreshed from it, so scheduleReport will log on again the next time it is used.
        boe.disconnect();
        connected = boe.isLoggedOn();
    }

    /*
     * Run a report through the BOE SDK.
     */
    public void runReport(int reportID, String parameters) throws Exception {
        try {
            System.out.println("Parameters: " + parameters);
            System.out.println("Report ID: " + reportID);
            // The instance ID that scheduleReport returns is discarded here.
            HashMap<String, String> params = this.prepareParametersHash(parameters);
            scheduleReport(reportID, params);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /*
     * Prepare a hash map with the parameters being passed to the report
     */
    public HashMap<String, String> prepareParametersHash(String parameters) throws Exception {
        try {
            logger.debug("Parameters: " + parameters);
            HashMap<String, String> params = new HashMap<String, String>();
            // Splits on literal pipes, then each entry on '=', so 'Region=West|Year=5' gives
            // {Region=West, Year=5}. An entry with no text after '=' (such as 'a' or 'a=') throws
            // ArrayIndexOutOfBoundsException at pieces[1]. For 'a=x=y' only x is kept, and a
            // repeated name keeps its last value. A null string throws NullPointerException at
            // split.
            String[] parts = parameters.split("\\|");
            for (String s : parts) {
                String[] pieces = s.split("=");
                params.put(pieces[0], pieces[1]);
            }
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /*
     * Check whether the report's parent folders match the given folder path
     */
    protected boolean reportInPath(IInfoObject report, String path) throws SDKException {
        try {
            // Reverses the path so the walk starts from the nearest folder: '/A/B/C' becomes
            // 'C/B/A/'. This is compared, ignoring case, against the report's parent C, then its
            // grandparent B, then A.
            StringTokenizer st = new StringTokenizer(path, "/");
            String reversePath = "";
            while (st.hasMoreTokens()) {
                reversePath = st.nextToken() + "/" + reversePath;
            }
            st = new StringTokenizer(reversePath, "/");
            IInfoObject parent = report.getParent();
            // Only as many ancestor levels as the path has are checked, so a path matches a report
            // whose nearest folders agree even if more folders sit above them. An empty path has
            // no tokens and returns true.
            int pathDepth = st.countTokens();
            for (int i = 0; i < pathDepth; i++) {
                if (!parent.getTitle().equalsIgnoreCase(st.nextToken())) {
                    return false;
                }
                parent = parent.getParent();
            }
            return true;
        } catch (SDKException sdke) {
            throw sdke;
        }
    }

    /*
     * Get the Business Objects ID of a report
     */
    public int getReportId(String reportName, String parentFolder) throws Exception {
        try {
            //Build the query
            String folderQuery = "SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_NAME=" + quoteLiteral(parentFolder) + " AND SI_KIND='Folder'";
            //Execute the query
            IInfoObjects resultSet = iStore.query(folderQuery);
            if (resultSet.isEmpty()) {
                throw new Exception("No parent folder " + parentFolder + " was found in Business Objects.");
            }
            // When several folders share the name, the first one returned is used. The report is
            // then searched for directly inside that folder by SI_PARENT_FOLDER.
            IInfoObject result = (IInfoObject) resultSet.get(0);
            int folderID = result.getID();
            //Build the query
            String reportQuery = "SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_NAME=" + quoteLiteral(reportName) + " AND SI_PARENT_FOLDER=" + folderID;
            //Execute the query
            resultSet = iStore.query(reportQuery);
            if (resultSet.isEmpty()) {
                throw new Exception("No report " + reportName + " was found in Business Objects.");
            }
            System.out.println("Finding report " + reportName + " in folder " + parentFolder);
            result = (IInfoObject) resultSet.get(0);
            System.out.println("MATCH: " + result.getID());
            return result.getID();
        } catch (SDKException sdke) {
            sdke.printStackTrace();
            throw sdke;
        }
    }

    /*
     * Get the Business Objects ID of a report
     */
    public int getReportIdInPath(String reportName, String path) throws Exception {
        try {
            //Build the query
            String reportQuery = "SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_NAME=" + quoteLiteral(reportName) + " AND SI_INSTANCE='False'";
            //Execute the query
            IInfoObjects resultSet = iStore.query(reportQuery);
            if (resultSet.isEmpty()) {
                throw new Exception("No report " + reportName + " was found in Business Objects.");
            }
            //Loop through the results and use the report path to find the directory we need
            int numReports = resultSet.getResultSize();
            for (int i = 0; i < numReports; i++) {
                IInfoObject result = (IInfoObject) resultSet.get(i);
                if (reportInPath(result, path)) {
                    System.out.println("MATCH: " + result.getID());
                    return result.getID();
                }
            }
            throw new Exception("No report " + reportName + " was found in path " + path + ".");
        } catch (SDKException sdke) {
            sdke.printStackTrace();
            throw sdke;
        }
    }

    //Quote a value as a string literal for a CMS query
    private static String quoteLiteral(String value) {
        // Doubles embedded single quotes and wraps the value in quotes, so it's becomes 'it''s'. A
        // null value turns into the text 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    //Get the report found within Business Objects
    protected IInfoObject getReport(int reportID) throws Exception {
        try {
            //Build the query
            String reportQuery = "SELECT * FROM CI_INFOOBJECTS WHERE SI_ID=" + reportID;
            //Execute the query
            IInfoObjects resultSet = iStore.query(reportQuery);
            if (resultSet.isEmpty()) {
                throw new Exception("No report " + reportID + " was found in Business Objects.");
            }
            return (IInfoObject) resultSet.get(0);
        } catch (SDKException sdke) {
            sdke.printStackTrace();
            throw sdke;
        }
    }

    /*
     * Will delete a report instance
     */
    public void deleteReportInstance(int reportID) throws Exception {
        try {
            //Build the query
            String reportQuery = "SELECT * FROM CI_INFOOBJECTS WHERE SI_ID=" + reportID + " AND SI_INSTANCE=1";
            //Execute the query
            IInfoObjects resultSet = iStore.query(reportQuery);
            if (resultSet.isEmpty()) {
                throw new Exception("No report " + reportID + " was found in Business Objects.");
            }
            IInfoObject result = (IInfoObject) resultSet.get(0);
            // The deletion is staged on the result collection and takes effect only when that
            // collection is committed back to the InfoStore.
            resultSet.delete(result);
            iStore.commit(resultSet);
        } catch (SDKException sdke) {
            sdke.printStackTrace();
            throw sdke;
        }
    }

    /*
     * Clear out any current parameter values in case they're stored with the report
     */
    protected void clearCurrentValues(IInfoObject report) {
        try {
            // The cast assumes the object is an IReport. Any other object fails with
            // ClassCastException, which this catch does not handle; SDK errors are only printed.
            List allParameters = ((IReport) report).getReportParameters();
            IReportParameter reportParameter = null;
            for (int j = 0; j < allParameters.size(); j++) {
                reportParameter = (IReportParameter) allParameters.get(j);
                reportParameter.getCurrentValues().clear();
            }
        } catch (SDKException sdke) {
            sdke.printStackTrace();
        }
    }

    /*
     * Set the parameters to be passed to the report before executing
     */
    protected void setParameters(IInfoObject report, HashMap parameters) throws SDKException {
        try {
            List allParameters = ((IReport) report).getReportParameters();
            IReportParameterSingleValue currentValue = null;
            IReportParameterRangeValue currentRangeValue = null;
            IReportParameter reportParameter = null;
            for (int j = 0; j < allParameters.size(); j++) {
                reportParameter = (IReportParameter) allParameters.get(j);
                // Report parameters absent from the map keep whatever current values are stored
                // with the report. Map keys that match no parameter are ignored.
                if (parameters.containsKey(reportParameter.getParameterName())) {
                    System.out.println("Setting parameter: " + reportParameter.getParameterName() + "=" + (String) parameters.get(reportParameter.getParameterName()));
                    // Clearing first makes the given value replace the stored values rather than
                    // add to them.
                    reportParameter.getCurrentValues().clear();
                    //Set the value for a parameter based on its type
                    if (reportParameter.getValueType() == 6) {
                        //Match the given text against the descriptions of the default values, if any
                        IReportParameterValues defaults = reportParameter.getDefaultValues();
                        // With defaults present, every default whose description equals the text,
                        // ignoring case, is added with its stored value. If none match, the
                        // parameter is left with no current value. With no defaults, the text
                        // itself is used as the value.
                        if (defaults.size() > 0) {
                            for (int i = 0; i < defaults.size(); i++) {
                                if (((IReportParameterSingleValue) defaults.get(i)).getDescription().equalsIgnoreCase((String) parameters.get(reportParameter.getParameterName()))) {
                                    currentValue = reportParameter.getCurrentValues().addSingleValue();
                                    currentValue.setValue(((IReportParameterSingleValue) defaults.get(i)).getValue());
                                    currentValue.setDescription(((IReportParameterSingleValue) defaults.get(i)).getDescription());
                                    currentValue.setShowDescriptionOnly(true);
                                }
                            }
                        } else {
                            currentValue = reportParameter.getCurrentValues().addSingleValue();
                            currentValue.setValue((String) parameters.get(reportParameter.getParameterName()));
                        }
                    } else if (reportParameter.getValueType() == 0) {
                        currentValue = reportParameter.getCurrentValues().addSingleValue();
                        currentValue.setValue((String) parameters.get(reportParameter.getParameterName()));
                    } else if (reportParameter.getValueType() == 3) {
                        // Parameters without range support take the whole text as one value,
                        // dashes included.
                        if (!reportParameter.isRangeValueSupported()) {
                            currentValue = reportParameter.getCurrentValues().addSingleValue();
                            currentValue.setValue((String) parameters.get(reportParameter.getParameterName()));
                        } else {
                            //Range values are given as "from-to"
                            StringTokenizer rangeST = new StringTokenizer((String) parameters.get(reportParameter.getParameterName()), "-");
                            if (rangeST.countTokens() != 2) {
                                throw new SDKException.Unexpected();
                            } else {
                                currentRangeValue = reportParameter.getCurrentValues().addRangeValue();
                                currentRangeValue.getFromValue().setValue(rangeST.nextToken());
                                currentRangeValue.getToValue().setValue(rangeST.nextToken());
                            }
                        }
                    } else if (reportParameter.getValueType() == 5) {
                        // The remaining listed types all take the text unchanged as a single
                        // value. A type not listed gets no value after the clear.
                        currentValue = reportParameter.getCurrentValues().addSingleValue();
                        currentValue.setValue((String) parameters.get(reportParameter.getParameterName()));
                    } else if (reportParameter.getValueType() == 4) {
                        currentValue = reportParameter.getCurrentValues().addSingleValue();
                        currentValue.setValue((String) parameters.get(reportParameter.getParameterName()));
                    } else if (reportParameter.getValueType() == 2) {
                        currentValue = reportParameter.getCurrentValues().addSingleValue();
                        currentValue.setValue((String) parameters.get(reportParameter.getParameterName()));
                    } else if (reportParameter.getValueType() == 1) {
                        currentValue = reportParameter.getCurrentValues().addSingleValue();
                        currentValue.setValue((String) parameters.get(reportParameter.getParameterName()));
                    }
                } else {
                    System.out.println("No parameter value for: " + reportParameter.getParameterName());
                }
            }
        } catch (SDKException sdke) {
            // Any SDKException ends the loop here and is rethrown, so the caller goes no further
            // with a parameter left unset.
            sdke.printStackTrace();
            throw sdke;
        }
    }

    /*
     * Schedule the report to run
     */
    protected int scheduleReport(int reportID, HashMap parameters) throws Exception {
        try {
            //Make sure we have been connected to BOE
            if (!this.connected) {
                // When not logged on, a fresh logon from the properties file replaces whatever
                // connection was given to the constructor.
                connect();
            }
            //Build the queries for the report and for its instances
            String query = "SELECT * FROM CI_INFOOBJECTS WHERE SI_ID = " + reportID;
            String childQuery = "SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_PARENTID=" + reportID;
            //Execute the query
            IInfoObjects resultSet = iStore.query(query);
            if (resultSet.isEmpty()) {
                throw new Exception("No report ID " + reportID + " was found in Business Objects.");
            }
            logger.info("Finding report: " + reportID);
            IInfoObject report = (IInfoObject) resultSet.get(0);
            logger.info("MATCH: " + report.getTitle());
            this.setParameters(report, parameters);
            //Schedule the job immediately
            int numChildren = (Integer) report.properties().getProperty("SI_CHILDREN").getValue();
            ISchedulingInfo scheduleInfo = report.getSchedulingInfo();
            scheduleInfo.setType(BOEReporting.SCHEDULE_ONCE);
            scheduleInfo.setRightNow(true);
            // Scheduling the collection submits the report with the parameter values and schedule
            // settings that were set on it above.
            iStore.schedule(resultSet);
            //Get the latest instance, the child with the highest SI_ID (the result need not be in that order)
            resultSet = iStore.query(childQuery);
            // Requires strictly more children than were counted before scheduling.
            if (resultSet.getResultSize() <= numChildren) {
                throw new Exception("No new instance of report ID " + reportID + " was found in Business Objects.");
            }
            for (int i = 0; i < resultSet.getResultSize(); i++) {
                // The first child replaces the report, then any later child with a larger ID
                // replaces it. Children 510, 530, 520 give 510, then 530; 520 is skipped, and 530
                // is returned.
                if (i == 0 || ((IInfoObject) resultSet.get(i)).getID() > report.getID()) {
                    report = (IInfoObject) resultSet.get(i);
                }
            }
            return report.getID();
        } catch (SDKException sdke) {
            sdke.printStackTrace();
            throw sdke;
        }
    }

    /*
     * Check if a report has failed
     */
    protected boolean checkFailed(int reportID, long timeout) throws Exception {
        try {
            IInfoObject report = null;
            ISchedulingInfo scheduling = null;
            boolean done = false;
            //Continue checking if the report has finished every second until it is finished running
            long start = System.currentTimeMillis();
            // Polls once a second. Status 1 ends the loop, status 3 logs the SDK error message and
            // throws, and otherwise the elapsed time is checked before sleeping.
            while (!done) {
                report = this.getReport(reportID);
                scheduling = report.getSchedulingInfo();
                if (scheduling.getStatus() == 1) {
                    done = true;
                } else if (scheduling.getStatus() == 3) {
                    logger.error(scheduling.getErrorMessage());
                    throw new Exception("Report ID " + reportID + " failed during execution.");
                } else if (System.currentTimeMillis() - start >= timeout) {
                    throw new Exception("Report ID " + reportID + " took more than " + timeout + "ms to run");
                } else {
                    Thread.sleep(1000);
                }
            }
            long end = System.currentTimeMillis();
            logger.info("Report took " + ((end - start) / 1000.0) + " seconds");

            // Completion returns false. A failure or timeout is signalled by an exception, and a
            // true result is never returned.
            return false;
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static void main(String[] args) {
        BOEReporting boer = null;
        try {
            // Logs on from BOEConnection.properties and looks up one report both by folder name
            // and by full path.
            boer = new BOEReporting();
            boer.getReportId("EDI Drilldown.rpt", "EDI Reports");
            boer.getReportIdInPath("EDI Drilldown.rpt", "/User Folders/sampleuser/EDI Reports");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // boer is null only when the constructor threw, in which case there is no connection
            // object to log off.
            if (boer != null) {
                boer.disconnect();
            }
        }
    }
}
