/*
 * Loads a tab-separated invoice header file and a detail file into the TFM_INVH_Data and
 * TFM_INVD_Data tables, tagging every row with a batch key taken from a DataLoadHeader row created
 * just before each load. Every method works on one static connection, so setDBConnection must run
 * before any other call. loadFromTFMDataFiles runs the header load first, then the detail load,
 * and links the detail batch to the header batch key. Each load turns auto-commit off and commits
 * every 1000 lines and again at the end. When a load fails, its clear method deletes that batch's
 * rows and its DataLoadHeader row.
 */
package com.fenvatra.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public class LoadDatabase {
	private static final Logger logger =
		Logger.getLogger(LoadDatabase.class);
	/**
	 * Shared by all methods and set only through setDBConnection; while it is null, the first
	 * prepareStatement call throws NullPointerException, and no method catches it.
	 */
	private static Connection con = null;

    public LoadDatabase() {}

    /**
     * Inserts one batch row holding today's date, vendor, table name and parent reference, and
     * returns the key the database generated for it. Returns -1 when no key comes back or any
     * SQLException occurs. The INSERT names no columns, so the value order must match the table's
     * column order, with the first column left to DEFAULT.
     */
    public static int createDataLoadHeader(String vendor, String table, int pRef) {
        PreparedStatement pstmt = null;

        try {
            pstmt = con.prepareStatement("INSERT INTO DataLoadHeader VALUES(DEFAULT, ?, ?, ?, ?);", Statement.RETURN_GENERATED_KEYS);
            Date d = new Date((new java.util.Date()).getTime());
            pstmt.setDate(1, d);
            pstmt.setString(2, vendor);
            pstmt.setString(3, table);
            pstmt.setInt(4, pRef);

            pstmt.executeUpdate();

            // -1 is the same value returned on SQLException, so callers see one failure value for
            // both cases.
            int newKey = -1;
            ResultSet rs = pstmt.getGeneratedKeys();
            if(rs.next()) {
                newKey = rs.getInt(1);
            } else {
                logger.error("LoadDatabase.createDataLoadHeader.  " +
						"Record not inserted.");
            }
            return newKey;
        } catch(SQLException sqle) {
			logger.error("Error occurred in " +
					"LoadDatabase.createDataLoadHeader.", sqle);
            return -1;
        } finally {
            try {
                if(pstmt != null) {
                    pstmt.close();
                }
            } catch(SQLException sqle) {
				logger.error("Error occurred in " +
					"LoadDatabase.createDataLoadHeader.", sqle);
            }
        }
    }

    /**
     * Returns {headerBatchKey, detailBatchKey}, where a key is -1 when its load failed. For
     * example, header key 41 with a failed detail load gives {41, -1}. The detail batch stores
     * invhKey as its parent reference, which is -1 when the header load failed.
     */
    public static int[] loadFromTFMDataFiles(String headerFilename, String detailFilename, String path) {
        File headerFile = new File(path, headerFilename);
        File detailFile = new File(path, detailFilename);

        int invhKey = createDataLoadHeader("006376", "TFM_INVH_Data", 0);
        // A false result can follow commits already made every 1000 lines, so clearing is needed
        // to remove those rows as well as the batch row.
        if(!loadTFM_INVH(invhKey, headerFile)) {
            clearTFM_INVH(invhKey);
            invhKey = -1;
        }

        // Runs even when the header load failed.
        int invdKey = createDataLoadHeader("006376", "TFM_INVD_Data", invhKey);
        if(!loadTFM_INVD(invdKey, detailFile)) {
            clearTFM_INVD(invdKey);
            invdKey = -1;
        }
        int[] r = {invhKey, invdKey};
        return r;
    }

	/**
	 * Deletes the batch's data rows before its DataLoadHeader row, so no TFM_INVH_Data row is left
	 * behind for a removed batch header, and commits the removal. Failures are only printed.
	 */
	public static void clearTFM_INVH(int key) {
		PreparedStatement invh = null;
		PreparedStatement dlh = null;

		try {
			invh = con.prepareStatement("DELETE FROM TFM_INVH_Data "
				+ "WHERE DLH_BatchID = " + key);
			dlh = con.prepareStatement("DELETE FROM DataLoadHeader "
				+ "WHERE BatchID=" + key);
			invh.execute();
			dlh.execute();
			con.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				invh.close();
			} catch (Exception ex) {
			}

			try {
				dlh.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Does for TFM_INVD_Data what clearTFM_INVH does for the header table: it deletes the rows
	 * first, then the batch row, and commits. Errors are only printed to standard error.
	 */
	public static void clearTFM_INVD(int key) {
		PreparedStatement invd = null;
		PreparedStatement dlh = null;

		try {
			invd = con.prepareStatement("DELETE FROM TFM_INVD_Data "
				+ "WHERE DLH_BatchID = " + key);
			dlh = con.prepareStatement("DELETE FROM DataLoadHeader "
				+ "WHERE BatchID=" + key);
			invd.execute();
			dlh.execute();
			con.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				invd.close();
			} catch (Exception ex) {
			}

			try {
				dlh.close();
			} catch (Exception ex) {
			}
		}
	}

    /**
     * Reads the header file line by line and inserts one row for each line that has at least 21
     * tab-separated fields; extra fields are ignored. Lines with fewer fields are skipped
     * silently. Returns true only after the final commit. Any file, SQL, date, number or substring
     * error is logged and gives false.
     */
    public static boolean loadTFM_INVH(int invhKey, File headerFile) {
        BufferedReader br = null;
        PreparedStatement pstmt = null;

        try {
            con.setAutoCommit(false);
            pstmt = con.prepareStatement("INSERT INTO TFM_INVH_Data VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
            // Parameter 1 keeps its value across executions because only parameters 2 to 23 are
            // rebound for each row.
            pstmt.setInt(1, invhKey);
            br = new BufferedReader(new FileReader(headerFile));
            // Date columns must be in yyyy-MM-dd form; a token that does not parse throws
            // ParseException, and the load returns false.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // first line is a column header and is skipped
            String line = br.readLine();
            // i is the cursor into tokens, pre-incremented once per column from index 0 up to 20.
            // It must be reset after each row, or the next row would start reading at index 20.
            int i = 0;
            int j = 1;
            while((line = br.readLine()) != null) {
                // split drops trailing empty strings. A line of 21 fields whose last field is
                // empty therefore yields 20 tokens and is skipped by the length check.
                String[] tokens = line.split("\t");
                if(tokens.length >= 21) {
                    pstmt.setString(2, tokens[i]);
                    String invNo = tokens[++i];
                    // The invoice number must be at least 14 characters: the first 9 characters
                    // and the next 5 go to separate columns. A shorter value throws
                    // StringIndexOutOfBoundsException, which ends the load with false.
                    pstmt.setString(3, invNo.substring(0, 9));
                    pstmt.setString(4, invNo.substring(9, 14));
                    pstmt.setString(5, tokens[++i]);
                    pstmt.setString(6, tokens[++i]);
                    pstmt.setString(7, tokens[++i]);
                    pstmt.setString(8, tokens[++i]);
                    pstmt.setString(9, tokens[++i]);
                    pstmt.setString(10, tokens[++i]);
                    // Tokens 8, 9 and 10 fill date columns 11 to 13; token 15 fills date column
                    // 18.
                    pstmt.setDate(11, new Date(sdf.parse(tokens[++i]).getTime()));
                    pstmt.setDate(12, new Date(sdf.parse(tokens[++i]).getTime()));
                    pstmt.setDate(13, new Date(sdf.parse(tokens[++i]).getTime()));
                    pstmt.setString(14, tokens[++i]);
                    pstmt.setString(15, tokens[++i]);
                    pstmt.setString(16, tokens[++i]);
                    pstmt.setString(17, tokens[++i]);
                    pstmt.setDate(18, new Date(sdf.parse(tokens[++i]).getTime()));
                    // Amount columns are parsed as doubles; a non-numeric token throws
                    // NumberFormatException, which ends the load with false.
                    pstmt.setDouble(19, new Double(tokens[++i]));
                    pstmt.setDouble(20, new Double(tokens[++i]));
                    pstmt.setDouble(21, new Double(tokens[++i]));
                    pstmt.setString(22, tokens[++i]);
                    pstmt.setString(23, tokens[++i]);
                    pstmt.execute();
                    i = 0;
                }
                if(j % 1000 == 0) {
                    con.commit();
                }
                j++;
            }
            con.commit();
            return true;
        }  catch(FileNotFoundException fnfe) {
			logger.error("Error occurred in LoadDatabase.loadTFM_INVH", fnfe);
        } catch(IOException ioe) {
			logger.error("Error occurred in LoadDatabase.loadTFM_INVH", ioe);
        } catch(SQLException sqle) {
			logger.error("Error occurred in LoadDatabase.loadTFM_INVH", sqle);
        } catch(ParseException pe) {
			logger.error("Error occurred in LoadDatabase.loadTFM_INVH", pe);
        } catch(NumberFormatException | StringIndexOutOfBoundsException re) {
			logger.error("Error occurred in LoadDatabase.loadTFM_INVH", re);
        } finally {
            try {
                if(br != null) {
                    br.close();
                }
            } catch(IOException ioe) {
                ioe.printStackTrace();
            }

            try {
                if(pstmt != null) {
                    pstmt.close();
                }
            } catch(SQLException sqle) {
				logger.error("Error occurred in LoadDatabase.loadTFM_INVH",
					sqle);
            }
        }
        // Reached only after a caught exception has been logged; the caller answers false by
        // clearing the batch.
        return false;
    }

    /**
     * Follows the same pattern as loadTFM_INVH for the detail file. A line needs at least 16
     * fields: the first field is split 9 and 5 characters into columns 2 and 3, and the other
     * fields go to columns 4 to 18 in order. This file has no date columns. Numeric fields that do
     * not parse, and invoice numbers shorter than 14 characters, end the load with false.
     */
    public static boolean loadTFM_INVD(int invdKey, File detailFile) {
        BufferedReader br = null;
        PreparedStatement pstmt = null;

        try {
            // Leaves the connection in manual-commit mode afterwards, and the clear methods'
            // commit calls then run in that mode.
            con.setAutoCommit(false);
            pstmt = con.prepareStatement("INSERT INTO TFM_INVD_Data VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
            pstmt.setInt(1, invdKey);
            br = new BufferedReader(new FileReader(detailFile));
            // first line is a column header and is skipped
            String line = br.readLine();
            int i = 0;
            int j = 1;
            while((line = br.readLine()) != null) {
                String[] tokens = line.split("\t");
                if(tokens.length >= 16) {
                    String invNo = tokens[i];
                    pstmt.setString(2, invNo.substring(0, 9));
                    pstmt.setString(3, invNo.substring(9, 14));
                    pstmt.setString(4, tokens[++i]);
                    pstmt.setString(5, tokens[++i]);
                    pstmt.setString(6, tokens[++i]);
                    pstmt.setString(7, tokens[++i]);
                    pstmt.setDouble(8, new Double(tokens[++i]));
                    pstmt.setDouble(9, new Double(tokens[++i]));
                    pstmt.setDouble(10, new Double(tokens[++i]));
                    pstmt.setDouble(11, new Double(tokens[++i]));
                    pstmt.setString(12, tokens[++i]);
                    pstmt.setDouble(13, new Double(tokens[++i]));
                    pstmt.setDouble(14, new Double(tokens[++i]));
                    pstmt.setDouble(15, new Double(tokens[++i]));
                    pstmt.setString(16, tokens[++i]);
                    pstmt.setDouble(17, new Double(tokens[++i]));
                    pstmt.setDouble(18, new Double(tokens[++i]));
                    pstmt.execute();
                    // Resets the cursor so the next line is read from its first field.
                    i = 0;
                }

                if(j % 1000 == 0) {
                    con.commit();
                }
                j++;
            }
            con.commit();
            return true;
        } catch(FileNotFoundException fnfe) {
			logger.error("Error occurred in LoadDatabase.loadTFM_INVD.", fnfe);
        } catch(IOException ioe) {
			logger.error("Error occurred in LoadDatabase.loadTFM_INVD.", ioe);
        } catch(SQLException sqle) {
			logger.error("Error occurred in LoadDatabase.loadTFM_INVD.", sqle);
        } catch(NumberFormatException | StringIndexOutOfBoundsException re) {
			logger.error("Error occurred in LoadDatabase.loadTFM_INVD.", re);
        } finally {
            try {
                if(br != null) {
                    br.close();
                }
            } catch(IOException ioe) {
				logger.error("Error occurred in LoadDatabase.loadTFM_INVD.",
					ioe);
            }

            try {
                if(pstmt != null) {
                    pstmt.close();
                }
            } catch(SQLException sqle) {
				logger.error("Error occurred in LoadDatabase.loadTFM_INVD.",
					sqle);
            }
        }
        return false;
    }

    /**
     * The connection is static, so this replaces it for every caller.
     */
    public static void setDBConnection(Connection connection) {
        con = connection;
    }

	/**
	 * Connects using settings read from runtfmweekly.properties, with the property prefix
	 * loadDatabase. set before the load. It then loads the two fixed file names from ./working and
	 * closes the connection. The returned batch keys are discarded.
	 */
	public static void main(String[] args) throws Exception {
		DBConnection dbConnection = new DBConnection();
		dbConnection.setPropertyPrefix("loadDatabase.");
		dbConnection.load("runtfmweekly.properties");
		setDBConnection(dbConnection.connect());
		loadFromTFMDataFiles("TFM_880_INVH.dat", "TFM_880_INVD.dat", "./working");
		con.close();
	}
}
