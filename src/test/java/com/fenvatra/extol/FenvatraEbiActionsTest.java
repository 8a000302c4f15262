/*
 * Exercises the static ruleset actions of FenvatraEbiActions by reflection and checks the value
 * each leaves in its result slot. One Derby instance per class is seeded once with partner,
 * cross-reference, address, batch, order, item and charge rows, which the lookup and promo tests
 * reach through db.propsFile; the text, number, date and collection tests need no database. call
 * is reused by the warehouse tests.
 */
package com.fenvatra.extol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.extol.engines.MethodMessages;
import com.extol.engines.StateTableInstructionState;

public class FenvatraEbiActionsTest {

	private static EiDerby db;

	@BeforeClass
	public static void start() throws Exception {
		db = new EiDerby();
		// Partner keys tie the rows together: ACME is 1, FENVATRA 2 and OTHER 3; batch B1 has
		// sequence indicator S1 and charge PROMO7, B2 has neither; the commodity ranges belong to
		// FENVATRA.
		db.update("INSERT INTO EI_TRADE_MASTER (PARTKEY, PARTNER) VALUES (1, 'ACME'), (2, 'FENVATRA'), (3, 'OTHER')",
				"INSERT INTO EI_TRADE_UOM_XREF (PARTKEY, FENVATRA_UOM, PARTNER_UOM) VALUES (1, 'CS', 'CA')",
				"INSERT INTO EI_TRADE_CROSS_REF (PARTKEY, QUALIFIER, FENVATRA_VALUE, OTHER_VALUE) VALUES (1, 'SHIPTO', '043', 'DC7'), (3, 'SHIPTO', '044', 'DC9'),"
						+ " (2, 'COMMODITY_TEMP_RANGE', '-20:0', 'FROZEN'), (2, 'COMMODITY_TEMP_RANGE', '32:40', 'CHILL')",
				"INSERT INTO ALT_ADDRESS (PARTKEY, ADDRESS_ID, NAME, ADDRESS1, ADDRESS2, CITY, STATE, ZIP_CODE, PHONE) VALUES (1, 'A1', 'Acme DC', '1 Main St', NULL, 'Dover', 'DE', '19901', '555')",
				"INSERT INTO \"TBH_TransactionBatch\" (\"BatchID\") VALUES ('B1'), ('B2')",
				"INSERT INTO \"ORH_OrderHeader\" (\"TBH_BatchID\", \"ORH_SurrogateNumber\", \"Partner\", SEQUENCE_INDICATOR) VALUES ('B1', 1, 'ACME', 'S1'), ('B2', 1, 'ACME', NULL)",
				"INSERT INTO \"ITM_ItemDetails\" (\"TBH_BatchID\", \"ORH_SurrogateNumber\", \"ITM_SurrogateNumber\") VALUES ('B1', 1, 1), ('B2', 1, 1)",
				"INSERT INTO \"SAC_ServiceAllowanceCharges\" (\"TBH_BatchID\", \"ORH_SurrogateNumber\", \"ITM_SurrogateNumber\", USER1) VALUES ('B1', 1, 1, 'PROMO7')");
	}

	@AfterClass
	public static void stop() throws Exception {
		db.stop();
	}

	/** Calls the action the way a ruleset does: inputs from params[1] on, result in params[0]. */
	static Object call(String action, Object... in) throws Exception {
		// Inputs go to index 1 onward and index 0 stays null for the result, so call("substring",
		// "ABCDEF", "2", "4") passes [null, ABCDEF, 2, 4].
		Object[] params = new Object[in.length + 1];
		System.arraycopy(in, 0, params, 1, in.length);
		try {
			FenvatraEbiActions.class.getMethod(action, Object[].class, StateTableInstructionState.class, MethodMessages.class)
					.invoke(null, params, new StateTableInstructionState(), new MethodMessages());
		} catch (InvocationTargetException e) {
			// Rethrows the action's own exception so tests can compare its message.
			throw (Exception) e.getCause();
		}
		return params[0];
	}

	@Test(timeout = 10000)
	public void textFormatting() throws Exception {
		// A leading space is dropped before padding to 5, on the left for true and on the right
		// for false.
		assertEquals("00042", call("padValues", " 42", "0", "true", "5"));
		assertEquals("42000", call("padValues", "42", "0", "false", "5"));
		assertEquals("X A Y", call("prefixSuffixValue", " A ", "true", " X", "true", "Y", "false"));
		assertEquals("BCD", call("substring", "ABCDEF", "2", "4"));
		assertEquals("EF", call("reverseSubstring", "ABCDEF", "2", "false"));
		assertEquals("B", call("substringWithDelimiter", "A:B:C", ":", "2"));
		assertEquals("aXXbXX", call("searchAndReplace", "aXbX", "X", "XX"));
		assertEquals("aXbX", call("searchAndReplace", "aXbX", "", "Y"));
		assertEquals("123456", call("removeElementsFromString", "12-34/56", "-|/"));
		assertEquals("a b  ", call("cleanseData", "a\tb\r\n"));
		assertEquals("dflt", call("moveWithDefault", "  ", "dflt", "true"));
		// The expected 7 matches weights 3 and 1 alternating from the rightmost digit:
		// 5·3+4+3·3+2+1·3 = 33, and 10 − 3 = 7.
		assertEquals("123457", call("addMod10CheckDigit", "12345"));
	}

	@Test
	public void numberFormatting() throws Exception {
		assertEquals("1.002", call("convertToDecimal", "1.0024", 3, 4, true, true));
		// Without a decimal point the last two digits become decimals, 12345 to 123.45; a trailing
		// minus moves to the front; blank input gives 0.
		assertEquals("123.45", call("convertToDecimal", "12345", 2, 2, false, false));
		assertEquals("-12.5", call("convertToDecimal", "12.5-", 2, 0, false, false));
		assertEquals("0", call("convertToDecimal", " ", 2, 0, false, true));
		assertEquals("0.50", call("convertNumberToString", ".5", false, true, false, 1, 2, 2, true));
		assertEquals("3.00", call("convertNumberToString", "3", false, true, false, 1, 2, 2, false));
		assertEquals("1250-", call("convertNumberToString", "-12.5", true, false, false, 1, 2, 2, false));
		// Rounded to two decimals, 12.345 to 12.35, with four integer digits and a leading plus.
		assertEquals("+0012.35", call("convertNumberToString", "12.345", false, true, true, 4, 2, 2, true));
	}

	@Test
	public void dates() throws Exception {
		assertEquals("12/31/2026", call("validDate", "20261231", "yyyyMMdd", "MM/dd/yyyy"));
		assertNull(call("validDate", "20261331", "yyyyMMdd", "MM/dd/yyyy"));
		assertNull(call("validDate", "00000000", "yyyyMMdd", "MM/dd/yyyy"));
		assertEquals("20250307", call("convertToDate", "03/07/2025", "yyyyMMdd"));
		assertEquals("20250307", call("convertToDate", "2025-03-07", "yyyyMMdd"));
		// Uses last year's final digit, so day of year 32 is expected as last year with month 02
		// and day 01.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		assertEquals(year + "0201", call("getProductManufacturedDate", String.valueOf(year % 10), "32", "yyyyMMdd"));
	}

	@Test
	public void partnerLookups() throws Exception {
		assertEquals("CA", call("lookupPartnerUomValue", "ACME", "CS", db.propsFile));
		// With no mapping, the trimmed input comes back.
		assertEquals("EA", call("lookupPartnerUomValue", "ACME", " EA ", db.propsFile));
		assertEquals("S1", call("lookupSequenceIndicatorValue", "B1", "1", db.propsFile));
		assertEquals("", call("lookupSequenceIndicatorValue", "B2", "1", db.propsFile));
		// With true, the other value DC7 maps to FENVATRA value 043; with false the direction
		// reverses, and a blank partner still finds 044 under partner 3. Without a match, the last
		// flag picks the input or an empty string.
		assertEquals("043", call("lookupCrossRef", "ACME", "SHIPTO", "DC7", db.propsFile, "true", "false"));
		assertEquals("DC9", call("lookupCrossRef", "", "SHIPTO", "044", db.propsFile, "false", "false"));
		assertEquals("DC8", call("lookupCrossRef", "ACME", "SHIPTO", "DC8", db.propsFile, "true", "true"));
		assertEquals("", call("lookupCrossRef", "ACME", "SHIPTO", "DC8", db.propsFile, "true", "false"));
		// The NULL ADDRESS2 becomes an empty field between the delimiters, and an unknown address
		// ID gives an empty string.
		assertEquals("Acme DC|1 Main St||Dover|DE|19901|555", call("lookupAlternateAddress", "ACME", "A1", "|", db.propsFile));
		assertEquals("", call("lookupAlternateAddress", "ACME", "A2", "|", db.propsFile));
		// 40 sits on the upper bound of 32:40, so that bound counts; 20 is in no range.
		assertEquals("CHILL", call("lookupCommodityValue", "40", db.propsFile));
		assertEquals("", call("lookupCommodityValue", "20", db.propsFile));
	}

	@Test
	public void sendPromoIDAllowsAPromoOnlyOnce() throws Exception {
		// Next year's first of January, built from the clock so it lies in the future.
		String later = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1) + "0101";
		// PROMO7 is on B1's charge: asked for B2 the answer is false, for B1 true; PROMO8 with a
		// past date is also false.
		assertEquals(false, call("sendPromoID", db.propsFile, "B2", "ACME", "PROMO7", later));
		assertEquals(true, call("sendPromoID", db.propsFile, "B1", "ACME", "PROMO7", later));
		assertEquals(false, call("sendPromoID", db.propsFile, "B2", "ACME", "PROMO8", "20000101"));
	}

	@Test
	public void itemCollectionMergesRepeatKeys() throws Exception {
		Object items = call("createItemCollection");
		call("addItemToCollection", items, "K2", "I2", "U2", "1", "5", "4", "1", "EA", "L1", "a", "b");
		call("addItemToCollectionWithFieldAppend", items, "K1", "I1", "U1", "2", "1", "1", "0", "CS", "L2", "x", "true", "y", "false", ",");
		call("addItemToCollectionWithFieldAppend", items, "K1", "I9", "U9", "3", "2.5", "2", "0", "CS", "L3", "z", "true", "w", "false", ",");
		// Keys come in insertion order, K2 first; the sorted call orders them.
		assertEquals("[K2, K1]", call("getItemKeys", items).toString());
		assertEquals("[K1, K2]", call("getSortedItemKeys", items).toString());
		// K1's two adds merge: the first add's item, UOM and count stay, 1+2.5 and 1+2 are summed,
		// x and z are joined by the comma because their flag is true, and y is kept over w because
		// its flag is false.
		assertEquals("I1:U1:2:3.5:3.0:0.0:CS:L2:x,z:y", call("getItemInfo", items, "K1"));
		assertEquals("", call("getItemInfo", items, "K3"));
	}

	@Test
	public void wellshireAndRichPitbulCollections() throws Exception {
		Object items = call("createWellshireItemCollection");
		call("addItemToWellshireCollection", items, "A1", "3", "12", "10", "2", "W", "EA", "D1", "77", "5");
		call("addItemToWellshireCollection", items, "A1", "3", "1", "1", "0", "W", "EA", "D1", "78", "1");
		assertEquals("[3:A1:D1]", call("getWellshireItemKeys", items).toString());
		// Both adds share key 3:A1:D1, built from the second, first and eighth arguments, so 12+1,
		// 10+1 and 2+0 are summed.
		assertEquals("A1:3:13.0:11.0:2.0:W:EA:D1", call("getWellshireItemInfo", items, "3:A1:D1"));
		assertEquals("3:A1:D1", call("getNextWellshireItemKey", items));
		// The key iterator is spent after its one key and then returns null.
		assertNull(call("getNextWellshireItemKey", items));

		Object rich = call("createRichPitbulCollection");
		call("addToRichPitbulCollection", rich, "P1", "D1", "S", "40.9");
		call("addToRichPitbulCollection", rich, "P1", "D1", "S", "2");
		// The 40.9+2 total of 42.9 appears as 0000042, whole part only.
		assertEquals(Arrays.asList("P1 D10000042S"), call("getRichNormalizedItems", rich));
		try {
			call("addToRichPitbulCollection", rich, "P1", null, "S", "1");
			fail();
		} catch (Exception e) {
			assertEquals("Invalid values passed to addToRichPitbulCollection.", e.getMessage());
		}
	}

	@Test
	public void mainPrintsItsSelfTestValue() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			FenvatraEbiActions.main(new String[0]);
		} finally {
			// Restored in finally so a failing main does not leave System.out captured for later
			// tests.
			System.setOut(out);
		}
		assertEquals("1.002" + System.lineSeparator() + "1.0024" + System.lineSeparator(), buf.toString());
	}
}
