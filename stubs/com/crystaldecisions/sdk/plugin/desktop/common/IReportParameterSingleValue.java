/*
 * Stand-in for one value of a report parameter, with the description shown for it.
 */
package com.crystaldecisions.sdk.plugin.desktop.common;

public interface IReportParameterSingleValue {

	String getValue();

	void setValue(String value);

	String getDescription();

	void setDescription(String description);

	void setShowDescriptionOnly(boolean showDescriptionOnly);
}
