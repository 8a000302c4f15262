/*
 * Splits a text input into numbered chunk files at record-header lines, so that each output holds
 * at most chunkSize headers along with the lines that follow them. decomp reads the input line by
 * line into a buffer and calls createOutput whenever a header would start one record too many,
 * then calls it once more for the remainder. The counter field numbers the outputs and persists
 * across decomp calls on the same instance, so a second call continues from the last number.
 */
package com.fenvatra.extol;

import com.fenvatra.extol.bps.FenvatraFunctions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class FileSplitter {

	private String lineSeparator;
	private static final long SEQUENCE_NUMBER = 12345;
	private int counter = 1;
	private static final Logger logger = Logger.getLogger(FileSplitter.class);
	
	public FileSplitter() {
		init();
	}
	
	
	private void init() {
		lineSeparator = System.getProperty("line.separator");
	}
	
	
	public void decomp(String fileName, int chunkSize, String headerPattern, String outDir) throws Exception {
		decomp(fileName, fileName, chunkSize, headerPattern, outDir);
	}
	
	/**
	 * data is whatever FenvatraFunctions.getBufferedReader accepts. fileName only names the outputs
	 * and the log lines. Empty input throws.
	 */
	public void decomp(Object data, String fileName, int chunkSize, String headerPattern, String outDir) throws Exception {
		validate(fileName,headerPattern);
		BufferedReader reader = null;
		logger.debug("Decomposing: " + fileName + " chunkSize: " + chunkSize + " headerPattern: " + headerPattern);
		try {

			reader = FenvatraFunctions.getBufferedReader(data);
			int count = 0;
			int totalCount = 0;
			int patternCount = 0;
			int rowCount = 0;
			int size = 0;
			StringBuilder builder = new StringBuilder();
			String line = reader.readLine();
			if (line != null) {
				// Strip the extension, i.e. everything from the last '.'
				int index = -1;
				int tmp = 0;
				// The search starts at index 1, so a leading '.' as in ".profile" does not count
				// as an extension; "in/orders.txt" gives "in/orders".
				while ((tmp = fileName.indexOf(".",tmp+1)) != -1)
					index = tmp;
				index = index == -1 ? fileName.length() : index;
				String fileNamePart = fileName.substring(0,index);
				do {
					rowCount++;
					size++;
					if (line.startsWith(headerPattern)) {
						if (count % chunkSize == 0 && count > 0) {
							totalCount++;
							
							createOutput(builder,false, fileNamePart, outDir);
							
							builder = new StringBuilder();
							count = 0;
							size = 0;
						}
						count++;
						patternCount++;
					}	
					builder.append(line).append(lineSeparator);
					line = reader.readLine();
				} while (line != null);
				totalCount++;
				
				// The trailing buffer is always written, so any non-empty input produces at least
				// one file.
				createOutput(builder,true,fileNamePart,outDir);
				logger.debug("Created last chunk(" + totalCount + "/" + count + "/" + size + ")");
				logger.info("Totals:");
				logger.info("Chunks    : " + totalCount);
				logger.info("Matched Patterns : " + patternCount);
				logger.info("Records          : " + rowCount);
			} else {
				throw new Exception(fileName + " contained no data, unable to chunk");
			}
		} finally {
			FenvatraFunctions.closeObject(reader);
		}
		
	}
	
	private void validate(String fileName, String headerPattern) throws Exception {
		if (fileName == null) {
			throw new Exception("The file name to parse is null.");
		}
		
		if (headerPattern == null) {
			throw new Exception("The header pattern to use is null.");
		}
	}
	
	
	
	private void createOutput(StringBuilder builder, boolean isLast, String fileNamePart, String outDir) throws Exception {
		BufferedWriter bWriter = null;
		try {
			StringBuilder outBuilder = new StringBuilder();
			outBuilder.append(fileNamePart);
			outBuilder.append("_");
			outBuilder.append(counter);
			outBuilder.append(".dat");			
			
			String fileName = outBuilder.toString();
			// Only the base name is kept, so output goes to outDir whatever directory fileName
			// names, e.g. orders_1.dat.
			String fileNameOnly = new File(fileName).getName();
			File outFile = new File(new File(outDir).getCanonicalPath(),fileNameOnly);
			// FileWriter replaces any existing file of that name and writes in the platform
			// default charset.
			bWriter = new BufferedWriter(new FileWriter(outFile));
			logger.info("Wrote file " + counter + ": " + outFile.getCanonicalPath());
			// The counter advances before the write, so a write that fails still uses up its
			// number.
			counter++;			
			bWriter.write(builder.toString());
			bWriter.flush();
		} finally {
			FenvatraFunctions.closeObject(bWriter);
		}
	}
	
	public static void main(String args[]) {
		PropertyConfigurator.configure("logger.properties");
		// All four arguments must be present and non-empty, and the chunk size must parse as an
		// int.
		if (args == null || args.length < 4
				|| args[0] == null || args[0].length() == 0 
				|| args[1] == null || args[1].length() == 0 
				|| args[2] == null || args[2].length() == 0
				|| args[3] == null || args[3].length() == 0) {
			System.out.println("Usage: FileSplitter [file] [chunk size] [order header pattern] [output directory]");
		} else {
			try {
				new FileSplitter().decomp(args[0], Integer.parseInt(args[1]), args[2], args[3]);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
