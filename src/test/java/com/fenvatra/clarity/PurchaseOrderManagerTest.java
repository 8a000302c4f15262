/*
 * Checks that PurchaseOrderManager.savePoLine groups lines under one header row per sequence id
 * and closes a sequence when its last line arrives. Before each test, every statement of the
 * classpath script sql/clarity.sql runs on a local database. The setup also writes a temporary
 * properties file with a direct JDBC connection, which the manager reads. Teardown deletes the
 * rows of this instance's two sequence ids and removes the file. The results are checked directly
 * in CLARITYPOHDR and CLARITYPODTL over the test's own connection.
 */
package com.fenvatra.clarity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs against the machine's MariaDB (database test), on the tables of sql/clarity.sql. */
public class PurchaseOrderManagerTest {

    private static final String URL = "jdbc:mysql://127.0.0.1:3306/test?useSSL=false";

    private Connection db;
    private File props;
    /**
     * The nanoTime suffixes give each run its own sequence ids, so rows left behind by an earlier
     * run cannot mix into the checks.
     */
    private String seqA = "TA" + System.nanoTime(), seqB = "TB" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        db = DriverManager.getConnection(URL, "root", "");
        try (InputStream in = getClass().getResourceAsStream("/sql/clarity.sql"); Statement st = db.createStatement()) {
            // The \A delimiter reads the whole script as one token, which is then split on
            // semicolons. The script must therefore contain no semicolons other than statement
            // ends.
            for (String sql : new Scanner(in, "UTF-8").useDelimiter("\\A").next().split(";")) {
                // Pieces holding only whitespace or -- comments, such as the text after the final
                // semicolon, are skipped.
                if (sql.replaceAll("--.*", "").trim().length() > 0) {
                    st.execute(sql);
                }
            }
        }
        props = File.createTempFile("clarity", ".properties");
        try (FileWriter w = new FileWriter(props)) {
            w.write("clarity.db.connType=DIRECT\nclarity.db.dbDriver=com.mysql.jdbc.Driver\n"
                    + "clarity.db.dbUrl=" + URL + "\nclarity.db.dbUser=root\nclarity.db.dbPassword=\n");
        }
    }

    @After
    public void tearDown() throws Exception {
        for (String table : new String[] {"CLARITYPODTL", "CLARITYPOHDR"}) {
            // Table names cannot be bound as parameters, so they are concatenated. Detail rows are
            // deleted before header rows.
            try (PreparedStatement ps = db.prepareStatement("DELETE FROM " + table + " WHERE SEQUENCE_ID IN (?, ?)")) {
                ps.setString(1, seqA);
                ps.setString(2, seqB);
                ps.executeUpdate();
            }
        }
        db.close();
        props.delete();
    }

    private static PurchaseOrderLine line(String seq, String item, String last) {
        PurchaseOrderLine po = new PurchaseOrderLine();
        po.setSequenceId(seq);
        po.setSkuItemNum(item);
        po.setSkuApprvdQty(12);
        po.setSkuAvgPrchPrc(new java.math.BigDecimal("4.2500"));
        po.setLastLine(last);
        po.setStatus("I");
        return po;
    }

    /** Lines of one sequence share one header; the last line closes the whole sequence only. */
    @Test
    public void linesOfOneSequenceShareOneHeader() throws Exception {
        PurchaseOrderManager pom = new PurchaseOrderManager(props.getPath());
        pom.connect();
        int first, second, other;
        try {
            // The lines are saved interleaved (A, then B, then A's last line), so the header for
            // the second A line must be found by sequence id and not by the previous save.
            first = pom.savePoLine(line(seqA, "1001", "N"));
            other = pom.savePoLine(line(seqB, "2001", "N"));
            second = pom.savePoLine(line(seqA, "1002", "Y"));
        } finally {
            pom.disconnect();
        }
        // savePoLine returns the header REC_ID. Both A lines therefore get the same id, B gets a
        // different one, and the query below confirms it is A's header.
        assertEquals(first, second);
        assertNotEquals(first, other);
        try (PreparedStatement ps = db.prepareStatement("SELECT REC_ID FROM CLARITYPOHDR WHERE SEQUENCE_ID = ?")) {
            ps.setString(1, seqA);
            ResultSet rs = ps.executeQuery();
            rs.next();
            assertEquals(first, rs.getInt(1));
        }
        try (PreparedStatement ps = db.prepareStatement(
                "SELECT SEQUENCE_ID, STATUS, PROCESSED_DATE, FENVATRA_PO_NUM FROM CLARITYPODTL WHERE SEQUENCE_ID IN (?, ?) ORDER BY SKU_ITEM_NUM")) {
            ps.setString(1, seqA);
            ps.setString(2, seqB);
            ResultSet rs = ps.executeQuery();
            // Sorted by item number, the rows come out as 1001 and 1002 (sequence A), then 2001
            // (sequence B). The Y line turns both A lines to status C with a processed date, while
            // B, which has no last line, stays I.
            for (String item : new String[] {"1001", "1002"}) {
                rs.next();
                assertEquals(item, "C", rs.getString(2));
                assertNotNull(rs.getDate(3));
                assertEquals(first, rs.getInt(4));
            }
            rs.next();
            assertEquals(seqB, rs.getString(1));
            assertEquals("I", rs.getString(2));
            assertEquals(other, rs.getInt(4));
        }
    }
}
