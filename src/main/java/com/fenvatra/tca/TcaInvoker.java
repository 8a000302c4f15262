/*
 * Static helpers that call remote TCA services through the CFA proxy classes. A typical invoke
 * method builds an application proxy, opens a socket to it with connectTca, takes a service from
 * the proxy, sets its inputs, runs execute, and turns the service outputs into a return value.
 * Depending on the method, the result is XML text, a pipe-joined string such as code|message, an
 * Integer, or a list of strings. Each invoke method ends in a finally block that drops its
 * services before disconnecting the application proxy, and no connection outlives a call. main
 * exposes several of these calls as command-line commands with process exit codes.
 */
package com.fenvatra.tca;

import com.fenvatra.extol.bps.FenvatraFunctions;
import com.fenvatra.tca.services.AccBillingApplication;
import com.fenvatra.tca.services.AccrueBillAddDetailService;
import com.fenvatra.tca.services.AccrueBillAddHdrService;
import com.fenvatra.tca.services.AccrueBillFinalizeBillService;
import com.fenvatra.tca.services.FenvatraELSApplication;
import com.fenvatra.tca.services.FenvatraJavaApplication;
import com.fenvatra.tca.services.ELSCallService;
import com.fenvatra.tca.services.FtpPutService;
import com.fenvatra.tca.services.LLGetDetailService;
import com.fenvatra.tca.services.LLGetOpenPOsService;
import com.fenvatra.tca.services.LLPutPlanService;
import com.fenvatra.tca.services.LoadElsGoalInfoService;
import com.fenvatra.tca.services.PollFtpServiceService;
import com.fenvatra.tca.services.RunCustomCommandService;
import com.fenvatra.tca.services.RunReportService;
import com.fenvatra.tca.services.TCALeanApplication;
import com.fenvatra.util.FileUtilities;
import com.transoft.cfa.ApplicationProxy;
import com.transoft.cfa.CFAException;
import com.transoft.cfa.ServiceProxy;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class TcaInvoker {

    private static final Logger logger = Logger.getLogger(TcaInvoker.class);

    /**
     * Key prefix used by invokeELSCallService, so it reads els.goal.host, els.goal.port and
     * els.goal.timeout from a Properties object that may also hold the unprefixed keys other calls
     * use.
     */
    public static final String ELS_GOAL_PREFIX = "els.goal.";

    /**
     * <h3>invokeLLPutPlanService</h3>
     * @param propFileName Full path to the tca connection file
     * @param inLeanLoad lean load data
     * @param inOrderList orderlist data
     * @return the error code returned by the service
     * @throws Exception
     */
    public static Integer invokeLLPutPlanService(String propFileName, String inLeanLoad, String inOrderList) throws Exception {
        // On a normal return this is always 0, because any non-zero code from the service is
        // turned into an exception below.
        Integer returnCode = 0;
        logger.debug("invokeLLPutPlanService: leanLoad- '"+inLeanLoad+"' orderList- '"+inOrderList+"'");
        TCALeanApplication controller = null;
        LLPutPlanService service = null;
        try {
            // The connection file must supply host, port and timeout; see connectTca for what
            // happens when one is missing.
            Properties prop = FenvatraFunctions.createProperties(propFileName);
            controller = new TCALeanApplication();
            connectTca(controller, prop);
            service = controller.getLLPutPlanService();
            service.setinLeanLoad(inLeanLoad);
            service.setinOrderList(inOrderList);
            service.execute();
            logger.debug("returned from service LLPutPlanService");

            // The thrown exception is caught by this method's own catch, logged there, and
            // rethrown, so callers see the service error code and message only in the exception
            // text.
            returnCode = service.getoutErrCode();
            String errorMsg = service.getoutErrMsg();
            if(returnCode!=0){
                //failure
                throw new Exception("Error in service LLPutPlanService: "+returnCode+" - "+errorMsg);
            }
            logger.info("no errors returned from LLPutPlanService");
        } catch (Exception ex) {
            // Every failure, including connection and property errors, is logged here and rethrown
            // unchanged; the finally block still runs.
            logger.error("Error:", ex);
            throw ex;
        } finally {
            // disconnect from the server
            disconnect(service);
            disconnect(controller);
        }
        return returnCode;
    }

    /**
     * <h3>connectTca</h3>
     * Connect an ApplicationProxy object to TCA.
     *
     * @param controller The ApplicationProxy object to be connected to
     * TCA.
     * @param connProps Properties object containing connection properties for
     * Tca connection.
     *
     * @exception UnknownHostException if host name cannot be
     * resolved.
     * @exception IOException if error occurs on connecting.
     * @exception CFAException any CFA error.
     */
    public static void connectTca(ApplicationProxy controller, Properties connProps)
        throws NumberFormatException, UnknownHostException, java.io.IOException, CFAException {

        // A missing port or timeout key makes getProperty return null, and parseInt then throws
        // NumberFormatException before any socket is opened.
        String host = connProps.getProperty("host");
        int port = Integer.parseInt(connProps.getProperty("port"));
        int timeout = Integer.parseInt(connProps.getProperty("timeout"));
        // The socket is opened here and handed to the proxy, which owns it from then on;
        // setSoTimeout takes milliseconds, and 0 means reads block with no limit.
        Socket sock = new Socket(host, port);
        sock.setSoTimeout(timeout);
        controller.connect(sock);
        logger.info("connected to TCA at " + host + ":" + port);
    }

    /**
     * <h3>connectTca</h3>
     * Connect an ApplicationProxy object to TCA.
     *
     * @param controller The ApplicationProxy object to be connected to
     * TCA.
     * @param connProps Properties object containing connection properties for
     * Tca connection.
     * @param propPrefix prefix put before each connection property name.
     *
     * @exception UnknownHostException if host name cannot be
     * resolved.
     * @exception IOException if error occurs on connecting.
     * @exception CFAException any CFA error.
     */
    public static void connectTca(ApplicationProxy controller, Properties connProps, String propPrefix)
        throws NumberFormatException, UnknownHostException, java.io.IOException, CFAException {

        // Same as the two-argument form, except each key is prefixed; for example, with prefix
        // els.goal. it reads els.goal.host and els.goal.port.
        String host = connProps.getProperty(propPrefix+"host");
        int port = Integer.parseInt(connProps.getProperty(propPrefix+"port"));
        int timeout = Integer.parseInt(connProps.getProperty(propPrefix+"timeout"));
        Socket sock = new Socket(host, port);
        sock.setSoTimeout(timeout);
        controller.connect(sock);
        logger.info("connected to TCA at " + host + ":" + port);
    }

    /**
     * <h3>invokeLLGetDetailService</h3>
     * @param propFileName Full path to the tca connection file
     * @param inLocation location to use for the query
     * @param inLoad load number used for the query
     * @return xml of the load status
     * @throws Exception
     */
    public static String invokeLLGetDetailService(String propFileName, String inLocation, Long inLoad) throws Exception {
        // The reply is built as hand-assembled XML text: error code and message first, then one
        // Load element per row the service returns.
        StringBuilder sb = new StringBuilder();
        logger.debug("invoking LLGetDetailService: inLocation= '"+inLocation+"' inLoad= '"+inLoad+"'");
        TCALeanApplication controller = null;
        LLGetDetailService service = null;
        try {
            Properties prop = FenvatraFunctions.createProperties(propFileName);
            controller = new TCALeanApplication();
            connectTca(controller, prop);
            service = controller.getLLGetDetailService();
            service.setinLocation(inLocation);
            // inLoad must not be null, since it is unboxed here; intValue keeps only the low 32
            // bits of the long.
            service.setinLoad(inLoad.intValue());
            service.execute();

            sb.append("<LoadStatus>\n");
            sb.append("\t<ErrorCode>").append(service.getoutErrCode()).append("</ErrorCode>\n");
            sb.append("\t<ErrorMessage>").append(service.getoutErrMsg()).append("</ErrorMessage>\n");
            // fetch advances to the next result row and returns false when none are left, so zero
            // rows produce a LoadStatus holding just the error fields.
            while (service.fetch()) {
                sb.append("\t<Load>\n");
                sb.append("\t\t<CheckInDate>").append(service.getcheckinDt()).append("</CheckInDate>\n");
                sb.append("\t\t<CheckInTime>").append(service.getcheckinTm()).append("</CheckInTime>\n");
                sb.append("\t\t<CheckOutDate>").append(service.getcheckoutDt()).append("</CheckOutDate>\n");
                sb.append("\t\t<CheckOutTime>").append(service.getcheckoutTm()).append("</CheckOutTime>\n");
                sb.append("\t\t<ScheduledDate>").append(service.getscheduleDt()).append("</ScheduledDate>\n");
                sb.append("\t\t<ScheduledTime>").append(service.getscheduleTm()).append("</ScheduledTime>\n");
                sb.append("\t\t<PONumber>").append(service.getpoNumber()).append("</PONumber>\n");
                String tmp = service.getleanLoad();
                // Null lean-load and customer PO values become empty elements and others are
                // trimmed; the remaining fields are appended as returned, so a null prints as the
                // text null.
                tmp = tmp == null?"":tmp.trim();
                sb.append("\t\t<LeanLoad>").append(tmp).append("</LeanLoad>\n");
                tmp = service.getcustpoNumber();
                tmp = tmp == null?"":tmp.trim();
                sb.append("\t\t<CustPONumber>").append(tmp).append("</CustPONumber>\n");
                sb.append("\t\t<OrigDueDate>").append(service.getorigDueDt()).append("</OrigDueDate>\n");
                sb.append("\t</Load>\n");
            }
             sb.append("</LoadStatus>");
            logger.debug("invokeLLGetDetailService returned: "+sb.toString());
        } catch (Exception ex) {
            logger.error("Error:", ex);
            throw ex;
        } finally {
            // disconnect from the server
            disconnect(service);
            disconnect(controller);
        }
        return sb.toString();
    }

    /**
     * <h3>invokeLLGetOpenPOsService</h3>
     * @param propFileName Full path to the tca connection file
     * @return xml of open pos
     * @throws Exception
     */
    public static String invokeLLGetOpenPOsService(String propFileName) throws Exception {
        StringBuilder sb = new StringBuilder();
        logger.debug("invoking LLGetOpenPOsService");
        TCALeanApplication controller = null;
        LLGetOpenPOsService service = null;
        try {
            Properties prop = FenvatraFunctions.createProperties(propFileName);
            controller = new TCALeanApplication();
            connectTca(controller, prop);
            service = controller.getLLGetOpenPOsService();
            service.execute();

            // Same shape as the load-detail reply: error code and message, then one PO element per
            // fetched row with its location and PO number.
            sb.append("<OpenPOs>\n");
            sb.append("\t<ErrorCode>").append(service.getoutErrCode()).append("</ErrorCode>\n");
            sb.append("\t<ErrorMessage>").append(service.getoutErrMsg()).append("</ErrorMessage>\n");
            while (service.fetch()) {
                sb.append("\t<PO>\n");
                sb.append("\t\t<Location>").append(service.getlocation()).append("</Location>\n");
                sb.append("\t\t<PoNumber>").append(service.getpoNumber()).append("</PoNumber>\n");
                sb.append("\t</PO>\n");
            }
             sb.append("</OpenPOs>");
            logger.debug("invokeLLGetDetailService returned: "+sb.toString());
        } catch (Exception ex) {
            logger.error("Error:", ex);
            throw ex;
        } finally {
            // disconnect from the server
            disconnect(service);
            disconnect(controller);
        }
        return sb.toString();
    }
    /**
     * <h3>invokeAddInvoiceHeaderService</h3>
     * @param propFileName Full path to the tca connection file
     * @param inEffDt referenced to the invoice header date
     * @param inCustRef referenced to the invoice header reference
     * @param inCustPo referenced to the invoice header customer po
     * @param inLoc referenced to the invoice header location
     * @param inRefSrc referenced to the invoice header source reference source
     * @param inRef referenced to the invoice header source reference
     * @param inPO referenced to the invoice header po number
     * @param inPOLoad referenced to the invoice header lean load number
     * @param inLoadKey referenced to the invoice header load key
     * @param inInvoice referenced to the invoice header invoice number
     * @return "bill key"|"error code"|"error message"
     * @throws Exception
     */
    public static String invokeAddInvoiceHeaderService(String propFileName, String inEffDt, String inCustRef,
            String inCustPo, String inLoc, String inRefSrc, Long inRef, Long inPO, Long inPOLoad,
            Long inLoadKey, Long inInvoice) throws Exception {
        // The result is billKey|errorCode|errorMessage, so callers split on the pipe and read the
        // bill key from the first field.
        StringBuilder sb = new StringBuilder();
        logger.debug("invoking AddInvoiceHeaderService");
        AccBillingApplication controller = null;
        AccrueBillAddHdrService service = null;
        try {
            Properties prop = FenvatraFunctions.createProperties(propFileName);
            controller = new AccBillingApplication();
            connectTca(controller, prop);
            service = controller.getAccrueBillAddHdrService();
            service.setinCustPo(inCustPo);
            service.setinCustRef(inCustRef);
            // Null numeric inputs are sent as 0. inEffDt is a decimal string parsed to an int, so
            // a value such as 123 becomes 123 and non-numeric text throws NumberFormatException.
            service.setinEffDt(inEffDt!=null?new Integer(inEffDt).intValue():0);
            // Each Long is narrowed with intValue, which keeps the low 32 bits, so values beyond
            // the int range wrap.
            service.setinLoadKey(inLoadKey!=null?inLoadKey.intValue():0);
            service.setinLoc(inLoc);
            service.setinPO(inPO!=null?inPO.intValue():0);
            service.setinPOLoad(inPOLoad!=null?inPOLoad.intValue():0);
            service.setinRef(inRef!=null?inRef.intValue():0);
            service.setinRefSrc(inRefSrc);
            service.setInInvoice(inInvoice!=null?inInvoice.intValue():0);
            service.execute();

            sb.append(service.getOutBillKey()).append("|").append(service.getoutErrCode()).append("|").
                    append(service.getoutErrMsg());
        } catch (Exception ex) {
            logger.error("Error:", ex);
            throw ex;
        } finally {
            // disconnect from the server
            disconnect(service);
            disconnect(controller);
        }
        return sb.toString();
    }

    /**
     * <h3>invokeAddInvoiceDetailService</h3>
     * The parameters after propFileName correlate to the invoice detail line,
     * see service for details.
     * @param propFileName Full path to the tca connection file
     * @return string pipe delimited error response
     * @throws Exception
     */
    public static String invokeAddInvoiceDetailService(String propFileName, String inLoc, String inVendno,
            String inSupplier, String inBillto, Double inChargeqty, String inQtyUom, Double inPrice,
            String inPriceUom, Double inExtAmt, String inStoracct, String inItem, String inChrgCode,
            String inUomItem, String inResponsible, Long inLineNo, String inTranTyp,
            Long inBillKey, Long inAutoSeq) throws Exception {
        // Returns errorCode|errorMessage; the bill key passed in is the one returned by
        // invokeAddInvoiceHeaderService.
        StringBuilder sb = new StringBuilder();
        logger.debug("invoking AddInvoiceDetailService");
        AccBillingApplication controller = null;
        AccrueBillAddDetailService service = null;
        try {
            Properties prop = FenvatraFunctions.createProperties(propFileName);
            controller = new AccBillingApplication();
            connectTca(controller, prop);
            service = controller.getAccrueBillAddDetailService();
            // inAutoSeq defaults to 0 when null, but inBillKey and inLineNo are unboxed directly,
            // so a null in either throws NullPointerException before execute.
            service.setInAutoSeq(inAutoSeq!=null?inAutoSeq.intValue():0);
            service.setInBillKey(inBillKey.intValue());
            service.setInBillto(inBillto);
            // The Double amounts are passed straight to the service setters without a null check
            // here.
            service.setInChargeqty(inChargeqty);
            service.setInChrgCode(inChrgCode);
            service.setInExtAmt(inExtAmt);
            service.setInItem(inItem);
            service.setInLineNo(inLineNo.intValue());
            service.setInLoc(inLoc);
            service.setInPrice(inPrice);
            service.setInPriceUom(inPriceUom);
            service.setInQtyUom(inQtyUom);
            service.setInResponsible(inResponsible);
            service.setInStoracct(inStoracct);
            service.setInSupplier(inSupplier);
            service.setInTranTyp(inTranTyp);
            service.setInUomItem(inUomItem);
            service.setInVendno(inVendno);
            service.execute();
            // The reply carries only the code and message; the service's outcome is not checked
            // here, so a non-zero code is returned, not thrown.
            sb.append(service.getoutErrCode()).append("|").append(service.getoutErrMsg());
        } catch (Exception ex) {
            logger.error("Error:", ex);
            throw ex;
        } finally {
            // disconnect from the server
            disconnect(service);
            disconnect(controller);
        }
        return sb.toString();
    }

    /**
     * <h3>invokeFinalizeBillService</h3>
     * @param propFileName Full path to the tca connection file
     * @param inLoc referenced to the invoice location
     * @param inBillKey refenced to the invoice bill key
     * @param inAmount refenced to the invoice total
     * @return string pipe delimited error response
     * @throws Exception
     */
    public static String invokeFinalizeBillService(String propFileName, String inLoc, Long inBillKey,
            Double inAmount) throws Exception {
        // Returns errorCode|errorMessage from the finalize step; a null inBillKey throws
        // NullPointerException when unboxed.
        StringBuilder sb = new StringBuilder();
        logger.debug("invoking FinalizeBillService");
        AccBillingApplication controller = null;
        AccrueBillFinalizeBillService service = null;
        try {
            Properties prop = FenvatraFunctions.createProperties(propFileName);
            controller = new AccBillingApplication();
            connectTca(controller, prop);
            service = controller.getAccrueBillFinalizeBillService();
            service.setInAmount(inAmount);
            service.setInBillkey(inBillKey.intValue());
            service.setInLoc(inLoc);
            service.execute();
            sb.append(service.getOutErrCode()).append("|").append(service.getOutErrMsg());
        } catch (Exception ex) {
            logger.error("Error:", ex);
            throw ex;
        } finally {
            // disconnect from the server
            disconnect(service);
            disconnect(controller);
        }
        return sb.toString();
    }

    /**
     * disconnect can safely disconnect both an ApplicationProxy and a
     * ServiceProxy object. if the object is neither, it throws an Exception.
     *
     * @param obj the Transoft CFA Application or Service you want to disconnect
     * from.
     *
     * @exception Exception if the object is of an unsupported type.
     */
    public static void disconnect(final Object obj) throws Exception {
        // A null argument is ignored, which lets the finally blocks pass services or proxies that
        // were never created.
        if (obj != null) {
            // ServiceProxy is tested first; an object of any other type raises an exception,
            // which, thrown from a finally block, replaces any exception already propagating.
            if (obj instanceof ServiceProxy) {
                ((ServiceProxy) obj).drop();
            } else if (obj instanceof ApplicationProxy) {
                ((ApplicationProxy) obj).disconnect();
            } else {
                throw new Exception("Unsupported data type: " + obj.getClass());
            }
        }
    }

    /**
     * Runs a named command with a parameter string and returns outReturn|errorCode|errorMessage,
     * connecting with the unprefixed host, port and timeout keys from propFile.
     */
    public static String invokeRunCustomCommand(final String propFile, String inCommand, String inParams) throws Exception {
        logger.debug("invoking RunCustomCommand");
        StringBuilder sb = new StringBuilder();
        FenvatraJavaApplication controller = null;
        RunCustomCommandService service = null;
        try {
            Properties prop = FenvatraFunctions.createProperties(propFile);
            controller = new FenvatraJavaApplication();
            connectTca(controller, prop);
            service = controller.getRunCustomCommandService();
            service.setinCommand(inCommand);
            service.setinParams(inParams);
            service.execute();
            sb.append(service.getoutReturn()).append("|").
                    append(service.getoutErrCode()).append("|").
                    append(service.getoutErrMsg());
        } catch (Exception ex) {
            logger.error("Error:", ex);
            throw ex;
        } finally {
            // disconnect from the server
            disconnect(service);
            disconnect(controller);
        }
        return sb.toString();
    }

    /**
     * Takes an already loaded Properties object and connects with the els.goal. keys instead of
     * the plain ones. Returns errorCode|errorMessage.
     */
    public static String invokeELSCallService(Properties prop, String inFile, String inLoc) throws Exception {
        StringBuilder debug = new StringBuilder();
        debug.append("invoking ELSCallService with inFile: ").append(inFile).append(" and ").append("inLoc: ").append(inLoc);
        logger.debug(debug.toString());
        StringBuilder sb = new StringBuilder();
        FenvatraELSApplication controller = null;
        ELSCallService service = null;
        try {
            controller = new FenvatraELSApplication();
            TcaInvoker.connectTca(controller, prop, ELS_GOAL_PREFIX);
            service = controller.getELSCallService();
            service.setinLoc(inLoc);
            service.setinFile(inFile);
            service.execute();
            sb.append(service.getoutErrCode()).append("|").
                    append(service.getoutErrMsg());

        } catch (Exception ex) {
            logger.error("Error:", ex);
            throw ex;
        } finally {
            // disconnect from the server
            TcaInvoker.disconnect(service);
            TcaInvoker.disconnect(controller);
        }
        return sb.toString();
    }

    /**
     * Runs a report through the service and returns errorCode|errorMessage; main passes null for
     * fromAddress.
     */
    public static String invokeRunReport(Properties prop,
            String fileName, String reportName, String params,
            String parentFolder, String recipients, String fromAddress) throws Exception {
        StringBuilder sb = new StringBuilder();
        FenvatraJavaApplication controller = null;
        RunReportService service = null;
        try {
            controller = new FenvatraJavaApplication();
            TcaInvoker.connectTca(controller, prop);
            service = controller.getRunReportService();
            service.setfilename(fileName);
            service.setname(reportName);
            service.setparams(params);
            service.setparentFolder(parentFolder);
            service.setrecipients(recipients);
            service.setfromaddress(fromAddress);
            service.execute();
            sb.append(service.getoutErrCode()).append("|").
                    append(service.getoutErrMsg());

        } catch (Exception ex) {
            logger.error("Error:", ex);
            throw ex;
        } finally {
            // disconnect from the server
            TcaInvoker.disconnect(service);
            TcaInvoker.disconnect(controller);
        }
        return sb.toString();
    }

    /**
     * Runs two services on one connection: the FTP poll for a partner, then the goal-info load.
     * Errors from either are logged and not rethrown, so the method returns whatever text it
     * managed to build.
     */
    public static String launchELSGoalProcess(Properties tcaProperties, String partner, String ftpDbPropFile) throws Exception {
        logger.debug("invoking ELSGoalProcess");
        StringBuilder sb = new StringBuilder();
        FenvatraJavaApplication controller = null;
        PollFtpServiceService ftpService = null;
        LoadElsGoalInfoService goalService = null;
        try {
            controller = new FenvatraJavaApplication();
            TcaInvoker.connectTca(controller, tcaProperties);
            ftpService = controller.getPollFtpServiceService();
            ftpService.setinPartner(partner);
            ftpService.setinPropFile(ftpDbPropFile);
            ftpService.execute();
            // The poll's code and message are appended first; the goal step below appends its own
            // pair with no separator in between, so codes 0 and 5 with messages a and b yield
            // 0|a5|b.
            sb.append(ftpService.getoutErrCode()).append("|").
                    append(ftpService.getoutErrMsg());
        } catch (Exception ex) {
            logger.error("Error:", ex);
        } finally {
            // The goal-info step runs in the finally block, so it is attempted whether or not the
            // FTP poll succeeded.
            try {
                logger.debug("Calling LoadElsGoalInfoService");
                goalService = controller.getLoadElsGoalInfoService();
                goalService.execute();
                sb.append(goalService.getoutErrCode()).append("|").
                        append(goalService.getoutErrMsg());
            } catch (Exception ex) {
                logger.error("Error:", ex);
            }
            // All three are released in order services first, then the application proxy;
            // disconnect skips any that are still null.
            TcaInvoker.disconnect(ftpService);
            TcaInvoker.disconnect(goalService);
            TcaInvoker.disconnect(controller);
        }
        return sb.toString();
    }

    /**
     * Sends one file and returns a list whose first entry is the error code as text and whose
     * second is the message. Any Throwable is caught and reported as code 102 with its message
     * instead of being thrown.
     */
    public static ArrayList<String> invokeFtpPutFile(Properties tcaProperties, String fileName, String partner, String siteId, String duns, String fileType) throws Exception {
        StringBuilder debug = new StringBuilder();
        debug.append("invoking invokeFtpPut with fileName: ").append(fileName).append(", partner: ").append(partner).
                append(", siteId: ").append(siteId).append(", duns: ").append(duns).append(", fileType: ").append(fileType);
        logger.debug(debug.toString());
        ArrayList<String> results = new ArrayList<String>();
        FenvatraJavaApplication controller = null;
        FtpPutService service = null;
        try {
            controller = new FenvatraJavaApplication();
            TcaInvoker.connectTca(controller, tcaProperties);
            service = controller.getFtpPutService();
            service.setinFileName(fileName);
            service.setinPartner(partner);
            service.setinSiteId(siteId);
            service.setinDuns(duns);
            service.setinFileType(fileType);
            service.execute();
            results.add(String.valueOf(service.getoutErrCode()));
            results.add(service.getoutErrMsg());
        } catch (Throwable t) {
            logger.error("Error:", t);
            // 102 is the code main passes to System.exit when a single file send fails inside this
            // method.
            results.add("102");
            results.add(t.getMessage());
        } finally {
            TcaInvoker.disconnect(service);
            TcaInvoker.disconnect(controller);
        }
        return results;
    }

       public static ArrayList<String> invokeFtpPutDir(Properties tcaProperties, String dirName, String filterRegex, String successDir) throws Exception {
        StringBuilder debug = new StringBuilder();
        debug.append("invoking invokeFtpPutDir with fileName: ").append(dirName);
        logger.debug(debug.toString());
        ArrayList<String> results = new ArrayList<String>();
        FenvatraJavaApplication controller = null;
        FtpPutService service = null;
        try {
            File[] filesInDir;
            // A TreeSet drops duplicate names and keeps them in sorted order, so files are sent in
            // lexical order of their names.
            Set<String> files = new TreeSet<String>();
            filesInDir = new File(dirName).listFiles();
            for (File f : filesInDir) {
                if (!f.isDirectory()) {
                    // String.matches needs the whole file name to match filterRegex, not just part
                    // of it; subdirectories are skipped.
                    if (f.getName().matches(filterRegex)) {
                        files.add(f.getName());
                    }
                }
            }
            controller = new FenvatraJavaApplication();
            TcaInvoker.connectTca(controller, tcaProperties);
            service = controller.getFtpPutService();
            // One service is reused for every file; all five inputs are set again on each pass, so
            // no value carries over from the previous file.
            Iterator<String> it = files.iterator();
            File file= null;
            while (it.hasNext()) {
                try {
                    file = new File(dirName, it.next());
                    // file names are <partner>__<siteId>__<duns>__<fileType>.<ext>
                    String[] parts = file.getName().split("__|\\.");
                    service.setinFileName(file.getCanonicalPath());
                    service.setinPartner(parts[0]);
                    service.setinSiteId(parts[1]);
                    service.setinDuns(parts[2]);
                    service.setinFileType(parts[3]);
                    service.execute();
                    // Each file adds its code and message, and a successful file also adds its
                    // name, so a file contributes two or three entries and the list has no fixed
                    // stride.
                    results.add(String.valueOf(service.getoutErrCode()));
                    results.add(service.getoutErrMsg());
                    if (service.getoutErrCode() == 0) {
                        if (successDir != null && successDir.length() > 0) {
                            // Files are moved only when the service reports code 0 and a success
                            // directory is given; failed files stay in dirName.
                            FileUtilities.moveFile(file.getCanonicalPath(), successDir, false);
                        }
                        results.add(file.getName());
                    }
                } catch (Exception e) {
                    logger.error("Error in sending file " + file.getName(), e);
                }
            }
        } catch (Throwable t) {
            logger.error("Error:", t);
        } finally {
            TcaInvoker.disconnect(service);
            TcaInvoker.disconnect(controller);
        }
        return results;
    }
    /**
     * Command-line entry point: args[0] picks the command and the remaining arguments are passed
     * positionally, with the first of them always naming a properties file.
     */
    public static void main(String[] args) {
        try {
            if (args.length > 0) {
                if ("invokeRunCustomCommand".equals(args[0])) {
                    // No argument count is checked here; too few arguments throw
                    // ArrayIndexOutOfBoundsException, which the outer catch turns into exit status
                    // 99.
                    System.out.println(invokeRunCustomCommand(args[1], args[2], args[3]));
                } else if ("launchELSGoalProcess".equals(args[0])) {
                    System.out.println(launchELSGoalProcess(FenvatraFunctions.createProperties(args[1]), args[2], args[3]));
                } else if ("RunReport".equals(args[0])) {
                    System.out.println(invokeRunReport(FenvatraFunctions.createProperties(args[1]), args[2], args[3], args[4], args[5], args[6], null));
                } else if ("FtpPutFile".equals(args[0])) {
                    ArrayList<String> result = null;
                    if (args.length == 7) {
                        result = invokeFtpPutFile(FenvatraFunctions.createProperties(args[1]), args[2], args[3], args[4], args[5], args[6]);
                    } else if (args.length == 3) {
                        File file = new File(args[2]);
                        String[] parts = file.getName().split("__|\\.");
                        result = invokeFtpPutFile(FenvatraFunctions.createProperties(args[1]), args[2], parts[0], parts[1], parts[2], parts[3]);
                    } else {
                        System.err.println("Incorrect number or params");
                        System.exit(200);
                    }
                    String code = result.get(0);
                    // A non-zero code is printed and used as the process exit status, for example
                    // 102 when invokeFtpPutFile caught an exception; code 0 exits normally.
                    if (!"0".equals(code)) {
                        System.err.println(code);
                        System.err.println(result.get(1));
                        System.exit(Integer.parseInt(code));
                    }
                } else if ("FtpPutDir".equals(args[0])) {
                   if (args.length == 5) {
                       // The returned list is not inspected, so the process exits normally even
                       // when some files failed to send.
                       invokeFtpPutDir(FenvatraFunctions.createProperties(args[1]), args[2], args[3], args[4]);
                   } else {
                       System.err.println("Incorrect number or params");
                        System.err.println("Params are: FtpPutDir <tcaPropFile> <dirName> <filterString> <successDir>" );
                        System.exit(200);
                   }
                } else {
                    // An unknown command prints this message but does not call System.exit, so the
                    // process ends with status 0.
                    System.err.println("Invalid command! Valid commands are: invokeRunCustomCommand launchELSGoalProcess FtpPutFile FtpPutDir");
                }
            } else {
                System.err.println("Must provide parameters!");
                System.err.println("invokeRunCustomCommand [propFile] [inCommand] [inParams]");
            }
        } catch (Throwable t) {
            // Any failure not handled above, including argument and property errors, prints its
            // stack trace and exits with status 99.
            t.printStackTrace();
            System.exit(99);
        }
    }
}
