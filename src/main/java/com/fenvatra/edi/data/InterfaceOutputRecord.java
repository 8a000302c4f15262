/*
 * Builds one fixed-width summary line from a date stamp, vendNum, tradingPartner, transSet and two
 * counts. The setters fill the fields, and toString pads each one through padString. The date is
 * stored already formatted, while the counts stay ints and become digits only when rendered.
 */
package com.fenvatra.edi.data;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InterfaceOutputRecord {
  
  private String dateStamp = "";
  private String vendNum = "";
  private String tradingPartner = "";
  private String transSet = "";
  private int segmentCount = 0;
  private int charCount = 0;
  
  public int getCharCount() {
    return charCount;
  }

  public void setCharCount(int charCount) {
    this.charCount = charCount;
  }

  public String getDateStamp() {
    return dateStamp;
  }

  /**
   * Formats in the JVM's default time zone.
   */
  public void setDateStamp(Date currentDate) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    this.dateStamp = sdf.format(currentDate);
  }

  public int getSegmentCount() {
    return segmentCount;
  }

  public void setSegmentCount(int segmentCount) {
    this.segmentCount = segmentCount;
  }

  public String getTradingPartner() {
    return tradingPartner;
  }

  public void setTradingPartner(String tradingPartner) {
    this.tradingPartner = tradingPartner;
  }

  public String getTransSet() {
    return transSet;
  }

  public void setTransSet(String transSet) {
    this.transSet = transSet;
  }

  public String getVendNum() {
    return vendNum;
  }

  public void setVendNum(String vendNum) {
    this.vendNum = vendNum;
  }

  /**
   * Widths are 8, 6, 15, 3, 6 and 9 with one space between, so the line is 52 characters when no
   * value is longer than its width. A longer value is kept whole and shifts every later column.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(padString(this.dateStamp, 8, '0', true)).append(" ");
    sb.append(padString(this.vendNum, 6, ' ', false)).append(" ");
    sb.append(padString(this.tradingPartner, 15, ' ', false)).append(" ");
    sb.append(padString(this.transSet, 3, ' ', false)).append(" ");
    sb.append(padString(this.segmentCount+"", 6, '0', true)).append(" ");
    sb.append(padString(this.charCount+"", 9, '0', true));
    return sb.toString().trim();
  }

  /**
   * Adds n minus the current length copies of c, before s when paddingLeft and after it otherwise.
   * For "42" with n 6 and left padding, i = 0..3 inserts four zeros, giving "000042". For "AB"
   * with n 6 and right padding, i = 3..6 appends four spaces. If s already has n characters or
   * more, it comes back unchanged.
   */
  private String padString(String s, int n, char c, boolean paddingLeft) {
    StringBuffer str = new StringBuffer(s);
    int strLength = str.length();
    if (n > 0 && n > strLength) {
      for (int i = 0; i <= n; i++) {
        if (paddingLeft) {
          if (i < n - strLength) {
            str.insert(0, c);
          }
        } else {
          if (i > strLength) {
            str.append(c);
          }
        }
      }
    }
    return str.toString();
  }

}
