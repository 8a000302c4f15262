/*
 * Stand-in for the default or current values of a report parameter; toString gives them as a
 * report shows them (a description where only that is to be shown, a range as from-to).
 */
package com.crystaldecisions.standin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.stream.Collectors;

import com.crystaldecisions.sdk.plugin.desktop.common.IReportParameterRangeValue;
import com.crystaldecisions.sdk.plugin.desktop.common.IReportParameterSingleValue;
import com.crystaldecisions.sdk.plugin.desktop.common.IReportParameterValues;

public class ParameterValues extends ArrayList<Object> implements IReportParameterValues {

	public IReportParameterSingleValue addSingleValue() {
		Single value = new Single();
		add(value);
		return value;
	}

	public IReportParameterRangeValue addRangeValue() {
		Range value = new Range();
		add(value);
		return value;
	}

	public String toString() {
		return stream().map(String::valueOf).collect(Collectors.joining(","));
	}

	static class Single implements IReportParameterSingleValue, Serializable {

		private String value;
		private String description;
		private boolean showDescriptionOnly;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setShowDescriptionOnly(boolean showDescriptionOnly) {
			this.showDescriptionOnly = showDescriptionOnly;
		}

		public String toString() {
			return showDescriptionOnly ? description : value;
		}
	}

	static class Range implements IReportParameterRangeValue, Serializable {

		private final Single from = new Single();
		private final Single to = new Single();

		public IReportParameterSingleValue getFromValue() {
			return from;
		}

		public IReportParameterSingleValue getToValue() {
			return to;
		}

		public String toString() {
			return from + "-" + to;
		}
	}
}
