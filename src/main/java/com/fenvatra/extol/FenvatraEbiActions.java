/*
 * Static actions called by a rules engine, each with one Object[] whose params[1] and upward hold
 * the inputs and whose params[0] receives the result. Most actions format or test text, numbers
 * and dates: padding, decimal and sign conversion, substrings, replacement, check digits and date
 * rewriting. Others read a properties file through DBConnection, run one parameterised query
 * against partner cross-reference, order or warehouse tables, and close the connection before
 * returning. Collection actions have an order: a create action puts a new RichPitbulCollection,
 * WellshireItemCollection or ItemCollection in params[0], and later actions take that object back
 * as params[1] and call its methods by name through reflection. The only state shared between
 * calls is the class logger.
 */
package com.fenvatra.extol;

import com.fenvatra.extol.actions.helpers.ItemCollection;
import com.fenvatra.extol.actions.helpers.RichPitbulCollection;
import com.fenvatra.extol.actions.helpers.WellshireItemCollection;
import com.fenvatra.util.DBConnection;
import com.extol.engines.MethodMessages;
import com.extol.engines.StateTableInstructionState;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Every action shares the (Object[], StateTableInstructionState, MethodMessages) signature; params
 * must hold every index the method reads, or an ArrayIndexOutOfBoundsException is thrown before
 * any result is stored.
 */
public class FenvatraEbiActions {
	/**
	 * Shared by all actions: inputs are logged at debug level and most results at info, so debug
	 * logging shows each call's arguments; the two DriverManager variants mask the password.
	 */
	private static final Logger logger = Logger
			.getLogger(FenvatraEbiActions.class);

	
	/**
	 * Deprecated variant of lookupPartnerUomValue with the same query and result rules, but the
	 * connection comes from a driver class name, URL, user and password in params[3] to params[6]
	 * instead of a properties file.
	 */
	public static void lookupPartnerUom(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.error("Entered lookupPartnerUom.  This has been depracated please use lookupPartnerUomValue");
		Connection conn = null;
		String result = "";
		PreparedStatement queryPartnerUomPstmt = null;
		try {
			String partner = (String) params[1];
			String fenvatraUom = (String) params[2];
			String className = (String) params[3];
			String dbUrl = (String) params[4];
			String dbUser = (String) params[5];
			String dbPassword = (String) params[6];
			// The default result is the trimmed input UOM, so an unmatched UOM passes through
			// unchanged and a null one reads as empty.
			result = (fenvatraUom == null) ? "" : fenvatraUom.trim();

			logger.debug("partner: " + partner);
			logger.debug("fenvatraUom: " + fenvatraUom);
			logger.debug("className: " + className);
			logger.debug("dbUrl: " + dbUrl);
			logger.debug("dbUser: " + dbUser);
			// Only whether a password was supplied is logged, never its value.
			logger.debug("dbPassword: " + (dbPassword == null ? null : "********"));

			// proceed to query only if there is a value to resolve
			if (!result.trim().equals("")) {
				// Class.forName loads the named driver class before DriverManager is asked for a
				// connection; every connection string is trimmed, so once the UOM is non-blank a
				// null className, dbUrl, dbUser, dbPassword or partner throws
				// NullPointerException.
				Class.forName(className.trim());
				conn = DriverManager.getConnection(dbUrl.trim(), dbUser.trim(), dbPassword.trim());
				// Partner and UOM are bound as parameters; the join turns the partner name into
				// its PARTKEY and then selects that partner's cross-reference row for the UOM.
				// Only the first row read is used.
				queryPartnerUomPstmt = conn.prepareStatement("SELECT ETUX.PARTNER_UOM FROM EI_TRADE_MASTER ETM INNER JOIN EI_TRADE_UOM_XREF ETUX ON ETM.PARTKEY = ETUX.PARTKEY WHERE ETM.PARTNER = ? AND ETUX.FENVATRA_UOM = ?");
				queryPartnerUomPstmt.setString(1, partner.trim());
				queryPartnerUomPstmt.setString(2, fenvatraUom.trim());
				ResultSet rs = queryPartnerUomPstmt.executeQuery();
				if (rs.next()) {
					result = rs.getString("PARTNER_UOM");
					// A matching row with a NULL PARTNER_UOM falls back to fenvatraUom as passed,
					// untrimmed, while the no-match case keeps the trimmed value.
					result = (result == null) ? fenvatraUom : result.trim();
				} else
					logger.info("No match found for ["+ partner.trim() + ","+ fenvatraUom.trim() + "]");
			}
			// params[0] is set only on success; when an exception is thrown it keeps whatever the
			// caller put there.
			params[0] = result;
			logger.info("result: " + result);
		} catch (Exception ex) {
			logger.error("Error",ex);
			throw ex;
		} finally {

			// Closing the statement also closes its ResultSet under JDBC; close errors are
			// swallowed so they cannot replace the original exception or a result already stored.
			if (queryPartnerUomPstmt != null) {
				try {
					queryPartnerUomPstmt.close();
				} catch (Exception ex) {
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
		}

	}

	/**
	 * Reads partner, UOM and a properties-file path from params[1] to params[3] and returns the
	 * partner's UOM from EI_TRADE_UOM_XREF. Example: with a row mapping EA to EACH for that
	 * partner, input " EA " returns "EACH"; with no row it returns "EA"; a blank input returns ""
	 * without connecting.
	 */
	public static void lookupPartnerUomValue(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered lookupPartnerUomValue");
		Connection conn = null;
		String result = "";
		PreparedStatement queryPartnerUomPstmt = null;
		try {
			String partner = (String) params[1];
			String fenvatraUom = (String) params[2];
			String properties = (String) params[3];
			result = (fenvatraUom == null) ? "" : fenvatraUom.trim();

			logger.debug("partner: " + partner);
			logger.debug("fenvatraUom: " + fenvatraUom);
			logger.debug("properties: " + properties);

			// proceed to query only if there is a value to resolve
			if (!result.trim().equals("")) {
				// A new DBConnection is built for each call and given the properties path before
				// connect is called; the connection is closed in finally, so none outlives the
				// call.
				DBConnection dbCon = new DBConnection();
				dbCon.load(properties);
				conn = dbCon.connect();
				queryPartnerUomPstmt = conn.prepareStatement("SELECT ETUX.PARTNER_UOM FROM EI_TRADE_MASTER ETM INNER JOIN EI_TRADE_UOM_XREF ETUX ON ETM.PARTKEY = ETUX.PARTKEY WHERE ETM.PARTNER = ? AND ETUX.FENVATRA_UOM = ?");
				queryPartnerUomPstmt.setString(1, partner.trim());
				queryPartnerUomPstmt.setString(2, fenvatraUom.trim());
				ResultSet rs = queryPartnerUomPstmt.executeQuery();
				if (rs.next()) {
					result = rs.getString("PARTNER_UOM");
					result = (result == null) ? fenvatraUom : result.trim();
				} else
					logger.info("No match found for ["+ partner.trim() + ","+ fenvatraUom.trim() + "]");
			}
			params[0] = result;
			logger.info("result: " + result);
		} catch (Exception ex) {
			logger.error("Error",ex);
			throw ex;
		} finally {

			if (queryPartnerUomPstmt != null) {
				try {
					queryPartnerUomPstmt.close();
				} catch (Exception ex) {
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
		}

	}

	/**
	 * Deprecated form of lookupSequenceIndicatorValue that connects with an explicit driver class,
	 * URL, user and password from params[3] to params[6].
	 */
	public static void lookupSequenceIndicator(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.error("Entered lookupSequenceIndicator.  This has been depracated please use lookupSequenceIndicatorValue");
		Connection conn = null;
		String result = "";
		PreparedStatement queryPstmt = null;
		try {

			String batchId = (String) params[1];
			String orhSurrogate = (String) params[2];
			String className = (String) params[3];
			String dbUrl = (String) params[4];
			String dbUser = (String) params[5];
			String dbPassword = (String) params[6];

			logger.debug("batchId: " + batchId);
			logger.debug("orhSurrogate: " + orhSurrogate);
			logger.debug("className: " + className);
			logger.debug("dbUrl: " + dbUrl);
			logger.debug("dbUser: " + dbUser);
			logger.debug("dbPassword: " + (dbPassword == null ? null : "********"));

			// Both keys must be present; when either is null no connection is made and the result
			// is an empty string.
			if (batchId != null && orhSurrogate != null) {
				Class.forName(className.trim());
				conn = DriverManager.getConnection(dbUrl.trim(),dbUser.trim(),dbPassword.trim());
				// The table and column names are quoted identifiers, so the database matches them
				// case-sensitively, exactly as written.
				queryPstmt =conn.prepareStatement("SELECT SEQUENCE_INDICATOR FROM \"ORH_OrderHeader\" WHERE \"TBH_BatchID\" = ? AND \"ORH_SurrogateNumber\" = ?");
			
				queryPstmt.setString(1, batchId.trim());
				queryPstmt.setString(2, orhSurrogate.trim());
				ResultSet rs = queryPstmt.executeQuery();
	
				if (rs.next()) {
					result = rs.getString("SEQUENCE_INDICATOR");
					// A missing row and a NULL column both give ""; any other value is trimmed.
					result = (result == null) ? "" : result.trim();
				} 
			} 
			params[0] = result;
			logger.info("result: " + result);
		} catch (Exception ex) {
			logger.error("Error",ex);
			throw ex;
		} finally {

			if (queryPstmt != null) {
				try {
					queryPstmt.close();
				} catch (Exception ex) {
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
		}

	}
	
	/**
	 * Returns SEQUENCE_INDICATOR for the order header identified by batch ID (params[1]) and
	 * surrogate number (params[2]), connecting through the properties file in params[3]; both keys
	 * are trimmed before binding. A null key, an absent row and a NULL column all give "".
	 */
	public static void lookupSequenceIndicatorValue(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered lookupSequenceIndicatorValue");
		Connection conn = null;
		String result = "";
		PreparedStatement queryPstmt = null;
		try {

			String batchId = (String) params[1];
			String orhSurrogate = (String) params[2];
			String properties = (String) params[3];

			logger.debug("batchId: " + batchId);
			logger.debug("orhSurrogate: " + orhSurrogate);

			if (batchId != null && orhSurrogate != null) {
				DBConnection dbCon = new DBConnection();
				dbCon.load(properties);
				conn = dbCon.connect();
				queryPstmt = conn.prepareStatement("SELECT SEQUENCE_INDICATOR FROM \"ORH_OrderHeader\" WHERE \"TBH_BatchID\" = ? AND \"ORH_SurrogateNumber\" = ?");
				queryPstmt.setString(1, batchId.trim());
				queryPstmt.setString(2, orhSurrogate.trim());
				ResultSet rs = queryPstmt.executeQuery();

				if (rs.next()) {
					result = rs.getString("SEQUENCE_INDICATOR");
					result = (result == null) ? "" : result.trim();
				} 
			}
			params[0] = result;
			logger.info("result: " + result);
		} catch (Exception ex) {
			logger.error("Error",ex);
			throw ex;
		} finally {
			if (queryPstmt != null) {
				try {
					queryPstmt.close();
				} catch (Exception ex) {
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
		}
	}	

	/**
	 * Pads the trimmed params[1] with the params[2] filler on the left (params[3] true) or right
	 * up to params[4] characters. Example: "42", "0", true, 5 inserts the filler three times for
	 * "00042"; with false it appends three times for "42000". Data already at or over the length
	 * comes back trimmed but unpadded.
	 */
	public static void padValues(Object[] params,
			StateTableInstructionState stis, MethodMessages mm) throws Exception {

		logger.info("Entered padValues");
		try {
			String data = params[1] != null ? params[1].toString().trim() : "";
			String filler = params[2] != null ? params[2].toString() : "";
			boolean padLeft = params[3] != null ? Boolean.parseBoolean(params[3].toString().trim()) : false;
			int length = params[4] != null ? Integer.parseInt(params[4].toString().trim()) : 0;

			logger.debug("data: " + data);
			logger.debug("filler: " + filler);
			logger.debug("padLeft: " + padLeft);
			logger.debug("length: " + length);

			StringBuffer str = null;
			// With an empty filler or a length of zero or less, str stays null and the result is
			// "", not the data.
			if (!filler.equals("") && length > 0) {

				str = new StringBuffer(data.toString());
				int strLength = str.length();

				if (length > 0 && length > strLength) {
					// The loop runs length + 1 times; left padding inserts on i = 0 to length -
					// strLength - 1 and right padding appends on i = strLength + 1 to length, so
					// both add the filler exactly length - strLength times. Each step adds the
					// whole filler, so a two-character filler adds twice that many characters.
					for (int i = 0; i <= length; i++) {
						if (padLeft) {
							if (i < (length-strLength))
								str.insert(0, filler);
						} else {
							if (i > strLength)
								str.append(filler);
						}
					}
				}
			}
			params[0] = (str != null) ? str.toString() : "";		
			logger.info("result: " + params[0]);
		} catch (RuntimeException e) {
			logger.error("Error in padValues:", e);
			throw e;
		}
	}
	

	/**
	 * Parses params[1] as a signed decimal and rescales it to params[2] places, rounding half up
	 * when params[4] is true and truncating otherwise; digits written without a point get
	 * params[3] implied decimal places. The result is a String, or "0" or null for a blank input
	 * depending on params[5]. params[2] to params[5] are read through toString, so a null in any
	 * of them throws NullPointerException.
	 */
	public static void convertToDecimal(Object[] params,
			StateTableInstructionState stis, MethodMessages mm) throws Exception {

		try {
			logger.info("Entered convertToDecimal");
			Object input = params[1];
			logger.debug("input: " + input);
			Integer maxDecimalPos = Integer.parseInt(params[2].toString());
			logger.debug("maxDecimalPos: " + maxDecimalPos);
			Integer numImpliedDecPos = Integer.parseInt(params[3].toString());
			logger.debug("numImpliedDecPos: " + numImpliedDecPos);
			logger.warn("numImpliedDecPos: " + numImpliedDecPos);
			
			boolean roundDecimals = Boolean.parseBoolean(params[4].toString());
			boolean returnZeroIfInvalid = Boolean.parseBoolean(params[5].toString());
			
			String data = (input == null) ? null : input.toString();
			logger.debug("roundDecimals: " + roundDecimals);
			logger.debug("returnZeroIfInvalid: " + returnZeroIfInvalid);
			

			Double d = null;
			BigDecimal dec = null;
		
			// A null or blank input leaves dec null, which selects the params[5] fallback below.
			if (data != null && !data.trim().equals("") && maxDecimalPos != null) {
				
				data = data.trim();
				int length = data.length();

				//determine if sign exists and if it is logically negative
				boolean isNegative = (data.length() > 0) &&
						(data.substring(0, 1).equals("-") || data.substring(length - 1, length).equals("-"));

				//delete sign inclusive of +/- keys
				data = data.replaceAll("[\\+\\-]", "");

				// The sign was taken from the first or last character, so "-12.50" and "12.50-"
				// are both negative; after every plus and minus is removed, length counts only
				// digits and the point.
				length = data.length();
				
				//add decimal if necessary
				if (data.indexOf(".") == -1) {
					// Without a written point the value is left-padded with zeros to at least
					// numImpliedDecPos digits and a point is inserted that many places from the
					// right: "12345" with 2 becomes "123.45", "5" with 2 becomes ".05", and with 0
					// a trailing point gives "12345.".
					while (data.length() < numImpliedDecPos) {
						data="0"+data;
					}
					//now add implied decimal into number
					length = data.length();
					data = data.substring(0,length - numImpliedDecPos) + "." +
						   data.substring(length - numImpliedDecPos, length);
				}
				
				// len counts the digits written after the point; it is the scale the binary double
				// is rounded back to below.
				int len = data.substring(
						data.indexOf(".") + 1).length();

				try {
					// An unparsable value such as "12a" becomes 0.0 instead of failing, so it
					// yields "0.0" (or "0" with zero places) even when returnZeroIfInvalid is
					// false.
					d = Double.parseDouble(data);
				} catch (Exception exception) {
					d = 0.0;
				}

				d = (isNegative) ? d * -1.0 : d;

				// new BigDecimal(double) holds the exact binary value, so rounding first to len
				// places restores the written decimal before the final rounding. Example: 1.005 is
				// stored as 1.00499999...; setScale(3) gives 1.005 and setScale(2, HALF_UP) then
				// gives 1.01, where rounding the raw value would give 1.00.
				dec = new BigDecimal(d.doubleValue());
				dec = dec.setScale(len, BigDecimal.ROUND_HALF_UP);
				dec = dec.setScale(maxDecimalPos, 
						(roundDecimals) ? BigDecimal.ROUND_HALF_UP : BigDecimal.ROUND_DOWN);
			}

			Object finalResult = null;
			
			if (dec != null) {
				// With zero places the result is the int value, so "12.6" rounded gives "13";
				// otherwise it goes back through double, whose toString drops trailing zeros, so
				// 1.50 prints as "1.5" and values of ten million or more use exponent form.
				if (maxDecimalPos == 0)
					finalResult = dec.intValue();
				else 
					finalResult = dec.doubleValue();
					
				finalResult = finalResult.toString();
			} else {
				finalResult = (returnZeroIfInvalid) ? "0" : null;
			}
			params[0] = finalResult;

			logger.warn("result: " + params[0]);
		
		} catch (Exception e) {
			logger.error("Error in convertToDecimal:", e);
			throw e;
		}
	}
	
	/**
	 * Reformats params[1] from the params[2] pattern to the params[3] pattern and returns null
	 * when any of them is missing, the data is all zeros, or strict parsing fails. Example: from
	 * yyyyMMdd to MM/dd/yyyy the digits are rearranged, while a month of 13 or a 31st in a 30-day
	 * month gives null.
	 */
	public static void validDate(Object[] params, StateTableInstructionState stis,
			MethodMessages mm) throws Exception {
		
		try {
			logger.info("entered validDate");
			String data = params[1] != null ? params[1].toString().trim() : null;
			String result = null;
			
			String fromPattern = params[2] != null ? params[2].toString().trim() : null;
			String toPattern = params[3] != null ? params[3].toString().trim() : null;

			logger.debug("data: " + data);
			logger.debug("fromPattern: " + fromPattern);
			logger.debug("toPattern: " + toPattern);

			boolean validDate = false;

			// An all-zero value such as "00000000" is treated as no date without being parsed.
			if (data != null && fromPattern != null && toPattern != null && !data.matches("0+")) {
				SimpleDateFormat fromSdf = new SimpleDateFormat(fromPattern.trim());
				// Strict parsing rejects out-of-range fields instead of rolling them into the next
				// month; DateFormat.parse(String) still accepts text that carries extra characters
				// after a complete match.
				fromSdf.setLenient(false);
				SimpleDateFormat toSDF = new SimpleDateFormat(toPattern.trim());

				try {
					result = toSDF.format(fromSdf.parse(data)); 
					validDate = true;
				} catch (Exception ex) {
					validDate = false;
				}
			} 
			if (!validDate)
				logger.warn("Invalid date " + data + " for pattern " + fromPattern);
				
			logger.info("date result: " + result);
			logger.debug("valid date: " + (result != null && !result.trim().equals("")));
			params[0] = result;
			
		}
		catch (Exception e) {
			logger.error("Error in validDate action:", e);
			throw e;
		}
	}
	 
	/**
	 * Formats the decimal text in params[1] as a fixed-layout number: params[5] minimum integer
	 * digits, params[6] and params[7] minimum and maximum decimals, params[8] rounding, params[2]
	 * implied decimal (point removed), and a sign placed in front (params[3]) or behind, with
	 * params[4] adding + for positives. A null or empty input returns ""; text that is not a
	 * number throws NumberFormatException.
	 */
	public static void convertNumberToString(Object[] params,
			StateTableInstructionState stis, MethodMessages mm) throws Exception {

		try {

			logger.info("Entered convertNumberToString");
			String data = params[1] != null ? params[1].toString().trim() : null;
			boolean implyDecimal = params[2] != null ? Boolean.parseBoolean(params[2].toString()) : false;
			boolean leadingSign = params[3] != null ? Boolean.parseBoolean(params[3].toString()) : false;
			boolean alwaysSign = params[4] != null ? Boolean.parseBoolean(params[4].toString()) : false;
			int minIntegerPos = params[5] != null ? Integer.parseInt(params[5].toString()) : 0;
			int minDecimalPos = params[6] != null ? Integer.parseInt(params[6].toString()) : 0;
			int maxDecimalPos = params[7] != null ? Integer.parseInt(params[7].toString()) : 0;
			boolean roundDecimals = params[8] != null ? Boolean.parseBoolean(params[8].toString()) : false;
			
			logger.debug("data: " + data);
			logger.debug("implyDecimal: " + implyDecimal);
			logger.debug("leadingSign: " + leadingSign);
			logger.debug("alwaysSign: " + alwaysSign);
			logger.debug("minIntegerPos: " + minIntegerPos);
			logger.debug("minDecimalPos: " + minDecimalPos);
			logger.debug("maxDecimalPos: " + maxDecimalPos);
			logger.debug("roundDecimals: " + roundDecimals);	
			
			if (data != null && !data.equals("")) {

				double num = Double.parseDouble(data);
				BigDecimal dec = new BigDecimal (num);
				
				// Rounding first to the number of decimals written restores the decimal value from
				// its binary double, as in convertToDecimal, before the final scale to
				// maxDecimalPos.
				if (data.indexOf(".") > -1)
					dec = dec.setScale(data.substring(data.indexOf(".")+1).length(), BigDecimal.ROUND_HALF_UP);
				else 
					dec = dec.setScale(0,(roundDecimals) ? BigDecimal.ROUND_HALF_UP : BigDecimal.ROUND_DOWN);
				 
				// Example: "-12.345" with 2 maximum and 2 minimum decimals, 3 integer digits,
				// rounding, implied decimal and trailing sign: scale 3 gives -12.345, scale 2 half
				// up gives -12.35, the format gives "-012.35", stripping gives "012.35", removing
				// the point gives "01235", and the sign makes "01235-".
				dec = dec.setScale(maxDecimalPos,
						(roundDecimals) ? BigDecimal.ROUND_HALF_UP : BigDecimal.ROUND_DOWN);
				
				// Return string without any decimals when implyDecimals == true
				NumberFormat nf = NumberFormat.getInstance();
				// NumberFormat.getInstance takes its decimal separator from the JVM default
				// locale; because dec already has at most maxDecimalPos places, the format has
				// nothing further to round.
				nf.setMinimumIntegerDigits(minIntegerPos);
				nf.setMinimumFractionDigits(minDecimalPos);
				nf.setMaximumFractionDigits(maxDecimalPos);
				nf.setGroupingUsed(false);
				
				// Any minus from the formatter is removed here; the sign is added back below from
				// num, the parsed input, so a zero input never gets a sign.
				data = nf.format(dec.doubleValue()).replaceAll("\\-", "");
				if (implyDecimal) 
					data = data.replaceAll("\\.", "");
				
				if (leadingSign) {
					if (num < 0) 
						data = "-" + data;
					else if (num > 0 && alwaysSign)
						data = "+" + data;
				} else {
					if (num < 0) 
						data = data + "-";
					else if (num > 0 && alwaysSign)
						data = data + "+";
				}
			}
			
			params[0] = (data == null) ? "" : data;

			logger.info("Result: " + params[0]);
		} catch (RuntimeException e) {
			logger.error("Error in convertNumberToString:", e);
			throw e;
		}
	}
	
	/**
	 * Translates a value through EI_TRADE_CROSS_REF. params: 1 partner, 2 qualifier, 3 value, 4
	 * property file, 5 toFenvatraValue, 6 defaultToInput. Params 5 and 6 are cast to String, so they
	 * must be String or null; null reads as false.
	 */
	public static void lookupCrossRef(Object[] params,
			StateTableInstructionState stis, MethodMessages mm) throws Exception {
	
		logger.info("Entered lookupCrossRef");
		Connection conn = null;
		String result = "";
		PreparedStatement queryCrossRefPstmt = null;
		try {
			
			for (int i=0; i < params.length; i++)
				logger.debug("i: "+ i + " value: " +params[i]);
			Object[] obj = new Object[2];
			obj[0] = "Test Logging output 0";
			obj[1] = "Test Logging output 1";
				
			String propFileName = (String) params[4];
			String partner = (String) params[1];
			String qualifier = (String) params[2];
			String origValue = (String) params[3];
			// Boolean.parseBoolean is true only for "true" in any letter case; null, "yes" and "1"
			// all give false.
			Boolean toFenvatraValue = Boolean.parseBoolean((String)params[5]);
			Boolean defaultToInput = Boolean.parseBoolean((String)params[6]);
			
			if (propFileName == null)
				logger.warn("Property file not supplied.  Please correct ruleset to pass in connection property file.");
			// A null or blank path falls back to a fixed staging properties file; only null is
			// warned about, so a blank path switches without a log entry.
			propFileName = (propFileName != null && !propFileName.trim().equals(""))
					? propFileName
					: "/extol/EBI/fenvatra_custom/staging_database.properties";
			
			// result starts as null so the default rule below can tell no match apart from a
			// match; a found row whose column is NULL becomes "" and is not replaced by the input.
			result = null;
			
			logger.debug("partner: " + partner);
			logger.debug("qualifier: " + qualifier);
			logger.debug("origValue: " + origValue);
			logger.debug("propFileName: " + propFileName);
			logger.debug("toFenvatraValue: " + toFenvatraValue);
			logger.debug("defaultToInput: " + defaultToInput);



			// proceed to query only if there is a value to resolve
			if (origValue != null && !origValue.trim().equals("")) {
				// Only a non-blank value opens a connection; a blank value goes straight to the
				// default rule below.
				DBConnection dbCon = new DBConnection();
				dbCon.load(propFileName);
				conn = dbCon.connect();
				
				// With toFenvatraValue true the query matches OTHER_VALUE and returns FENVATRA_VALUE.
				// With false it goes the other way.
				String sql = (toFenvatraValue) ?  "SELECT FENVATRA_VALUE " : "SELECT OTHER_VALUE ";
				
				// With a partner the query joins EI_TRADE_MASTER to limit rows to that partner's
				// PARTKEY; without one it searches every partner's rows for the qualifier. Example
				// with toFenvatraValue true and a partner: SELECT FENVATRA_VALUE FROM ... WHERE
				// ETM.PARTNER = ? AND ETCR.QUALIFIER = ? AND OTHER_VALUE = ?.
				if (partner != null && !partner.trim().equals(""))
					sql += "FROM EI_TRADE_MASTER ETM INNER JOIN EI_TRADE_CROSS_REF ETCR ON ETM.PARTKEY = ETCR.PARTKEY " +
						"WHERE ETM.PARTNER = ? AND ETCR.QUALIFIER = ? AND ";
				else
					sql += "FROM EI_TRADE_CROSS_REF WHERE QUALIFIER = ? AND ";
				
				sql += (toFenvatraValue) ? "OTHER_VALUE = ?" : "FENVATRA_VALUE = ?"; 
				
				logger.debug(sql);
	
				queryCrossRefPstmt = conn.prepareStatement(sql);
				
				// The two query forms have three and two placeholders, so binding repeats the same
				// partner test; a null qualifier throws NullPointerException at trim.
				if (partner != null && !partner.trim().equals("")) { 
				
					queryCrossRefPstmt.setString(1, partner.trim());
					queryCrossRefPstmt.setString(2, qualifier.trim());
					queryCrossRefPstmt.setString(3, origValue.trim());
				} else {
					queryCrossRefPstmt.setString(1, qualifier.trim());
					queryCrossRefPstmt.setString(2, origValue.trim());
				}
				
				ResultSet rs = queryCrossRefPstmt.executeQuery();
				// Only the first row is read; with several matches the query has no ORDER BY, so
				// which row comes first is left to the database.
				if (rs.next()) {
						result = rs.getString(1);
					result = (result != null) ? result.trim() : "";
				} else {
					String tmp = (partner == null) ? "" : partner.trim();
					logger.warn("No match found for [" + tmp+ "," + qualifier.trim()+ "," + origValue.trim() + "]");
				}
			}
			// Example: with no row and defaultToInput true the input comes back untrimmed, such as
			// " X1 "; with false the result is "".
			if (result == null)
				result = (defaultToInput) ? origValue : "";
			params[0] = result;
			logger.info("result: " + result);
		} catch (Exception ex) {
			logger.error("Error",ex);
			throw ex;
		} finally {
			
			if (queryCrossRefPstmt != null) {
				try {
					queryCrossRefPstmt.close();
				} catch (Exception ex) {
				}
			}
			
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
		}	
	}
	
	/**
	 * Writes params[1] and params[2] to the info log and sets params[0] to an empty string.
	 */
	public static void logMessages(Object[] params, StateTableInstructionState stis, MethodMessages mm) {

		logger.debug("Entered logMessage");
		logger.info("logMessage 1: "+params[1]);
		logger.info("logMessage 2: "+params[2]);
		params[0] = "";
	}
	
	/**
	 * Builds prefix + data + suffix: prefix and suffix are trimmed and added only when their flags
	 * are true, and the data is trimmed only when params[6] is true. Example: data " 12 ", prefix
	 * "A", suffix "Z", both flags and trim true gives "A12Z"; with trim false it gives "A 12 Z".
	 */
	public static void prefixSuffixValue(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered prefixSuffixValue");
		
		try {

			String data = (params[1] != null) ? params[1].toString() : "";
			boolean addPrefix = (params[2] != null) ? Boolean.parseBoolean(params[2].toString().trim()) : false;
			String prefix = (params[3] != null) ? params[3].toString().trim() : "";
			boolean addSuffix = (params[4] != null) ? Boolean.parseBoolean(params[4].toString().trim()) : false;
			String suffix = (params[5] != null) ? params[5].toString().trim() : "";
			boolean trimData = (params[6] != null) ? Boolean.parseBoolean(params[6].toString().trim()) : false;

			logger.debug("data: " + data);
			logger.debug("addPrefix: " + addPrefix);
			logger.debug("prefix: " + prefix);
			logger.debug("addSuffix: " + addSuffix);
			logger.debug("suffix: " + suffix);

			StringBuffer stringBuffer = new StringBuffer();

			if (addPrefix) {
				stringBuffer.append(prefix);
			}
			if (trimData) {
				stringBuffer.append(data.trim());
			} else {
				stringBuffer.append(data);
			}
			if (addSuffix) {
				stringBuffer.append(suffix);
			}
			params[0] = stringBuffer.toString();

			logger.info("result: " + params[0]);
		} catch (RuntimeException e) {
			logger.error("Error in prefixSuffixValue:", e);
			throw e;
		}
	}

	/**
	 * Formats the current time with the SimpleDateFormat pattern in params[1] in the JVM default
	 * time zone; a null pattern throws, and an invalid pattern throws IllegalArgumentException
	 * from the SimpleDateFormat constructor.
	 */
	public static void getCurrentDate(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered getCurrentDate");
		
		try {
			String dateFormat = (params[1] != null) ? params[1].toString()
					.trim() : null;

			if (dateFormat == null)
				throw new Exception(
						"getCurrentDate: invalid date format passed to function.");

			logger.debug("dateFormat: " + dateFormat);

			StringBuffer stringBuffer = new StringBuffer();

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
			stringBuffer.append(simpleDateFormat.format(new Date(System
					.currentTimeMillis())));

			params[0] = stringBuffer.toString();

			logger.info("result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in getCurrentDate:", e);
			throw e;
		}

	}
	
	/**
	 * Stores a Boolean, not a String, in params[0]: true only when something is left in params[1]
	 * after trimming. Null, "" and "   " all give false.
	 */
	public static void stringContainsData(Object[] params,
			StateTableInstructionState stis, MethodMessages mm) throws Exception {

		logger.info("Entered stringContainsData");

		Boolean retVal = null;
		try {
			String value = params[1] != null ? params[1].toString().trim() : null;
	
			logger.debug("dataValue: " + value);

			if (value == null) {
				retVal = Boolean.valueOf(false);
			} else if (value.length() > 0) {
				retVal = Boolean.valueOf(true);
			} else {
				retVal = Boolean.valueOf(false);
			}

			params[0] = retVal;
			logger.info("result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in stringContainsData:", e);
			throw e;
		}

	}
	
	/**
	 * Cuts params[1] using a 1-based start (params[2]) and an end (params[3]) that is inclusive in
	 * 1-based counting. Example: "ABCDEF" with 2 and 4 calls substring(1, 4) and gives "BCD".
	 */
	public static void substring(Object[] params,
			StateTableInstructionState stis, MethodMessages mm) throws Exception {

		logger.info("Entered substring");

		try {
		
			String value = params[1] != null ? params[1].toString(): null;
			int startPos = (params[2] != null) ? Integer.parseInt(params[2].toString().trim()) : -1;
			int endPos = (params[3] != null) ? Integer.parseInt(params[3].toString()
					.trim()) : -1;
					
			logger.debug("input: " + value);
			logger.debug("startPos: " + startPos);
			logger.debug("endPos: " + endPos);

			String retVal = "";
			
			if (value != null) {
				int length = value.length();
				
				// A start of 0 or less, or past the length, returns ""; an end of -1 (also the
				// value for null) or past the length runs to the end of the string. An end below
				// start - 1 makes String.substring throw.
				if (startPos > 0 && startPos <= length) {
					if (endPos == -1 || endPos > length)
						endPos = length;
					
					retVal = value.substring(startPos - 1, endPos);
				}
			}
	
			params[0] = retVal;
			logger.info("result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in substring:", e);
			throw e;
		}
	}
	
	/**
	 * Returns the last params[2] characters of params[1], optionally trimmed. Example: "ABCDEF"
	 * with 3 reverses to "FEDCBA", takes "FED" and reverses back to "DEF". An end of -1 (null) or
	 * past the length returns the whole string, 0 returns "", and any other negative makes
	 * substring throw.
	 */
	public static void reverseSubstring(Object[] params,
			StateTableInstructionState stis, MethodMessages mm) throws Exception {

		logger.info("Entered reverseSubstring");
		
		try {
		
			String value = params[1] != null ? params[1].toString(): null;
			int endPos = (params[2] != null) ? Integer.parseInt(params[2].toString().trim()) : -1;
			boolean trimData = (params[3] != null) ? Boolean.parseBoolean(params[3].toString().trim()) : false;
			
			logger.debug("input: " + value);
			logger.debug("endPos: " + endPos);
			logger.debug("trimData: " + trimData);

			String retVal = "";
			
			if (value != null) {
				String reverseValue = new StringBuffer(value).reverse().toString();
				int length = reverseValue.length();
				
				if (endPos == -1 || endPos > length)
						endPos = length;
				
				// Trimming happens after the cut, so trailing spaces count toward the width: "AB
				// " with 3 gives "B  " and then "B".
				if (trimData)
					retVal = new StringBuffer(reverseValue.substring(0, endPos))
																.reverse().toString().trim();
				else
					retVal = new StringBuffer(reverseValue.substring(0, endPos))
																.reverse().toString();
			}
	
			params[0] = retVal;
			logger.info("result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in substring:", e);
			throw e;
		}
	}
	
	/**
	 * Replaces every occurrence of params[2] with params[3], scanning left to right. If either is
	 * null, or params[2] is empty, the input comes back unchanged. A null input is treated as "".
	 */
	public static void searchAndReplace(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered searchAndReplace");
		
		try {
			String value = params[1] != null ? params[1].toString(): "";
			String searchString = params[2] != null ? params[2].toString() : null;
			String replaceString = params[3] != null ? params[3].toString() : null;
			
			logger.debug("stringValue: " + value);
			logger.debug("searchString: " + searchString);
			logger.debug("replaceString: " + replaceString);

			if (searchString != null && searchString.length() > 0 && replaceString != null) {
				 
				StringBuffer buffer = new StringBuffer(value);
				
				int pos = 0;
				while (pos != -1) {
					pos = buffer.indexOf(searchString, pos);
					if (pos != -1) {
						// Example: value "aaa", search "a", replace "aa": each match is doubled
						// and the scan resumes after the inserted text, giving "aaaaaa" and
						// stopping. With an empty replacement pos stays on the next character, so
						// adjacent matches are still found.
						buffer.replace(pos, pos+searchString.length(), replaceString);
						// continue after the inserted text so it is not matched again
						pos += replaceString.length();
					}
				}
				
				params[0] = buffer.toString();
			} else 
				params[0] = value;
			
			logger.info("result: "+params[0]);
		} catch(Exception e) {
			logger.error("Error in searchAndReplace:", e);
			throw e;
		}
	}
	
	/**
	 * Returns one ALT_ADDRESS row for the partner and address ID with NAME, ADDRESS1, ADDRESS2,
	 * CITY, STATE, ZIP_CODE and PHONE joined by the params[3] delimiter (":" when null), NULL
	 * columns giving empty fields. Example: values N, A, NULL, C, S, Z, P give "N:A::C:S:Z:P"; no
	 * row gives "".
	 */
	public static void lookupAlternateAddress(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		
		logger.info("Entered lookupAlternateAddress");
		
		String partner = (params[1] != null) ? params[1].toString().trim() : "";
		String addressID = (params[2] != null) ? params[2].toString().trim() : "";
		// The delimiter is not trimmed, so a space or tab can be passed.
		String delim = (params[3] != null) ? params[3].toString() : ":";
		// The path is trimmed, and a blank path falls back to the same fixed staging properties
		// file that lookupCrossRef uses.
		String propFileName = (params[4] != null) ? params[4].toString().trim() : "";
		
		propFileName = (propFileName != null && !propFileName.trim().equals(""))
			? propFileName
			: "/extol/EBI/fenvatra_custom/staging_database.properties";

		logger.debug("partner: " + partner);
		logger.debug("addressID: " + addressID);
		logger.debug("delim: " + delim);
		logger.debug("propFileName: " + propFileName);
		
		Connection conn = null;
		String result = "";
		PreparedStatement queryAlternateAddress = null;
		
		try {
		
			// This lookup connects even for a blank partner or address ID; the query then matches
			// only rows that hold those blank values.
			DBConnection dbCon = new DBConnection();
			dbCon.load(propFileName);
			conn = dbCon.connect();
			queryAlternateAddress = conn.prepareStatement("SELECT ALT.NAME, ALT.ADDRESS1, " + 
					"ALT.ADDRESS2, ALT.CITY, ALT.STATE, ALT.ZIP_CODE, ALT.PHONE FROM EI_TRADE_MASTER ETM " +
					"INNER JOIN ALT_ADDRESS ALT ON ETM.PARTKEY = ALT.PARTKEY WHERE ETM.PARTNER = ? AND " + 
					"ALT.ADDRESS_ID = ?");
			queryAlternateAddress.setString(1, partner);
			queryAlternateAddress.setString(2, addressID);
			
			ResultSet rs = queryAlternateAddress.executeQuery();
			if (rs.next()) {
				StringBuffer stringBuffer = new StringBuffer();
				
				stringBuffer.append(
					(rs.getString("NAME")== null) ? "" : rs.getString("NAME"));
				stringBuffer.append(delim);
				
				stringBuffer.append(
					(rs.getString("ADDRESS1")== null) ? "" : rs.getString("ADDRESS1"));
				stringBuffer.append(delim);
				
				stringBuffer.append(
					(rs.getString("ADDRESS2")== null) ? "" : rs.getString("ADDRESS2"));				
				stringBuffer.append(delim);
				
				stringBuffer.append(
					(rs.getString("CITY")== null) ? "" : rs.getString("CITY"));				
				stringBuffer.append(delim);
				
				stringBuffer.append(
					(rs.getString("STATE")== null) ? "" : rs.getString("STATE"));
				stringBuffer.append(delim);
				
				stringBuffer.append(
					(rs.getString("ZIP_CODE")== null) ? "" : rs.getString("ZIP_CODE"));
				stringBuffer.append(delim);
				
				stringBuffer.append(
					(rs.getString("PHONE")== null) ? "" : rs.getString("PHONE"));
				
				result = stringBuffer.toString();
			
			} 
		
			logger.info("Result:" + result);
			params[0] = result;
		} catch (Exception ex) {
			logger.error("Error:", ex);
			throw ex;
		} finally {
			if (queryAlternateAddress != null) {
				try {
					queryAlternateAddress.close();
				} catch (Exception ex) {}
			}
			
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {}
			}
		}
	}
	
	/**
	 * Returns field number params[3], counting from 1, of params[1] split by params[2]. Example:
	 * "A,B,C" with "," and 2 gives "B"; a position of 0, -1 (null) or beyond the field count gives
	 * "".
	 */
	public static void substringWithDelimiter(Object[] params,
			StateTableInstructionState stis, MethodMessages mm) throws Exception {

		logger.info("Entered substring with delimiter");

		try {
		
			String value = params[1] != null ? params[1].toString(): null;
			String delimiter = params[2] != null ? params[2].toString() : null;
			int pos = (params[3] != null) ? Integer.parseInt(params[3].toString().trim()) : -1;
					
			logger.debug("input: " + value);
			logger.debug("delimiter: " + delimiter);
			logger.debug("pos: " + pos);

			String retVal = "";
			
			if (value != null && delimiter != null) {
				// String.split treats the delimiter as a regular expression, so a bar or a period
				// has to be passed escaped, such as "\\|", and trailing empty fields are dropped:
				// "A,B,," has two fields.
				String[] values = value.split(delimiter);
				
				if (pos > 0 && pos <= values.length) {
					retVal = values[pos - 1];
				}
			}
	
			params[0] = retVal;
			logger.info("result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in substring:", e);
			throw e;
		}
	}

	/**
	 * Returns params[1], or the params[2] default ("" when null) when the input is null or empty.
	 * Trimming (params[3]) happens before the empty test, so "  " is kept as it is without
	 * trimming but takes the default with it.
	 */
	public static void moveWithDefault(Object[] params,
			StateTableInstructionState stis, MethodMessages mm) throws Exception {

		logger.info("Entered moveWithDefault");

		try {

			String value = params[1] != null ? params[1].toString(): null;
			String defaultValue = params[2] != null ? params[2].toString() : "";
			boolean trimData =  (params[3] != null) ? Boolean.parseBoolean(params[3].toString().trim()): false;
			
					
			logger.debug("input: " + value);
			logger.debug("defaultValue: " + defaultValue);
			logger.debug("trimData: " + trimData);

			if (trimData && value != null)
				value = value.trim();
			
			
			String retVal = "";
			if (value != null) {
				if (value.equals(""))
					retVal = defaultValue;
				else
					retVal = value;
			} else {
				retVal = defaultValue;
			}
			
			params[0] = retVal;
			logger.info("result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in moveWithDefault:", e);
			throw e;
		}
	}

	
	/**
	 * Builds a date from a year suffix and a day of year and formats it with the params[3]
	 * pattern. The year is the current year if its digits end with params[1], otherwise the
	 * nearest earlier year that does: a suffix of 9 in a year ending in 4 steps back five years. A
	 * value of -1 in params[1] or params[2] counts as missing and throws.
	 */
	public static void getProductManufacturedDate(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered getProductManufacturedDate");
	
		try {
	
			int compareYear = (params[1] != null) ? Integer.parseInt(params[1].toString().trim()) : -1;
			int dayOfYear = (params[2] != null) ? Integer.parseInt(params[2].toString().trim()) : -1;
			String dateFormat = (params[3] != null) ? params[3].toString().trim() : null;
	
			if (dateFormat == null)
				throw new Exception("getProductManufacturedDate: invalid date format passed to function.");
		
			if (compareYear == -1)
				throw new Exception("getProductManufacturedDate: invalid year passed to function.");
		
			if (dayOfYear == -1)	
				throw new Exception("getProductManufacturedDate: invalid day of year passed to function.");
	
			logger.debug("getProductManufacturedDate dateFormat: " + dateFormat);
			logger.debug("getProductManufacturedDate year: " + compareYear);
			logger.debug("getProductManufacturedDate dayOfYear: " + dayOfYear);
			
			// The calendar keeps the current time of day; only the year and day of year are
			// changed.
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);

			//Loop to determine proper year
			if (!Integer.toString(year).endsWith(Integer.toString(compareYear))) {
				
				boolean foundMatch = false;
				// Each pass moves back one year and compares the year's decimal text with
				// compareYear's, which lost any leading zeros in parseInt.
				while (!foundMatch) {
					year--;
					
					if (Integer.toString(year).endsWith(Integer.toString(compareYear)))
						foundMatch = true;
				}
			}
			calendar.set(Calendar.YEAR, year);
			// Calendar is lenient by default, so a day of year past the end of the chosen year
			// rolls into the following year instead of failing.
			calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
			params[0] = simpleDateFormat.format(calendar.getTime());
			logger.info("getProductManufacturedDate result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in getProductManufacturedDate:", e);
			throw e;
		}
	}
	
	/**
	 * Appends a check digit: digits are weighted 3 and 1 alternately starting from the rightmost,
	 * and the check digit brings the weighted sum to a multiple of ten. Example: "12345" read
	 * right to left is 5,4,3,2,1; (5+3+1)*3 + (4+2) = 33, 33 % 10 = 3, so the check digit is 7 and
	 * the result "123457". Any non-digit character throws NumberFormatException.
	 */
	public static void addMod10CheckDigit(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered addMod10CheckDigit");
	
		try {
	
			String inputValue = (params[1] != null) ? params[1].toString().trim() : null;
	
			logger.debug("addMod10CheckDigit inputValue: " + inputValue);

			if (inputValue == null)
				throw new Exception("addMod10CheckDigit: invalid input value passed to function: " + inputValue);
		
			if (inputValue.length() < 1)
				throw new Exception("addMod10CheckDigit: invalid input value passed to function: " + inputValue);

			int[] modArray = new int[inputValue.length()];
			// Splitting on the pattern "|", whose two alternatives are empty, breaks the string
			// between every character; indexing from the end of that array fills modArray with the
			// digits from right to left.
			String[] inputArray = inputValue.split("|");
			
			for (int x=0;x<inputValue.length();x++)
				modArray[x] = Integer.parseInt(inputArray[inputArray.length - 1 - x]);

			int oddTotal = 0;
			int evenTotal = 0;
			int sum = 0;

			for (int y = 0; y < modArray.length; y++) {
	
				if ((y+1) % 2 == 0)
					evenTotal += modArray[y];
				else
					oddTotal += modArray[y];
					
			}			
			sum = oddTotal * 3;
			sum += evenTotal;
			
			int checkDigit = 0;
			int i = sum % 10;
			// A sum already divisible by ten gives a check digit of 0 rather than 10.
			if (i != 0)
				checkDigit = 10 - i;

			params[0] = new String(inputValue + checkDigit);
			logger.info("addMod10CheckDigit result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in addMod10CheckDigit:", e);
			throw e;
		}

	}
	/**
	 * Puts a new RichPitbulCollection in params[0]; addToRichPitbulCollection and
	 * getRichNormalizedItems expect that object back as params[1].
	 */
	public static void createRichPitbulCollection(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered createRichPitbulCollection");
	
		try {
	
			params[0] = new RichPitbulCollection();
			logger.info("createRichPibbulCollection result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in createRichPibbulCollection:", e);
			throw e;
		}
	}

	public static void addToRichPitbulCollection(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered addToRichPitbulCollection");
	
		try {

			logger.debug(params[1].getClass().getName());
			Object object = params[1];
			
			// addValue is looked up by name with (String, String, String, int), so any params[1]
			// object with a public method of that exact signature works; otherwise
			// NoSuchMethodException is thrown before any value is read, and a null params[1] fails
			// one line earlier.
			Method m = object.getClass().getMethod("addValue", new Class[] { String.class, String.class, String.class, int.class });
		
			logger.debug("addToRichPitbulCollection productCode: " + params[2]);
			logger.debug("addToRichPitbulCollection productDate: " + params[3]);
			logger.debug("addToRichPitbulCollection status: " + params[4]);
			logger.debug("addToRichPitbulCollection quantity: " + params[5]);
	
			String productCode = params[2] != null ? params[2].toString().trim() : null;
			String productDate = params[3] != null ? params[3].toString().trim() : null;
			String status = params[4] != null ? params[4].toString().trim() : null;
			// The quantity is parsed as a double and cast, so "3.9" becomes 3 and "-1.5" becomes
			// -1.
			int quantity = params[5] != null ? (int) Double.parseDouble(params[5].toString().trim()) : 0;
	
			
			if (productCode == null || productDate == null || status == null)
				throw new Exception("Invalid values passed to addToRichPitbulCollection.");
			
			// Exceptions thrown inside addValue arrive wrapped in InvocationTargetException.
			m.invoke(object, productCode, productDate, status, quantity);
			
			params[0] = true;
			logger.info("addToRichPitbulCollection result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in addToRichPitbulCollection:", e);
			throw e;
		}
	}
	
	/**
	 * Returns whatever getNormalizedData on the params[1] collection returns, unchanged.
	 */
	public static void getRichNormalizedItems(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered getRichNormalizedItems");
	
		try {

			logger.debug(params[1]);
			Object object = params[1];
			
			Method m = object.getClass().getMethod("getNormalizedData");
		
			params[0] = m.invoke(object);
			logger.info("getRichNormalizedItems result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in getRichNormalizedItems:", e);
			throw e;
		}
	}
	
	/**
	 * Finds the commodity code for a temperature. The matching rows, for partner FENVATRA and
	 * qualifier COMMODITY_TEMP_RANGE, hold "min:max" in FENVATRA_VALUE and the code in OTHER_VALUE.
	 */
	public static void lookupCommodityValue(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered lookupCommodityValue");
		Connection conn = null;
		String result = "";
		PreparedStatement queryTempRangePstmt = null;
		
		try {

			String tempString = (String) params[1];
			String properties = (String) params[2];
			
			logger.debug("tempString: " + tempString);
			logger.debug("properties: " + properties);

			double temperature = 0.00;
			boolean validTemp = false;
			
			try {
				// new Double(String) accepts surrounding whitespace and forms like "1e2"; a null
				// or unparsable temperature leaves validTemp false, so no connection is made and
				// the result is "".
				temperature = new Double(tempString);
				validTemp = true;
			} catch (Exception ex) {}
			
			if (validTemp) {
				DBConnection dbCon = new DBConnection();
				dbCon.load(properties);
				conn = dbCon.connect();
				queryTempRangePstmt = conn.prepareStatement("SELECT ETCR.* FROM EI_TRADE_MASTER ETM " +
						"INNER JOIN EI_TRADE_CROSS_REF ETCR ON ETM.PARTKEY = ETCR.PARTKEY WHERE " +
						"ETM.PARTNER = ? AND ETCR.QUALIFIER = ? ORDER BY ETCR_REC_ID");
				queryTempRangePstmt.setString(1, "FENVATRA");
				queryTempRangePstmt.setString(2, "COMMODITY_TEMP_RANGE");
				ResultSet rs = queryTempRangePstmt.executeQuery();
				
				boolean matchFound = false;
				String tempRange = null;
				// Rows come in ETCR_REC_ID order and the first range containing the temperature
				// wins, both bounds inclusive. Example: rows "-10:32" then "33:40": 35 gives the
				// second row's code, 32 the first, and 32.5 matches neither and returns "".
				while (rs.next() && !matchFound) {
					double min = 0.00;
					double max = 0.00;
					
					tempRange = rs.getString("FENVATRA_VALUE");
					logger.debug("commodity cross ref candidate:" + tempRange);
					
					// A row that does not split into exactly two numbers aborts the whole lookup
					// with an exception, even when a later row would have matched.
					String[] range = tempRange.split("\\:");
					if (range.length != 2)
						throw new Exception("Invalid temperature range:" + tempRange);
					
					try {
						min = Double.parseDouble(range[0]);
						max = Double.parseDouble(range[1]);
					} catch (Exception ex) {
						throw new Exception("Invalid temperature range:" + tempRange);
					}
					
					if (temperature <= max && temperature >= min) {
						// OTHER_VALUE is trimmed, so a NULL there throws NullPointerException.
						result = rs.getString("OTHER_VALUE").trim();
						matchFound = true;
					}
				}

				rs.close();
				
				if (!matchFound)
					logger.warn("No commodity range match for" 
						+ " [FENVATRA,COMMODITY_TEMP_RANGE," + tempString + "]");
			}

			params[0] = result;
			logger.info("result: " + result);
		} catch (Exception ex) {
			logger.error("Error",ex);
			throw ex;
		} finally {

			if (queryTempRangePstmt != null) {
				try {
					queryTempRangePstmt.close();
				} catch (Exception ex) {
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
		}
	}
		
	/**
	 * Replaces every character below 32, the control characters such as tab and line feed, with a
	 * space and copies the rest. Example: "A\tB\n" becomes "A B ".
	 */
	public static void cleanseData(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {

		logger.info("Entered cleanseData");

		try {

			String value = params[1] != null ? params[1].toString(): null;
					
			logger.debug("input: " + value);

			String retVal = "";
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			
			if (value != null) {
				for (int x = 0; x < value.length(); x++) {
					// Each char is written as one byte, since write keeps only its low eight bits,
					// and toString decodes with the platform default charset; input is copied
					// exactly only when its characters fit that single-byte mapping.
					int i =value.charAt(x);
					if (i < 32)
						outputStream.write(32);
					else
						outputStream.write(i);
				}

				retVal = outputStream.toString();
				outputStream.close();
			}
	
			params[0] = retVal;
			logger.info("result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in cleanseData:", e);
			throw e;
		}
	}
	
	/**
	 * Returns a Vector of TSC_NWT strings from TCM231 for one location, pick job and item, ordered
	 * by SCANSEQ, or an empty Vector when nothing matches; getSubElements can slice that Vector.
	 */
	public static void getPickJobCaseWeights(Object[] params,
			StateTableInstructionState stis, MethodMessages mm)
			throws Exception {

		logger.info("Entered getPickJobCaseWeights");
		
		String properties = (params[1] != null) ? params[1].toString() : null;
		String location = (params[2] != null) ? params[2].toString() : null;
		// The pick job is parsed before the null checks, so a non-numeric value throws
		// NumberFormatException without the error log below.
		Integer pickJob = (params[3] != null) ? Integer.valueOf(Integer.parseInt(params[3].toString())) : null;
		String item = (params[4] != null) ? params[4].toString() : null;
		
		logger.debug("properties: " + properties);
		logger.debug("location: " + location);
		logger.debug("pickJob: " + pickJob);
		logger.debug("item: " + item);
		
		if (properties == null) {
			Exception exception = new Exception("Properties value can not be null.");
			logger.error("Error in getPickJobCaseWeights", exception);
			throw exception;
		}
		
		if (location == null) {
			Exception exception = new Exception("Location value can not be null.");
			logger.error("Error in getPickJobCaseWeights", exception);
			throw exception;
		}
		
		if (pickJob == null) {
			Exception exception = new Exception("PickJob value can not be null.");
			logger.error("Error in getPickJobCaseWeights", exception);
			throw exception;
		}
		
		if (item == null) {
			Exception exception = new Exception("Item value can not be null.");
			logger.error("Error in getPickJobCaseWeights", exception);
			throw exception;
		}
		
		Connection con = null;
		try {
		
			DBConnection dbConnection = new DBConnection();
			// The prefix is the location plus a period, set before load is called; location WH1
			// gives prefix "WH1.".
			dbConnection.setPropertyPrefix(location + ".");
			dbConnection.load(properties);
			con = dbConnection.connect();

			String query = 
				"SELECT TSC_NWT FROM TCM231 WHERE LOC = ? AND PCKJOB = ? and ITEM = ? " +
				"ORDER BY SCANSEQ ASC";
		
			PreparedStatement statement = con.prepareStatement(query);
		
			statement.setString(1, location);
			statement.setInt(2, pickJob);
			statement.setString(3, item);
		
			Vector<String> weights = new Vector<String>();
		
			ResultSet rs = statement.executeQuery();
		
			while (rs.next())
				weights.add(rs.getString(1));

			params[0] = weights;
			
			rs.close();
			statement.close();
			con.close();
			
			logger.info("getPickJobCaseWeights result: " + params[0].toString());
		} catch (Exception e) {
			logger.error("Error in getPickJobCaseWeights:", e);
			// On failure the connection is passed to ProcessingMethods.closeObject before the
			// exception is rethrown.
			ProcessingMethods.closeObject(con);
			throw e;
		}
	}
	
	/**
	 * Copies elements startElement to endElement, both 1-based and inclusive, from the Vector in
	 * params[1] into a new Vector, skipping indexes past the end. Example: five elements with 2
	 * and 10 return elements 2 to 5; with 4 and 3 the loop never runs and the result is empty.
	 */
	public static void getSubElements(Object[] params,
			StateTableInstructionState stis, MethodMessages mm)
			throws Exception {

		logger.info("Entered getSubElements");
		
		Object elements = (params[1] != null) ? params[1] : null;
		Integer startElement = (params[2] != null) ? Integer.valueOf(Integer.parseInt(params[2].toString())) : null;
		Integer endElement = (params[3] != null) ? Integer.valueOf(Integer.parseInt(params[3].toString())) : null;
		
		
		logger.debug("elements: " + elements);
		logger.debug("startElement: " + startElement);
		logger.debug("endElement: " + endElement);
		
		if (elements == null) {
			Exception exception = new Exception("Elements value can not be null.");
			logger.error("Error in getSubElements", exception);
			throw exception;
		}
		
		if (startElement == null) {
			Exception exception = new Exception("Start value can not be null.");
			logger.error("Error in getSubElements", exception);
			throw exception;
		}
		
		if (endElement == null) {
			Exception exception = new Exception("End value can not be null.");
			logger.error("Error in getSubElements", exception);
			throw exception;
		}
		
		try {
			
			// params[1] must be a Vector, such as the one getPickJobCaseWeights returns, or a
			// ClassCastException is thrown; a start below 1 reads a negative index and throws.
			Vector<String> vecElements = (Vector<String>) elements;
			Vector<String> vecReturn = new Vector<String>();
				
			for (int x = startElement.intValue() - 1; x < endElement.intValue(); x++) {
				if (x < vecElements.size()) {
					vecReturn.add(vecElements.get(x));
					logger.debug("Adding " + x + " to return.");
				}
			}
		
			params[0] = vecReturn;
			
		} catch (Exception e) {
			logger.error("Error in getSubElements", e);
			throw e;
		}
	}
	
	/**
	 * Puts a new WellshireItemCollection in params[0]; the Wellshire actions below receive it back
	 * as params[1].
	 */
	public static void createWellshireItemCollection(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered createWellshireItemCollection");
	
		try {
	
			params[0] = new WellshireItemCollection();
			logger.info("createWellshireItemCollection result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in createWellshireItemCollection:", e);
			throw e;
		}
	}
	
	public static void addItemToWellshireCollection(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered addItemToWellshireCollection");
	
		try {

			logger.debug(params[1].getClass().getName());
			Object object = params[1];
			
			// The ten-argument addItem is found by its exact boxed types, so the values below are
			// built as Integer and Double to match, and pickJobQty is converted to an Integer at
			// the call.
			Method m = object.getClass().getMethod("addItem", new Class[] { String.class,
																			Integer.class,
																			Double.class,
																			Double.class,
																			Double.class,
																			String.class,
																			String.class,
																			String.class,
																			Integer.class,
																			Integer.class });
			
			logger.debug("addItemToWellshireCollection itemNumber: " + params[2]);
			logger.debug("addItemToWellshireCollection lineNumber: " + params[3]);
			logger.debug("addItemToWellshireCollection orderQuantity: " + params[4]);
			logger.debug("addItemToWellshireCollection shipQuantity: " + params[5]);
			logger.debug("addItemToWellshireCollection differenceQuantity: " + params[6]);
			logger.debug("addItemToWellshireCollection weightType: " + params[7]);
			logger.debug("addItemToWellshireCollection orderUOM: " + params[8]);
			logger.debug("addItemToWellshireCollection manufacturedDate: " + params[9]);
			logger.debug("addItemToWellshireCollection pickJob: " + params[10]);
			logger.debug("addItemToWellshireCollection pickJobQuantity: " + params[11]);
	
			String itemNumber = params[2] != null ? params[2].toString().trim() : null;
			// Integer.valueOf(...).intValue() is boxed back to Integer; a null numeric field
			// becomes 0 or 0.0, a non-numeric one throws NumberFormatException, and only
			// itemNumber can stay null.
			Integer lineNumber = params[3] != null ? Integer.valueOf(params[3].toString().trim()).intValue() : 0;
			Double orderQuantity = params[4] != null ? Double.valueOf(params[4].toString().trim()).doubleValue() : 0.0;
			Double shipQuantity = params[5] != null ? Double.valueOf(params[5].toString().trim()).doubleValue() : 0.0;
			Double differenceQuantity = params[6] != null ? Double.valueOf(params[6].toString().trim()).doubleValue() : 0.0;
			String weightType = params[7] != null ? params[7].toString().trim() : "";
			String orderUOM = params[8] != null ? params[8].toString().trim() : "";
			String manufDate = params[9] != null ? params[9].toString().trim() : "";
			Integer pickJob = params[10] != null ? Integer.valueOf(params[10].toString().trim()).intValue() : 0;
			// The pick job quantity is parsed as a double and truncated to an int at the call, so
			// "2.7" is passed as 2.
			Double pickJobQty = params[11] != null ? Double.valueOf(params[11].toString().trim()).doubleValue() : 0.0;
			
			m.invoke(object, itemNumber,
					lineNumber,
					orderQuantity,
					shipQuantity,
					differenceQuantity,
					weightType,
					orderUOM,
					manufDate,
					pickJob,
					pickJobQty.intValue());
			
			params[0] = true;
			logger.info("addItemToWellshireCollection result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in addItemToWellshireCollection:", e);
			throw e;
		}
	}
	
	/**
	 * Calls getItemKeys on params[1] by name, so it works on any object with a public no-argument
	 * getItemKeys, an ItemCollection included.
	 */
	public static void getWellshireItemKeys(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered getWellshireItemKeys");
	
		try {

			logger.debug(params[1]);
			Object object = params[1];
			
			Method m = object.getClass().getMethod("getItemKeys");
		
			params[0] = m.invoke(object);
			logger.info("getWellshireItemKeys result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in getWellshireItemKeys:", e);
			throw e;
		}
	}
	
	public static void getWellshireItemInfo(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered getWellshireItemInfo");
	
		try {

			logger.debug("WellshireItemCollection: " + params[1]);
			logger.debug("itemKey: " + params[2]);
			Object object = params[1];
			// The key is trimmed and a null key becomes "" before getItemInfo(String) is called.
			String key = (params[2] != null) ? params[2].toString().trim() : "";
			
			Method m = object.getClass().getMethod("getItemInfo", new Class[] {String.class });
		
			params[0] = m.invoke(object, new Object[] {key });
			logger.info("getWellshireItemInfo result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in getWellshireItemInfo:", e);
			throw e;
		}
	}
	
	public static void getWellshireItemWeights(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered getWellshireItemWeights");
	
		try {

			logger.debug("WellshireItemCollection: " + params[1]);
			logger.debug("itemKey: " + params[2]);
			Object object = params[1];
			String key = (params[2] != null) ? params[2].toString().trim() : "";
			String properties = (params[3] != null) ? params[3].toString().trim() : "";
			String location = (params[4] != null) ? params[4].toString().trim() : "";
			
			// Passes the trimmed key, properties path and location to getItemWeights(String,
			// String, String), each null becoming "", and returns its result.
			Method m = object.getClass().getMethod("getItemWeights", new Class[] {String.class, String.class, String.class });
		
			params[0] = m.invoke(object, new Object[] {key, properties, location });
			logger.info("getWellshireItemWeights result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in getWellshireItemWeights:", e);
			throw e;
		}
	}
	
	/**
	 * Returns the result of getNextKey() on the collection in params[1].
	 */
	public static void getNextWellshireItemKey(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered getNextWellshireItemKey");
	
		try {

			logger.debug(params[1]);
			Object object = params[1];
			
			Method m = object.getClass().getMethod("getNextKey");
		
			params[0] = m.invoke(object);
			logger.info("getNextWellshireItemKey result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in getNextWellshireItemKey:", e);
			throw e;
		}
	}
	
	/**
	 * Puts a new ItemCollection in params[0] for the item actions that follow.
	 */
	public static void createItemCollection(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered createItemCollection");
	
		try {
	
			params[0] = new ItemCollection();
			logger.info("createItemCollection result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in createItemCollection:", e);
			throw e;
		}
	}
	
	public static void addItemToCollection(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered addItemToCollection");
	
		try {

			logger.debug(params[1].getClass().getName());
			Object object = params[1];
			
			// Eleven-parameter addItem: key, itemNumber and upc stay null when absent, numeric
			// fields default to 0, and the other strings default to "".
			Method m = object.getClass().getMethod("addItem", new Class[] { String.class,
					String.class,
					String.class,
					Integer.class,
					Double.class,
					Double.class,
					Double.class, 
					String.class,
					String.class,
					String.class,
					String.class });
			
			logger.debug("addItemToCollection key: " + params[2]);
			logger.debug("addItemToCollection itemNumber: " + params[3]);
			logger.debug("addItemToCollection upc: " + params[4]);
			logger.debug("addItemToCollection lineNumber: " + params[5]);
			logger.debug("addItemToCollection orderQuantity: " + params[6]);
			logger.debug("addItemToCollection shipQuantity: " + params[7]);
			logger.debug("addItemToCollection differenceQuantity: " + params[8]);
			logger.debug("addItemToCollection orderUOM: " + params[9]);
			logger.debug("addItemToCollection lot: " + params[10]);
			logger.debug("addItemToCollection fieldOne: " + params[11]);
			logger.debug("addItemToCollection fieldTwo: " + params[12]);
			
			String key = params[2] != null ? params[2].toString().trim() : null;
			String itemNumber = params[3] != null ? params[3].toString().trim() : null;
			String upc = params[4] != null ? params[4].toString().trim() : null;
			Integer lineNumber = params[5] != null ? Integer.valueOf(params[5].toString().trim()).intValue() : 0;
			Double orderQuantity = params[6] != null ? Double.valueOf(params[6].toString().trim()).doubleValue() : 0.0;
			Double shipQuantity = params[7] != null ? Double.valueOf(params[7].toString().trim()).doubleValue() : 0.0;
			Double differenceQuantity = params[8] != null ? Double.valueOf(params[8].toString().trim()).doubleValue() : 0.0;
			String orderUOM = params[9] != null ? params[9].toString().trim() : "";
			String lot = params[10] != null ? params[10].toString().trim() : "";
			String fieldOne = params[11] != null ? params[11].toString().trim() : "";
			String fieldTwo = params[12] != null ? params[12].toString().trim() : "";
			
			m.invoke(object, key,
					itemNumber,
					upc,
					lineNumber,
					orderQuantity,
					shipQuantity,
					differenceQuantity,
					orderUOM,
					lot,
					fieldOne,
					fieldTwo);
			
			params[0] = true;
			logger.info("addItemToCollection result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in addItemToCollection:", e);
			throw e;
		}
	}
	public static void addItemToCollectionWithFieldAppend(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered addItemToCollectionWithFieldAppend");
	
		try {

			logger.debug(params[1].getClass().getName());
			Object object = params[1];
			
			// This fourteen-parameter addItem adds a Boolean flag after each of fieldOne and
			// fieldTwo and an append string at the end; each flag is true only for the text "true"
			// in any letter case.
			Method m = object.getClass().getMethod("addItem", new Class[] { String.class,
					String.class,
					String.class,
					Integer.class,
					Double.class,
					Double.class,
					Double.class, 
					String.class,
					String.class,
					String.class,
					Boolean.class,
					String.class,
					Boolean.class,
					String.class });
			
			logger.debug("addItemToCollectionWithFieldAppend key: " + params[2]);
			logger.debug("addItemToCollectionWithFieldAppend itemNumber: " + params[3]);
			logger.debug("addItemToCollectionWithFieldAppend upc: " + params[4]);
			logger.debug("addItemToCollectionWithFieldAppend lineNumber: " + params[5]);
			logger.debug("addItemToCollectionWithFieldAppend orderQuantity: " + params[6]);
			logger.debug("addItemToCollectionWithFieldAppend shipQuantity: " + params[7]);
			logger.debug("addItemToCollectionWithFieldAppend differenceQuantity: " + params[8]);
			logger.debug("addItemToCollectionWithFieldAppend orderUOM: " + params[9]);
			logger.debug("addItemToCollectionWithFieldAppend lot: " + params[10]);
			logger.debug("addItemToCollectionWithFieldAppend fieldOne: " + params[11]);
			logger.debug("addItemToCollectionWithFieldAppend appendFieldOne: " + params[12]);
			logger.debug("addItemToCollectionWithFieldAppend fieldTwo: " + params[13]);
			logger.debug("addItemToCollectionWithFieldAppend appendFieldTwo: " + params[14]);
			logger.debug("addItemToCollectionWithFieldAppend appendChar: " + params[15]);
			
			String key = params[2] != null ? params[2].toString().trim() : null;
			String itemNumber = params[3] != null ? params[3].toString().trim() : null;
			String upc = params[4] != null ? params[4].toString().trim() : null;
			Integer lineNumber = params[5] != null ? Integer.valueOf(params[5].toString().trim()).intValue() : 0;
			Double orderQuantity = params[6] != null ? Double.valueOf(params[6].toString().trim()).doubleValue() : 0.0;
			Double shipQuantity = params[7] != null ? Double.valueOf(params[7].toString().trim()).doubleValue() : 0.0;
			Double differenceQuantity = params[8] != null ? Double.valueOf(params[8].toString().trim()).doubleValue() : 0.0;
			String orderUOM = params[9] != null ? params[9].toString().trim() : "";
			String lot = params[10] != null ? params[10].toString().trim() : "";
			String fieldOne = params[11] != null ? params[11].toString().trim() : "";
			Boolean appendFieldOne = params[12] != null ? Boolean.valueOf(params[12].toString().trim()).booleanValue() : false;
			String fieldTwo = params[13] != null ? params[13].toString().trim() : "";
			Boolean appendFieldTwo = params[14] != null ? Boolean.valueOf(params[14].toString().trim()).booleanValue() : false;
			// appendChar is not trimmed, so a space can be passed as its value.
			String appendChar = params[15] != null ? params[15].toString() : "";
			
			m.invoke(object, key,
					itemNumber,
					upc,
					lineNumber,
					orderQuantity,
					shipQuantity,
					differenceQuantity,
					orderUOM,
					lot,
					fieldOne,
					appendFieldOne,
					fieldTwo,
					appendFieldTwo,
					appendChar);
			
			params[0] = true;
			logger.info("addItemToCollectionWithFieldAppend result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in addItemToCollectionWithFieldAppend:", e);
			throw e;
		}
	}
	/**
	 * Same reflective call as getWellshireItemKeys; the two differ only in log text.
	 */
	public static void getItemKeys(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered getItemKeys");
	
		try {

			logger.debug(params[1]);
			Object object = params[1];
			
			Method m = object.getClass().getMethod("getItemKeys");
		
			params[0] = m.invoke(object);
			logger.info("getItemKeys result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in getItemKeys:", e);
			throw e;
		}
	}
	
	/**
	 * Calls getSortedItemKeys() on params[1]; any ordering comes from that method.
	 */
	public static void getSortedItemKeys(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered getSortedItemKeys");
	
		try {

			logger.debug(params[1]);
			Object object = params[1];
			
			Method m = object.getClass().getMethod("getSortedItemKeys");
		
			params[0] = m.invoke(object);
			logger.info("getSortedItemKeys result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in getSortedItemKeys:", e);
			throw e;
		}
	}
	
	/**
	 * Same as getWellshireItemInfo apart from log text: the trimmed key, or "" for null, goes to
	 * getItemInfo(String).
	 */
	public static void getItemInfo(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered geItemInfo");
	
		try {

			logger.debug("ItemCollection: " + params[1]);
			logger.debug("itemKey: " + params[2]);
			Object object = params[1];
			String key = (params[2] != null) ? params[2].toString().trim() : "";
			
			Method m = object.getClass().getMethod("getItemInfo", new Class[] {String.class });
		
			params[0] = m.invoke(object, new Object[] {key });
			logger.info("getItemInfo result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in getItemInfo:", e);
			throw e;
		}
	}
	//This method is used to verify that the orders customer purchase promotion ID has
	//not already been claims during a previous order.
	public static void sendPromoID(Object[] params,
			StateTableInstructionState stis, MethodMessages mm)
			throws Exception {

		logger.info("Entered sendPromoID");
		
		String properties = (params[1] != null) ? params[1].toString() : null;
		String batchID = (params[2] != null) ? params[2].toString() : null;
		String partner = (params[3] != null) ? params[3].toString() : null;
		String promoID = (params[4] != null) ? params[4].toString() : null;
		String beginDate = (params[5] != null) ? params[5].toString() : null;
		
		logger.debug("properties: " + properties);
		logger.debug("batchID: " + batchID);
		logger.debug("partner: " + partner);
		logger.debug("promoID: " + promoID);
		logger.debug("beginDate: " + beginDate);
		
		if (properties == null) {
			Exception exception = new Exception("Properties value can not be null.");
			logger.error("Error in sendPromoID", exception);
			throw exception;
		}
		
		if (partner == null) {
			Exception exception = new Exception("Partner value can not be null.");
			logger.error("Error in sendPromoID", exception);
			throw exception;
		}
		
		if (promoID == null) {
			Exception exception = new Exception("PromoID value can not be null.");
			logger.error("Error in sendPromoID", exception);
			throw exception;
		}
		
		if (batchID == null) {
			Exception exception = new Exception("BatchID value can not be null.");
			logger.error("Error in sendPromoID", exception);
			throw exception;
		}
		
		if (beginDate == null) {
			Exception exception = new Exception("BeginDate value can not be null.");
			logger.error("Error in sendPromoID", exception);
			throw exception;
		}
		//Set the return value to false to start with
		params[0] = false;
		
		//Compare the begin date to the current date
		java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyyMMdd");
		java.util.Calendar cal = java.util.Calendar.getInstance();
		String stringCurrent = dateFormat.format(cal.getTime());
		// Formatting today and parsing it back drops the time of day, so a beginDate equal to
		// today compares as 0.
		java.util.Date currentDate = dateFormat.parse(stringCurrent); 
		// beginDate must be yyyyMMdd text; text that does not parse throws ParseException, and
		// because this SimpleDateFormat is lenient a month of 13 rolls into the next year.
		java.util.Date begin = dateFormat.parse(beginDate);
		//Logic is performed if the current date is before or equal to the begin date
		if (currentDate.compareTo(begin) <= 0)
		{
			// When today is after beginDate nothing is queried and params[0] stays false.
			Connection con = null;
			try {
			
				DBConnection dbConnection = new DBConnection();
				dbConnection.load(properties);
				con = dbConnection.connect();
	
				// The query looks for the promotion ID in SAC.USER1 on any item of any other batch
				// for the same partner; any such row makes the result false, and none makes it
				// true.
				String query = 
					"SELECT SAC.USER1 FROM \"TBH_TransactionBatch\" TBH " +
							"inner join \"ORH_OrderHeader\" ORH on \"BatchID\" = ORH.\"TBH_BatchID\" " +
							"inner join \"ITM_ItemDetails\" ITM on ORH.\"TBH_BatchID\" = ITM.\"TBH_BatchID\" and ORH.\"ORH_SurrogateNumber\" = ITM.\"ORH_SurrogateNumber\" " +
							"inner join \"SAC_ServiceAllowanceCharges\" SAC on ITM.\"TBH_BatchID\" = SAC.\"TBH_BatchID\" and " +
							"ITM.\"ORH_SurrogateNumber\" = SAC.\"ORH_SurrogateNumber\" and ITM.\"ITM_SurrogateNumber\" = SAC.\"ITM_SurrogateNumber\" " + 
							"where ORH.\"Partner\" = ? and SAC.\"USER1\" = ? and TBH.\"BatchID\" <> ?";
				PreparedStatement statement = con.prepareStatement(query);
				statement.setString(1, partner);
				statement.setString(2, promoID);
				statement.setString(3, batchID);
			
				ResultSet rs = statement.executeQuery();
			
				if (rs.next())
				{
					params[0] = false;
				}
				else
				{
					params[0] = true;
				}
				
				rs.close();
				statement.close();
				con.close();
			} catch (Exception e) {
				logger.error("Error in sendPromoID:", e);
				ProcessingMethods.closeObject(con);
				throw e;
			}
			// The result is logged only when the query ran.
			logger.info("sendPromoID result: " + params[0].toString());
		}
	}
	
	/**
	 * Returns LAWITEM from IVPLOC for the location, storage account, item and UOM as a String;
	 * every input must be non-null, and the location also forms the property prefix, as in
	 * getPickJobCaseWeights.
	 */
	public static void getLawsonItemNumber(Object[] params,
			StateTableInstructionState stis, MethodMessages mm)	throws Exception {

		logger.info("Entered getLawsonItemNumber");
		
		String properties = (params[1] != null) ? params[1].toString() : null;
		String location = (params[2] != null) ? params[2].toString() : null;
		String storageAccount = (params[3] != null) ? params[3].toString() : null;
		String item = (params[4] != null) ? params[4].toString() : null;
		String uom = (params[5] != null) ? params[5].toString() : null;
		
		logger.debug("properties: " + properties);
		logger.debug("location: " + location);
		logger.debug("storageAccount: " + storageAccount);
		logger.debug("item: " + item);
		logger.debug("uom: " + uom);
		
		if (properties == null) {
			Exception exception = new Exception("Properties value can not be null.");
			logger.error("Error in getLawsonItemNumber", exception);
			throw exception;
		}
		
		if (location == null) {
			Exception exception = new Exception("Location value can not be null.");
			logger.error("Error in getLawsonItemNumber", exception);
			throw exception;
		}
		
		if (storageAccount == null) {
			Exception exception = new Exception("StorageAccount value can not be null.");
			logger.error("Error in getLawsonItemNumber", exception);
			throw exception;
		}
		
		if (item == null) {
			Exception exception = new Exception("Item value can not be null.");
			logger.error("Error in getLawsonItemNumber", exception);
			throw exception;
		}
		
		if (uom == null) {
			Exception exception = new Exception("UOM value can not be null.");
			logger.error("Error in getLawsonItemNumber", exception);
			throw exception;
		}
		
		Connection con = null;
		try {
		
			DBConnection dbConnection = new DBConnection();
			dbConnection.setPropertyPrefix(location + ".");
			dbConnection.load(properties);
			con = dbConnection.connect();

			String query = 
				"select LAWITEM from IVPLOC where LOC = ? and STORACCT = ? and ITEM = ? and UOMT = ?";
		
			PreparedStatement statement = con.prepareStatement(query);
		
			statement.setString(1, location);
			statement.setString(2, storageAccount);
			statement.setString(3, item);
			statement.setString(4, uom);
		
			ResultSet rs = statement.executeQuery();
		
			Integer itemNumber = 0;
			
			// No row leaves 0, and getInt returns 0 for SQL NULL, so "0" stands for either case;
			// only the first row is read.
			if (rs.next())
				itemNumber = rs.getInt(1);
			
			params[0] = itemNumber.toString();
			
			rs.close();
			statement.close();
			con.close();
			
			logger.info("getLawsonItemNumber result: " + params[0].toString());
		} catch (Exception e) {
			logger.error("Error in getLawsonItemNumber:", e);
			ProcessingMethods.closeObject(con);
			throw e;
		}
	}
	

	/**
	 * Deletes every occurrence of each bar-separated entry in params[2] from the trimmed
	 * params[1], one entry at a time in list order. Example: "A-B.C" with "-|." gives "ABC"; order
	 * matters, so "abc" with "b|ac" first becomes "ac" and then "".
	 */
	public static void removeElementsFromString(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered removeElementsFromString");
		
		try {
			logger.debug("Data: " + params[1]);
			logger.debug("ElementList: " +params[2]);
			
			String data = (params[1] != null) ? params[1].toString().trim() : "";
			String elementList = (params[2] != null) ? params[2].toString().trim() : "";
			
			List<String> elements = new ArrayList<String>();
			
			// The list is split on a literal bar, and each entry is then matched as plain text by
			// indexOf, not as a pattern.
			elements.addAll(Arrays.asList(elementList.split("\\|")));
			
			StringBuffer buffer = new StringBuffer(data);
			for (String value : elements) {	
				// an empty element would match forever at the same position
				if (value.length() == 0)
					continue;
				int pos = 0;
				while (pos != -1) {
					pos = buffer.indexOf(value, pos);
					// pos is not advanced after a deletion because the text that followed now
					// starts at pos.
					if (pos != -1)
						buffer.replace(pos, pos + value.length(), "");
				}
			}

			params[0] = buffer.toString();
			
			logger.info("removeElementsFromString result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in removeElementsFromString:", e);
			throw e;
		}
	}
	
	//works for numeric formats that do not contain digits in the delimeters
	public static void convertToDate(Object[] params, StateTableInstructionState stis, MethodMessages mm) throws Exception {
		logger.info("Entered convertToDate");
		try {
			logger.debug("Data: " + params[1]);
			logger.debug("OutputFormat: " + params[2]);
			
			String data = (params[1] != null) ?  params[1].toString().trim() : "";
			String outputFormat = (params[2] != null) ? params[2].toString().trim() : "";
			String delimiter = "";
			
			List<String> delimiters = new ArrayList<String>();
			// Splitting on each single digit leaves the text between digits, and the first run not
			// blank after trimming becomes the delimiter. Example: "1/2/3456" splits into "", "/",
			// "/", so the delimiter is "/". Because of the trim test, a separator made only of
			// spaces is never chosen.
			delimiters.addAll(Arrays.asList(data.split("\\d")));
			for (String s : delimiters) {
				if (s.trim().length() > 0) {
					delimiter = s;
					break;
				}
			}
			
			List<String> values = new ArrayList<String>();
			// The data is then split on that delimiter as a regular expression, and the field
			// widths drive the pattern built below.
			values.addAll(Arrays.asList(data.split(delimiter)));
				
				boolean monthSet = false;
				boolean daySet = false;
				boolean yearSet = false;
				
				StringBuilder builder = new StringBuilder();
				int fieldCount = values.size();
				int fieldCounter = 1;
				
				// The pattern copies each field's width. A 4-character field is the year; the other
				// fields fill month, then day, and the field after those is the year: "03/07"
				// becomes "MM/dd", "2025-03-07" "yyyy-MM-dd".
				for (String s : values) {
					if (!monthSet && s.length() != 4) {
						for (int x = 0; x < s.length(); x++) { 
							builder.append("M"); 
						} 
						if (((fieldCount - fieldCounter) > 0)) { 
							builder.append(delimiter); 
							fieldCounter++; 
						} 								
						monthSet = true;
					} else if (!daySet && s.length() != 4) {
						for (int x = 0; x < s.length(); x++) {
							builder.append("d");
						}
						if (((fieldCount - fieldCounter) > 0)) { 
							builder.append(delimiter); 
							fieldCounter++; 
						} 	
						daySet = true;
					} else if (!yearSet) {
						for (int x = 0; x < s.length(); x++) {
							builder.append("y");
						}
						if (((fieldCount - fieldCounter) > 0)) { 
							builder.append(delimiter); 
							fieldCounter++; 
						} 								
						yearSet = true;
					}
				}

				// The built pattern is parsed with SimpleDateFormat's default leniency, so
				// out-of-range fields roll over instead of failing; text that does not parse
				// throws ParseException.
				SimpleDateFormat inDateFormat = new SimpleDateFormat(builder.toString());
				SimpleDateFormat outDateFormat = new SimpleDateFormat(outputFormat);

				Calendar calendar = new GregorianCalendar();
				calendar.setTime(inDateFormat.parse(data));
				
				// Without a year field the parsed date carries the formatter's default year, so
				// the current year is put in its place.
				if (!yearSet) {
					Calendar now = Calendar.getInstance();
					calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
				}

				params[0] = outDateFormat.format(calendar.getTime());
	
		
			logger.info("convertToDate result: " + params[0]);
		} catch (Exception e) {
			logger.error("Error in convertToDate:", e);
			throw e;
		}
	}
	
	/**
	 * Runs convertToDecimal on a sample, with log4j configured from logger.properties in the
	 * working directory. Traced: "1.0024" has a point, so len is 4; scale 4 keeps 1.0024 and scale
	 * 3 half up gives 1.002, so obj[0] prints "1.002" and obj[1] the unchanged input.
	 */
	public static void main(String[] args) {
		try{
			PropertyConfigurator.configure("logger.properties");
			
			Object[] obj = new Object[6];
		
			obj[1] = "1.0024";
			// Integer and Boolean values work here because convertToDecimal reads params[2] to
			// params[5] through toString.
			obj[2] = 3;
			obj[3] = 4;
			obj[4] = true;
			obj[5] = true;
			
			convertToDecimal(obj, null, null);
			System.out.println(obj[0]);
			System.out.println(obj[1]);
			
		}catch(Exception e) {
			e.printStackTrace();
			
		}
		
	}
}
