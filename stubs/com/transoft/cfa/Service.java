/*
 * Stand-in for the TCA client library's service handle that a ServiceProxy holds in its field
 * "service": it keeps the declared parameter names, sends the named inputs through its
 * ApplicationProxy and maps the answer back to output and result indexes by name.
 */
package com.transoft.cfa;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Service {

	private final ApplicationProxy app;
	private String name;
	private String[] inNames;
	private Object[] inputs;
	private String[] outNames;
	private String[] resultNames;
	private Map<String, Object> outputs = new HashMap<String, Object>();
	private List<Map<String, Object>> rows;
	private int nextRow;
	private Map<String, Object> row;
	private volatile Thread running;
	private volatile CFAException asyncError;

	Service(ApplicationProxy app) {
		this.app = app;
	}

	public void init(String name, int nIn, int nOut, int nResultCols) {
		this.name = name;
		inNames = new String[nIn];
		inputs = new Object[nIn];
		outNames = new String[nOut];
		resultNames = new String[nResultCols];
	}

	public void initInParameter(int idx, String name, int type, int len, int decimals) {
		inNames[idx] = name.toLowerCase();
	}

	public void initOutParameter(int idx, String name, int type, int len, int decimals) {
		outNames[idx] = name.toLowerCase();
	}

	public void initResultParameter(int idx, String name, int type, int len, int decimals) {
		resultNames[idx] = name.toLowerCase();
	}

	public void setInputStr(int idx, String val) {
		inputs[idx] = val;
	}

	public void setInputInt(int idx, int val) {
		inputs[idx] = val;
	}

	public void setInputDbl(int idx, double val) {
		inputs[idx] = val;
	}

	@SuppressWarnings("unchecked")
	public void execute() throws CFAException {
		HashMap<String, Object> in = new HashMap<String, Object>();
		for (int i = 0; i < inNames.length; i++) {
			in.put(inNames[i], inputs[i]);
		}
		Map<String, Object> answer = app.call(name, in);
		outputs = (Map<String, Object>) answer.get("outputs");
		rows = (List<Map<String, Object>>) answer.get("rows");
		nextRow = 0;
		row = null;
	}

	public void executeAsync() {
		asyncError = null;
		running = new Thread(() -> {
			try {
				execute();
			} catch (CFAException e) {
				asyncError = e;
			}
		});
		running.start();
	}

	/** True while the asynchronous call runs. */
	public boolean poll() throws CFAException {
		if (running != null && running.isAlive()) {
			return true;
		}
		if (asyncError != null) {
			throw asyncError;
		}
		return false;
	}

	public boolean fetch() {
		if (rows == null || nextRow >= rows.size()) {
			return false;
		}
		row = rows.get(nextRow++);
		return true;
	}

	public String getOutputStr(int idx) {
		return str(outputs.get(outNames[idx]));
	}

	public int getOutputInt(int idx) {
		return (int) num(outputs.get(outNames[idx]));
	}

	public double getOutputDbl(int idx) {
		return num(outputs.get(outNames[idx]));
	}

	public String getResultStr(int idx) {
		return str(row.get(resultNames[idx]));
	}

	public int getResultInt(int idx) {
		return (int) num(row.get(resultNames[idx]));
	}

	private static String str(Object v) {
		return v == null ? null : v.toString();
	}

	private static double num(Object v) {
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		return v == null || v.toString().trim().isEmpty() ? 0 : Double.parseDouble(v.toString().trim());
	}
}
