/*
 * Tests updateTotals against a Derby database shared by the class: pallet quantities are summed
 * into lot quantities, and lots into the item's ship quantity, for one batch and order, and a
 * failed update is expected to leave no earlier change. Each test uses its own batch IDs, so rows
 * left by the other do not disturb it.
 */
package com.fenvatra.extol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcessingMethodsTest {

	private static EiDerby db;

	@BeforeClass
	public static void start() throws Exception {
		db = new EiDerby();
	}

	@AfterClass
	public static void stop() throws Exception {
		db.stop();
	}

	@Test
	public void updateTotalsSumsPalletQuantitiesOfOneBatch() throws Exception {
		// Batch 3440 lot 3 has pallets 2.5 and 1.5 and lot 4 has 1; batch 3441 is there to show
		// that other batches stay at 0.
		db.update("INSERT INTO \"PPK_PalletPack\" (\"TBH_BatchID\", \"ORH_SurrogateNumber\", \"ITM_SurrogateNumber\", \"LOT_SurrogateNumber\", \"Quantity\") VALUES ('3440', 1, 7, 3, 2.5), ('3440', 1, 7, 3, 1.5), ('3440', 1, 7, 4, 1), ('3441', 1, 7, 3, 9)",
				"INSERT INTO \"LOT_LotInformation\" (\"TBH_BatchID\", \"ORH_SurrogateNumber\", \"ITM_SurrogateNumber\", \"LOT_SurrogateNumber\", \"LotQuantity\") VALUES ('3440', 1, 7, 3, 0), ('3440', 1, 7, 4, 0), ('3441', 1, 7, 3, 0)",
				"INSERT INTO \"ITM_ItemDetails\" (\"TBH_BatchID\", \"ORH_SurrogateNumber\", \"ITM_SurrogateNumber\", \"ShipQuantity\") VALUES ('3440', 1, 7, 0), ('3441', 1, 7, 0)");
		// The batch ID padded with spaces is expected to match 3440 once trimmed.
		ProcessingMethods.updateTotals(db.propsFile, " 3440 ", "1");
		try (Connection c = DriverManager.getConnection(db.url, "app", "app")) {
			ResultSet rs = c.createStatement().executeQuery("SELECT \"TBH_BatchID\", \"LOT_SurrogateNumber\", \"LotQuantity\" FROM \"LOT_LotInformation\" ORDER BY 1, 2");
			String lots = "";
			while (rs.next())
				lots += rs.getString(1) + "/" + rs.getInt(2) + "=" + rs.getDouble(3) + " ";
			assertEquals("3440/3=4.0 3440/4=1.0 3441/3=0.0 ", lots);
			rs = c.createStatement().executeQuery("SELECT \"ShipQuantity\" FROM \"ITM_ItemDetails\" ORDER BY \"TBH_BatchID\"");
			rs.next();
			// The item total for 3440 is 4 + 1 = 5; rows sort by batch, so 3441's 0 comes second.
			assertEquals(5.0, rs.getDouble(1), 0);
			rs.next();
			assertEquals(0.0, rs.getDouble(1), 0);
		}
	}

	/**
	 * The CHECK added here stays on the shared table; rows inserted without OrderQuantity still
	 * pass it, since a check that is unknown on NULL does not fail.
	 */
	@Test
	public void updateTotalsRollsBackWhenAnUpdateFails() throws Exception {
		// the item total 12 exceeds the ordered 10, so the item update fails after the lot updates ran
		db.update("ALTER TABLE \"ITM_ItemDetails\" ADD CHECK (\"ShipQuantity\" <= \"OrderQuantity\")",
				"INSERT INTO \"PPK_PalletPack\" (\"TBH_BatchID\", \"ORH_SurrogateNumber\", \"ITM_SurrogateNumber\", \"LOT_SurrogateNumber\", \"Quantity\") VALUES ('3450', 1, 7, 3, 12)",
				"INSERT INTO \"LOT_LotInformation\" (\"TBH_BatchID\", \"ORH_SurrogateNumber\", \"ITM_SurrogateNumber\", \"LOT_SurrogateNumber\", \"LotQuantity\") VALUES ('3450', 1, 7, 3, 0)",
				"INSERT INTO \"ITM_ItemDetails\" (\"TBH_BatchID\", \"ORH_SurrogateNumber\", \"ITM_SurrogateNumber\", \"OrderQuantity\", \"ShipQuantity\") VALUES ('3450', 1, 7, 10, 0)");
		try {
			ProcessingMethods.updateTotals(db.propsFile, "3450", "1");
			fail();
		} catch (SQLException e) {
		}
		try (Connection c = DriverManager.getConnection(db.url, "app", "app")) {
			// Reading uncommitted rows means a zero shows the lot update was rolled back, not
			// merely left uncommitted.
			c.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			ResultSet rs = c.createStatement().executeQuery("SELECT \"LotQuantity\" FROM \"LOT_LotInformation\" WHERE \"TBH_BatchID\" = '3450'");
			rs.next();
			assertEquals(0.0, rs.getDouble(1), 0);
		}
	}

	@Test
	public void validateParamsRejectsBlankArguments() throws Exception {
		ProcessingMethods.validateParams("3440", "1");
		try {
			ProcessingMethods.validateParams("3440", "  ");
			fail();
		} catch (Exception e) {
			// The message quotes the raw argument, blanks included.
			assertEquals("Invalid argument: \"  \"", e.getMessage());
		}
	}
}
