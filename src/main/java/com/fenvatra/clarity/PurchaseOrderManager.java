/*
 * Persists purchase order lines into a header table and a detail table over one JDBC connection.
 * connect must run first, because it opens the connection and prepares four statements that every
 * savePoLine call reuses; disconnect closes them. For each line, savePoLine finds or creates the
 * header row for the line's sequence id, inserts the detail row under that header key, and, when
 * the line is flagged as last, stamps every detail row of that sequence with status "C" and the
 * current date.
 */
package com.fenvatra.clarity;

import com.fenvatra.extol.bps.FenvatraFunctions;
import com.fenvatra.util.DBConnection;
import com.fenvatra.util.PropertyUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PurchaseOrderManager {

    public static Logger logger = Logger.getLogger(PurchaseOrderManager.class);

    /**
     * The column order fixes the parameter indexes used in savePoLine: 34 columns and 34
     * placeholders, where for example index 31 is FENVATRA_PO_NUM. Adding a column means adding a
     * "?" and renumbering the setters after it.
     */
    public final static String CLARITYDTL_PERSIST_SQL =
        "INSERT INTO CLARITYPODTL(SEQUENCE_ID, SKU_ITEM_NUM, SKU_ITEM_DESC, SKU_DEST_ID, ORDER_DLVRY_DATE, SKU_SOURCE_ID, SKU_SRC_SHIP_PT, SKU_DEST_ID2, SKU_APPROVED_QTY, SKU_FWD_BUY_QTY, SKU_PLANNED_QTY, ORDER_SOURCE_FLG, SYS_ORDER_FLG, ALT_SOURCE_FLG, ALT_SOURCE_ID, TRAN_SHORT_QTY, SKU_AVG_PURCH_PRC, SKU_MIN_PURCH_QTY, SKU_MLT_BUY_UNITS, ORDER_DATE, FOB, DELVRY_METHOD, CARRIER, FREIGHT, FRT_CALC_METHOD, LAST_LINE, PICKUPDATE, EXPEDITE_DATE, HEADER_COMMENT,STATUS, FENVATRA_PO_NUM, BUYER_EMAIL, PICKUP_CODE, DOCK_TIME) " +
        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Only the sequence id is supplied; the header key REC_ID comes back from the database as a
     * generated key.
     */
    public final static String CLARITYHDR_PERSIST_SQL =
        "INSERT INTO CLARITYPOHDR(SEQUENCE_ID) " +
        "VALUES (?)";

    /**
     * Updates all detail rows that share the sequence id, not only the row just inserted.
     */
    public final static String CLARITY_UPDATE_SQL =
        "UPDATE CLARITYPODTL " +
        "SET STATUS = ?, PROCESSED_DATE = ? " +
        "WHERE SEQUENCE_ID = ?";
    /**
     * Lets repeated lines of one sequence reuse the header created for the first line.
     */
    public final static String CLARITY_QUERY_SEQUENCE =
        "SELECT REC_ID FROM CLARITYPOHDR WHERE SEQUENCE_ID = ?";

    /**
     * Read only when connect runs, so a change to the file takes effect on the next connect.
     */
    private String propFile;
    private Properties properties;

    private Connection conn = null;
    private PreparedStatement insertDtlPstmt = null;
    private PreparedStatement insertHdrPstmt = null;
    private PreparedStatement updatePstmt = null;
    private PreparedStatement querySequenceIdPstmt = null;

    /**
     * Only records the path; no file or database access happens until connect.
     */
    public PurchaseOrderManager(String propFile) {
        this.propFile = propFile;
    }

    /**
     * Loads the properties, builds the connection from keys beginning with "clarity.db.", and
     * prepares all four statements; calling savePoLine before this throws a NullPointerException
     * on the null statements.
     */
    public void connect() throws Exception {
        this.properties = PropertyUtils.createProperties(propFile);
        DBConnection db = new DBConnection();
        db.setPropertyPrefix("clarity.db.");
        db.parseProperties(properties);
        this.conn = db.connect();
        insertDtlPstmt = conn.prepareStatement(CLARITYDTL_PERSIST_SQL);
        // RETURN_GENERATED_KEYS makes getGeneratedKeys in savePoLine return the new REC_ID.
        insertHdrPstmt = conn.prepareStatement(CLARITYHDR_PERSIST_SQL, java.sql.Statement.RETURN_GENERATED_KEYS);
        updatePstmt = conn.prepareStatement(CLARITY_UPDATE_SQL);
        querySequenceIdPstmt = conn.prepareStatement(CLARITY_QUERY_SEQUENCE);
    }

    /**
     * Returns the header key, which is also written into poLine; for example, three lines with
     * sequence "S1" create one header on the first call and all three return the same key.
     */
    public int savePoLine(PurchaseOrderLine poLine) throws SQLException {
            querySequenceIdPstmt.setString(1, poLine.getSequenceId());
            ResultSet qrs = querySequenceIdPstmt.executeQuery();
            // No header row for this sequence yet, so one is inserted here.
            if(!qrs.next()) {
                insertHdrPstmt.setString(1, poLine.getSequenceId());
                insertHdrPstmt.executeUpdate();

                ResultSet rs = insertHdrPstmt.getGeneratedKeys();
                // Moves to the single key row that the header insert produces; its first column
                // becomes the PO number.
                rs.next();
                poLine.setFenvatraPoNo(rs.getInt(1));
                rs.close();
            } else {
                // Reuses REC_ID from the existing header.
                poLine.setFenvatraPoNo(qrs.getInt(1));    
            }
            qrs.close();


            // The check skips building the message when debug logging is off.
            if( logger.isDebugEnabled() ) {
                StringBuilder sb = new StringBuilder();
                sb.append("Saving po line for info: " ).append(poLine.getFenvatraPoNo()).append(":").append(poLine.getSequenceId()).append(":").append(poLine.getLastLine());
                logger.debug(sb.toString());
            }
            insertDtlPstmt.setString(1, poLine.getSequenceId());
            insertDtlPstmt.setString(2, poLine.getSkuItemNum());
            insertDtlPstmt.setString(3, poLine.getSkuItemDesc());
            insertDtlPstmt.setString(4, poLine.getSkuDestID());
            insertDtlPstmt.setString(5, poLine.getOrderDlvryDate());
            insertDtlPstmt.setString(6, poLine.getSkuSourceID());
            insertDtlPstmt.setString(7, poLine.getSkuSrcShipPt());
            insertDtlPstmt.setString(8, poLine.getSkuDestID2());
            insertDtlPstmt.setInt(9, poLine.getSkuApprvdQty());
            insertDtlPstmt.setInt(10, poLine.getSkuFwdBuyQty());
            insertDtlPstmt.setInt(11, poLine.getSkuPlannedQty());
            insertDtlPstmt.setString(12, poLine.getOrderSourceFlg());
            insertDtlPstmt.setString(13, poLine.getSysOrderFlg());
            insertDtlPstmt.setString(14, poLine.getAltSourceFlg());
            insertDtlPstmt.setString(15, poLine.getAltSourceID());
            insertDtlPstmt.setInt(16, poLine.getTranShrtQty());
            insertDtlPstmt.setBigDecimal(17, poLine.getSkuAvgPrchPrc());
            insertDtlPstmt.setInt(18, poLine.getSkuMinPrchQty());
            insertDtlPstmt.setInt(19, poLine.getSkuMltBuyUnits());
            insertDtlPstmt.setString(20, poLine.getOrderDate());
            insertDtlPstmt.setString(21, poLine.getFob());
            insertDtlPstmt.setString(22, poLine.getDeliveryMethod());
            insertDtlPstmt.setString(23, poLine.getCarrier());
            insertDtlPstmt.setString(24, poLine.getFreight());
            insertDtlPstmt.setString(25, poLine.getFrtCalcMeth());
            insertDtlPstmt.setString(26, poLine.getLastLine());
            insertDtlPstmt.setInt(27, poLine.getPickupDate());
            insertDtlPstmt.setInt(28, poLine.getExpdate());
            insertDtlPstmt.setString(29, poLine.getHdrComment());
            insertDtlPstmt.setString(30, poLine.getStatus());
            // Index 31 carries the header key found or created above, which links the detail row
            // to its header.
            insertDtlPstmt.setInt(31, poLine.getFenvatraPoNo());
            insertDtlPstmt.setString(32, poLine.getBuyerEmail());
            insertDtlPstmt.setString(33, poLine.getPickupCode());
            insertDtlPstmt.setString(34, poLine.getDockTime());
            insertDtlPstmt.execute();

            // Runs after the insert, so the update also covers the line just saved.
            if( "Y".equalsIgnoreCase(poLine.getLastLine()) ) {
                updatePstmt.setString(1, "C");
                // Takes the current time as the processed date.
                updatePstmt.setDate(2, new Date(System.currentTimeMillis()));
                updatePstmt.setString(3, poLine.getSequenceId());
                updatePstmt.executeUpdate();
            }
        return poLine.getFenvatraPoNo();
    }

    /**
     * Closes the four statements and then the connection they belong to.
     */
    public void disconnect() {
        FenvatraFunctions.closeObject(insertDtlPstmt);
        FenvatraFunctions.closeObject(insertHdrPstmt);
        FenvatraFunctions.closeObject(updatePstmt);
        FenvatraFunctions.closeObject(querySequenceIdPstmt);
        FenvatraFunctions.closeObject(conn);
    }
}
