/*
 * Stand-in for a folder, report or report instance of the report server (see ReportServer): its
 * SI_... properties, its scheduling and, for a report or instance, its parameters. The copies that
 * CmsClient gets back from a query find their parent folder through it.
 */
package com.crystaldecisions.standin;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IProperties;
import com.crystaldecisions.sdk.occa.infostore.IProperty;
import com.crystaldecisions.sdk.occa.infostore.ISchedulingInfo;
import com.crystaldecisions.sdk.plugin.desktop.common.IReportParameter;
import com.crystaldecisions.sdk.plugin.desktop.report.IReport;

public class InfoObject implements IInfoObject, Serializable {

	final TreeMap<String, Object> props = new TreeMap<>();
	final Scheduling scheduling = new Scheduling();
	transient CmsClient store;

	public int getID() {
		return (Integer) props.get("SI_ID");
	}

	public String getTitle() {
		return (String) props.get("SI_NAME");
	}

	/** The parent folder (or the report of an instance); null at the top. */
	public IInfoObject getParent() throws SDKException {
		IInfoObjects parent = store.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_ID=" + props.get("SI_PARENTID"));
		return parent.isEmpty() ? null : (IInfoObject) parent.get(0);
	}

	public IProperties properties() {
		return name -> props.containsKey(name) ? new Property(props.get(name)) : null;
	}

	public ISchedulingInfo getSchedulingInfo() {
		return scheduling;
	}

	static class Property implements IProperty {

		private final Object value;

		Property(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}

		public String toString() {
			return String.valueOf(value);
		}
	}

	static class Scheduling implements ISchedulingInfo, Serializable {

		int type;
		boolean rightNow;
		int status;
		String errorMessage;

		/**
		 * The type is only stored, and nothing here reads it, so a schedule never recurs, unlike
		 * the SDK, where the schedule type sets how runs repeat.
		 */
		public void setType(int type) {
			this.type = type;
		}

		public void setRightNow(boolean rightNow) {
			this.rightNow = rightNow;
		}

		public int getStatus() {
			return status;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}

	public static class Report extends InfoObject implements IReport {

		ArrayList<Object> params = new ArrayList<>();

		public List getReportParameters() {
			return params;
		}

		/** The report with its parameter values, as a one-page PDF or as plain text. */
		public byte[] render(boolean pdf) {
			// Unlike a Crystal export, which draws the report's own layout and data, this gives
			// only the title, the ID and one name=value line per parameter.
			List<String> lines = new ArrayList<>(List.of("Report: " + getTitle(), "Instance: " + getID()));
			for (Object p : params) {
				lines.add(((IReportParameter) p).getParameterName() + "=" + ((IReportParameter) p).getCurrentValues());
			}
			if (!pdf) {
				return String.join("\n", lines).getBytes(StandardCharsets.UTF_8);
			}
			StringBuilder text = new StringBuilder("BT /F1 12 Tf 72 740 Td 16 TL");
			for (String line : lines) {
				text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
			}
			text.append(" ET");
			String[] objects = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
					"<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
					"<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream",
					"<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>" };
			StringBuilder out = new StringBuilder("%PDF-1.4\n");
			StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
			for (int i = 0; i < objects.length; i++) {
				xref.append(String.format("%010d 00000 n \n", out.length()));
				out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
			}
			int start = out.length();
			out.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
			return out.toString().getBytes(StandardCharsets.ISO_8859_1);
		}
	}
}
