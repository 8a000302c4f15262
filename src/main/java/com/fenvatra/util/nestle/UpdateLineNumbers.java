/*
 * Writes EDI line numbers into the CUSTLINE column of an order's detail lines. updateRecords finds
 * the order header whose CUSTREF equals the depositor order number and takes its first column as
 * the order number. It then reads that order's lines by ascending LINENO and pairs them by
 * position with the DetailData entries. The connection belongs to the caller and is not closed
 * here.
 */
package com.fenvatra.util.nestle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

public class UpdateLineNumbers {
	private Connection connection = null;
	private Logger logger = Logger.getLogger(getClass());

	public UpdateLineNumbers(Connection con){
		this.connection = con;
	}

	/**
	 * With no header match, it logs an error and returns without changing any rows.
	 */
	public void updateRecords(DetailData detailData) throws Exception{
		String sql = "select * from OECOHD where CUSTREF = ? and PARTNER = 'NESTLE' ";
		logger.info("Executing query: " + sql);
		logger.info("Using param: " + detailData.getDepositorOrdNum());
		PreparedStatement statement = connection.prepareStatement(sql);
		statement.setString(1, detailData.getDepositorOrdNum());

		ResultSet set = statement.executeQuery();
		String v4OrderNum = null;
		if(set.next()){
			v4OrderNum = set.getString(1);
			logger.info("V4 Order Number: " + v4OrderNum);

			String lineSelect = "Select * from OECODT where FORDER = ? order by LINENO ASC";
			PreparedStatement lineSelectStmt = connection.prepareStatement(lineSelect);
			lineSelectStmt.setString(1, v4OrderNum);

			ResultSet lineSelectRs = lineSelectStmt.executeQuery();
			this._processLineNumbers(detailData.getDepositorOrdNum(), v4OrderNum, lineSelectRs, detailData.getDetails());


			set.close();
			statement.close();
			lineSelectRs.close();
			lineSelectStmt.close();
			logger.info("Completed updating records for " + detailData.getDepositorOrdNum());
		}
		else{
			String errorMsg = "Unable to retrieve V4 order number for reference number " + detailData.getDepositorOrdNum();
			this.logger.error(errorMsg);

			set.close();
			statement.close();
		}
	}

	private void _processLineNumbers(String referenceNumber, String orderNumber, ResultSet rs, LinkedHashMap<Integer,String> details) throws Exception{
		Iterator<Integer> iterator = details.keySet().iterator();
		String updateSql = "update OECODT set CUSTLINE = ? where FORDER = ? and ITEM = ? and LINENO = ?";
		PreparedStatement updateStatement  = connection.prepareStatement(updateSql);
		while(rs.next()){
			int v4Line = rs.getInt("LINENO");
			if(iterator.hasNext()){
				int ediLine = iterator.next();
				String item = details.get(ediLine);
				logger.info("Updating V4 Line " + v4Line + " setting customer line to " + ediLine + " for item " + item + " on line " + v4Line);
				updateStatement.setInt(1, ediLine);
				updateStatement.setString(2, orderNumber);
				updateStatement.setString(3, item);
				updateStatement.setInt(4, v4Line);


				int rows = updateStatement.executeUpdate();
				// Zero rows means the paired EDI item differs from the ITEM on that order line.
				if(rows == 0){
					logger.warn("Did not update V4 Line " + v4Line  + " with item " + item + " " + "Could not find a corresponding match in V4 data." + " Reference: " + referenceNumber);
				}
			}
			else{
				logger.warn("Did not update V4 Line " + v4Line + " Could not find a corresponding match in input data" + " for reference " + referenceNumber);
			}
		}
	}

}
