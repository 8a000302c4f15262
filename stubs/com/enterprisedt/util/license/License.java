/*
 * Stand-in for the edtFTPj licence holder (com.enterprisedt.util.license.License): it keeps the
 * owner and key it is given and nothing else.
 */
package com.enterprisedt.util.license;

public class License {

	private static String owner;
	private static String key;

	public static void setLicenseDetails(String owner, String key) {
		License.owner = owner;
		License.key = key;
	}
}
