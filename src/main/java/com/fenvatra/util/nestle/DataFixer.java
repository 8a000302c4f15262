/*
 * Updates customer line numbers on stored orders from files of X12 EDI data. runFix reads a list
 * of file paths and hands each path to parseNestle940. That method reads the interchange one
 * character at a time and splits it into segments on the terminator found at the end of the ISA
 * header. A three-state machine follows the interchange, group and transaction boundaries. For
 * each 940 transaction it fills a DetailData from the W05, LX and W01 segments, and at SE passes
 * it to UpdateLineNumbers through the shared connection, so connect must run before runFix.
 */
package com.fenvatra.util.nestle;

import com.fenvatra.edi.data.EiControlDetail;
import com.fenvatra.edi.data.EiControlXref;
import com.fenvatra.util.DBConnection;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Holds one database connection and settings that are used across every file processed by one
 * runFix call.
 */
public class DataFixer {
	/**
	 * Parser states: START_STATE expects an ISA, IN_META_SECTION sits between transactions, and
	 * COUNTING_TRANSACTION is inside an ST..SE pair.
	 */
	private static final int START_STATE = 0;
	private static final int IN_META_SECTION = 1;
	private static final int COUNTING_TRANSACTION = 2;

	private static final Logger logger = Logger.getLogger(DataFixer.class);

	private String inputFile = null;
	private String propFile = null;
	private Connection conn = null;
	/**
	 * When false, a 940 whose W05 purpose is neither N nor C has its DetailData dropped, so
	 * nothing is written at SE.
	 */
	private boolean processAll940s = true;

	/**
	 * Property keys are read under the "v4." prefix; the resulting connection is kept in conn and
	 * later used by UpdateLineNumbers.
	 */
	public void connect(String connPropFile) throws Exception{
		DBConnection db = new DBConnection();
		db.setPropertyPrefix("v4.");
		db.setDefaultPropertyPrefix("v4.");
		db.load(connPropFile);
		conn = db.connect();

	}

	public void disconnect(){
		if(conn != null ){
			try{conn.close();}catch (Exception ex){}
		}
	}

	/**
	 * Each line of inputFile is taken as a path and parsed in turn; an exception from any file
	 * stops the loop, and the returned code is ignored.
	 */
	public void runFix() throws Exception{
		// read in file names, one per line
		BufferedReader bReader = new BufferedReader(new FileReader(this.inputFile));
		String fileName = null;
		while((fileName = bReader.readLine() )!= null){
			this.parseNestle940(propFile, fileName);
		}
	}



	/**
	 * Returns the destination codes joined with "|", or NONE when none were gathered; any
	 * exception is logged and rethrown after the reader is closed.
	 */
	public String parseNestle940(String propFileName, String inputFile) throws Exception{
		boolean isOutBoundFile = false;
		String appCode = "";
		boolean isAckDoc = false;
		boolean recordDetail = false;
		int stSegmentCount = 0;

		int state = START_STATE;
		String NO_ISA_MATCH_CODE = "NONE";
		EiControlXref currentXref = null;
		String elementDelim = "";
		BufferedReader bReader = null;
		ResultSet rs = null;

		ArrayList<String> destinationList = new ArrayList<String>();

		SimpleDateFormat longTime = new SimpleDateFormat("HHmm");
		SimpleDateFormat longDate = new SimpleDateFormat("yyMMddHHmm");
		int gsCounter = 0;
		int stCounter = 0;
		int gsFaCounter = 0;
		String partner = null;
		boolean isCommited = false;

		try{
			if(inputFile.getClass() == String.class){
				bReader = new BufferedReader(new FileReader(inputFile));
			}
			String line = null ;
			StringBuffer sb = new StringBuffer();

			// segment delimiter, taken from the end of the ISA segment
			int delimiter = -1;

			// position counts the ISA characters collected so far, starting at 1, so collection
			// stops after 105 characters.
			int myChar = bReader.read();
			int position = 1;
			
			DetailData detail = new DetailData();
			
			// find start of ISA
			while( ((char)myChar != 'I') && myChar != -1){
				myChar = bReader.read();
			}

			if(myChar == -1){
				throw new Exception("Read file and could not find start of ISA in file " + inputFile);
			}

			// now get rest of ISA
			// create a StringBuffer and read until the position is >= 106 or you encounter EOF
			while(position < 106 && myChar != -1){
				if(
						(myChar != 10)  //line feed
						&&
						(myChar != 13)  // carriage return
				){
					sb.append( (char)myChar);
					position++;
				}
				myChar = bReader.read();
			}
			if( (myChar == -1 ) && sb.toString().trim().length() == 0){
				line = null;
			}else{
				// The character read after the 105th is appended, so a well-formed header is 106
				// long; its last character, such as '~', becomes the segment terminator.
				line = sb.toString().trim() +  ((char)myChar);
				if(line.length() != 106 ){
					throw new Exception("Malformed ISA segment: \"" + line + "\" in " + "file " + inputFile );
				}
				else{
					delimiter = line.charAt(105);
				}
			}


			  boolean processDoc = true;
			// continue parsing file until lines run out
			while(line != null){
				// The terminator is removed so that the last element of the segment does not carry
				// it.
				if(line.charAt(line.length() - 1) == (char) delimiter){
					line = line.substring(0,line.length() -1);
				}

				switch (state){
					// start looking for ISA segment
				case START_STATE:  {
					if(!line.startsWith("ISA")){
						throw new Exception("Unexpected starting line: \"" + line + "\" in " + "file " + inputFile );
					}else{
						// check for an ISA segment
						partner = "";
						// In ISA the element separator is always the fourth character.
						elementDelim = line.substring(3,4);

						// check for weird ISA segment
						if(
								!(
										(line.length() == 105) &&
										(line.charAt(3) == line.charAt(6)) &&
										(line.charAt(3) == line.charAt(17)) &&
										(line.charAt(3) == line.charAt(20))
								)
						){
							throw new Exception("Malformed ISA segment: \"" + line + "\" in " + "file " + inputFile );
						}
						// String.split and the N1 pattern take a regex, so a separator such as '*'
						// becomes "\\*" to match it literally.
						if(elementDelim.matches("\\p{Punct}")){
							// regex char -- escape
							elementDelim = "\\" + elementDelim;
						}
						String[] elements = line.split(elementDelim);

						String tmp = null;
						
						state = IN_META_SECTION;

					}
					break;
				}
				case IN_META_SECTION: {
					// The ST segment itself is counted, so stSegmentCount starts at 1.
					if(line.startsWith("ST")){
						stSegmentCount = 1;
						String[] elements = line.split(elementDelim);
						isAckDoc = elements[1].equals("997");
						recordDetail = elements[1].equals("947");
						// Only these set ids get an xref. Any other id leaves currentXref and detail
						// null, so its segments are only counted until SE.
						if(elements[1].equals("875") || elements[1].equals("945") || elements[1].equals("944") ||
								elements[1].equals("943") || elements[1].equals("856") || elements[1].equals("850")
								|| elements[1].equals("810") || elements[1].equals("880") ||
								elements[1].equals("940") || elements[1].equals("947"))
						
						{
							currentXref = new EiControlXref();
							currentXref.setMsgId(elements[1]);
							// Only a 940 gets a DetailData; the other listed ids keep the xref but
							// leave detail null, so nothing is written at their SE.
							if(currentXref.getMsgId().equals("940")){
								detail = new DetailData();
                                processDoc = true;
							}
							else{
								detail = null;
                                processDoc = false;
							}
							if(recordDetail){
								currentXref.setDetails(new ArrayList<EiControlDetail>());
							}
						}
						else{
							currentXref = null;
							detail = null;
						}
						// Every ST, whether listed or not, moves the parser into the transaction
						// until its SE.
						state = COUNTING_TRANSACTION;
					}
					else if(line.startsWith("GE")){
						// end of group segment
						gsCounter++;

						stCounter = 0;
					}else if(line.startsWith("GS")){
						// start of group
						String[] gsElements = line.split(elementDelim);
					}else if(line.startsWith("IEA")){

						// After IEA, the next read uses the fixed-width ISA routine, because the
						// next interchange may use a different terminator.
						state = START_STATE;
						long isaKey = 	0;
						long gsKey = 0;

						stCounter = 0;
						gsCounter = 0;
					}

					break;
				}
				case COUNTING_TRANSACTION : {
					stSegmentCount++;
					// The DetailData is written before the next ST can replace it; a failure here
					// aborts the whole file.
					if(line.startsWith("SE")){
						if(detail != null){
							System.out.println(detail);
							UpdateLineNumbers uln = new UpdateLineNumbers(conn);
							uln.updateRecords(detail);
						}
						state = IN_META_SECTION;
						
						isAckDoc = false;
						stCounter++;

					}
					if(line.matches("N1" + elementDelim + "((ST)|(SF)|(WH)).*075479931.*")){
						int start = line.indexOf("075479931");
						String tmp = line.substring(start);
						if(tmp.length() >= 13){

						}
					}
					
					if(currentXref != null){
						String[] elements = line.split(elementDelim);
						if(elements[0].equals("N1")){
							// N104 holds the party id; the N101 qualifier picks which xref field
							// is set.
							if(elements.length >= 5){
								if(elements[1].equals("ST")){
									currentXref.setShipToId(elements[4]);
								}
								else if(elements[1].equals("SF")){ 
									currentXref.setShipFromId(elements[4]);
								}
								else if(elements[1].equals("BT")){
									currentXref.setBillToId(elements[4]);
								}
								else if(elements[1].equals("VN")){
									currentXref.setVendorId(elements[4]);
								}
								else if(elements[1].equals("DE")){
									currentXref.setDepositorId(elements[4]);
								}
								else if(elements[1].equals("WH")){
									currentXref.setWarehouseNum(elements[4]);
								}
							}
						}
						else if(elements[0].equals("W19") && currentXref.getMsgId().equals("947") && elements.length > 6){
							EiControlDetail controlDetail = new EiControlDetail();
							controlDetail.setProduct(elements[6]);
							controlDetail.setTypeCode(elements[1]);
							controlDetail.setStatus(elements.length > 18 ? elements[18].trim() : null);
							// An empty quantity gives null, while a non-numeric value throws
							// NumberFormatException and ends the file's parse.
							controlDetail.setQuantity( elements[2] != null && elements[2].trim().length() > 0 ? Integer.valueOf(Integer.parseInt(elements[2])) : null );
							currentXref.getDetails().add(controlDetail);
						}
						else if(elements[0].equals("N9")){
							if(currentXref.getMsgId().equals("880") && !elements[1].equals("BM")){
								currentXref.setRefId(elements[2]);
							}
							// PC and LV values are attached to the most recent W19 detail, so a
							// W19 must come first in the transaction.
							if(recordDetail && currentXref.getMsgId().equals("947")){
								if(elements[1].trim().equals("PC")){ 
                                    currentXref.getDetails().get(currentXref.getDetails().size() -1).setBatch(elements[2]);
								}
								else if(elements[1].trim().equals("LV")){
                                 					 currentXref.getDetails().get(currentXref.getDetails().size() -1).setPallet(elements[2]);
                                } 

							}
						}
						else if(elements[0].equals("W05")){
							if(currentXref.getMsgId().equals("940")){
								currentXref.setStatusCode(elements[1]);
								detail.setPoNum((elements.length >= 4) ? elements[3] : null);
								detail.setDepositorOrdNum(elements[2]);
								// W05-01 N sets purpose 00 and C sets 05; any other code stops LX
								// and W01 lines from being recorded.
								if(elements[1].equals("N")){
									// new order
									currentXref.setPurpcd("00");
                                    processDoc = true;
                                }
								else if(elements[1].equals("C")){
									// change order
									currentXref.setPurpcd("05");
                                    processDoc = true;
                                }
								else{
									// do not process this document
									processDoc = false;
									if(!processAll940s){
										detail = null;
									}
								}

								currentXref.setPoNum((elements.length >= 4) ? elements[3] : null);
								currentXref.setDepositorNum(elements[2]);
							}
						}else if("LX".equals(elements[0])){
							// LX sets the current line number key, and each following W01 stores
							// its element 5 under that key. A repeated LX number overwrites the
							// earlier entry, and LinkedHashMap keeps first-insertion order for the
							// later pairing.
							if(processDoc){
                                detail.setLastLineNum(new Integer(elements[1]));
							}
						}else if("W01".equals(elements[0])){
                            if(processDoc){
                                detail.getDetails().put(detail.getLastLineNum(), elements[5]);
							}
						}

					}

					break;
				}
				}
				// update to the next line
				
				sb = new StringBuffer();
				myChar = bReader.read();
				position = 1;
				
				// This repeats the header search used at the top, but takes the terminator from sb
				// index 105 so each interchange can set its own.
				if(state == START_STATE){
					// use hard-core ISA line finding routine
				
					// find start of ISA
					while( ((char)myChar != 'I') && myChar != -1){
						myChar = bReader.read();
					}

					
					// now get rest of ISA
					// create a StringBuffer and read until the position is >= 106 or you encounter EOF
					while(position < 106 && myChar != -1){
						if(
								(myChar != 10)  //line feed
								&&
								(myChar != 13)  // carriage return
						){
							sb.append( (char)myChar);
							position++;
						}
						myChar = bReader.read();
					}
					if(myChar == -1 && sb.toString().trim().length() == 0){
						line = null;
					}else{
						line =  (myChar != -1) ? (sb.append( (char)myChar)).toString() : sb.toString() ;
						delimiter = sb.charAt(105);
					}
				}else{
					// get rest of given line
					while(myChar != delimiter && myChar != -1){
						if(
								(myChar != 10)  //line feed
								&&
								(myChar != 13)  // carriage return
						){
							sb.append( (char)myChar);
						}
						myChar = bReader.read();
					}
					// End of file with only whitespace left ends the loop; trailing non-blank text
					// is still parsed as a final segment.
					if(myChar == -1 && sb.toString().trim().length() == 0){
						line = null;
					}else{
						if(myChar == delimiter){
							sb.append( (char) myChar);
						}
						line = sb.toString().trim();
					}
				}
			}
			isCommited = true;
			
			for(int i = 0;i<destinationList.size();i++){
				appCode += destinationList.get(i) + "|";
			}
			if(appCode.trim().length() == 0){
				appCode = NO_ISA_MATCH_CODE;
			}

		}catch(Exception ex){
			logger.error( "Error in processEdiFile:" , ex);
			throw ex;
		}
		finally{
			bReader.close();
		}



		return appCode;
	}

	/**
	 * @return the inputFile
	 */
	public String getInputFile() {
		return inputFile;
	}

	/**
	 * @param inputFile the inputFile to set
	 */
	public void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}

	public boolean isProcessAll940s() {
		return processAll940s;
	}

	/**
	 * Determines if 940s of action other than new and change should be processed
	 * @param processAll940s
	 */
	public void setProcessAll940s(boolean processAll940s) {
		this.processAll940s = processAll940s;
	}


	/**
	 * Arguments: args[0] is the property file, used both for the connection and as propFile,
	 * args[1] is the list of paths, and args[2] is parsed with Boolean.parseBoolean, so anything
	 * but "true" in any case gives false.
	 */
	public static void main(String[] args){
		PropertyConfigurator.configure("logger.properties");
		String inputFile = args[1];
		String propFile = args[0];
		boolean processAll = Boolean.parseBoolean(args[2]);

		try {
			DataFixer df = new DataFixer();
			df.setInputFile(inputFile);
			df.propFile = propFile;
			df.connect(propFile);
			df.setProcessAll940s(processAll);
			// If runFix throws, disconnect is skipped and the stack trace is printed.
			df.runFix();
			df.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


}
