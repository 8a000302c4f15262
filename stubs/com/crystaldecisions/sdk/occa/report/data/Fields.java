/*
 * Stand-in for the RAS parameter fields of a report state (none are set by the callers).
 */
package com.crystaldecisions.sdk.occa.report.data;

public class Fields {
}
