/*
 * Parses a firmware update file made of hex text lines. The first line is a header holding the
 * version, model and row count, and each later line is one row with type, address, length, data
 * and checksum. parseUpdateFile reads the lines in order, hands line one to UpdateHeader and the
 * rest to UpdateRow, and both parsers slice fixed hex positions.
 */
package com.zalrirel.android.device.task.firmware;

import com.zalrirel.android.util.ByteUtils;
import com.zalrirel.android.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class UpdateFileData {

  private UpdateHeader header;
  private List<UpdateRow> rows;

  private UpdateFileData(UpdateHeader header, List<UpdateRow> rows) {
    this.header = header;
    this.rows = rows;
  }

  public static UpdateFileData parseUpdateFile(InputStream stream) throws IOException {
    UpdateHeader header = null;
    List<UpdateRow> rows = new ArrayList<>();

    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
    int lineNumber = 0;

    try {
      String line;
      while ((line = reader.readLine()) != null) {
        lineNumber++;

        // An empty stream leaves the header null and the row list empty. Every line after the
        // first becomes a row, so a blank line there throws from parseRow.
        if (lineNumber == 1) {
          header = UpdateHeader.parseHeader(line);
        } else {
          rows.add(UpdateRow.parseRow(line));
        }
      }
    } finally {
      try {
        reader.close();
      } catch (Exception e) {
        Logger.log("UpdateFileData", e.getMessage(), e);
      }
    }

    return new UpdateFileData(header, rows);
  }

  /**
   * Reverses the order of two-character pairs, for example "A1B2C3" becomes "C3B2A1". The input
   * must have even length; with an odd length the last step asks for substring(-1, 1) and throws
   * StringIndexOutOfBoundsException.
   */
  private static String reverseHexPairs(String string) {
    StringBuilder buffer = new StringBuilder();
    for (int i = string.length(); i > 0; i -= 2) {
      buffer.append(string.substring(i - 2, i));
    }
    return buffer.toString();
  }

  UpdateHeader getHeader() {
    return header;
  }

  List<UpdateRow> getRows() {
    return rows;
  }

  public static class UpdateHeader {

    private final String version;
    private final String model;
    private final int count;

    private UpdateHeader(String version, String model, int count) {
      this.version = version;
      this.model = model;
      this.count = count;
    }

    private static UpdateHeader parseHeader(String header) {
      // The whole line is pair-reversed before slicing, so the fields count from the end of the
      // line. For example, "1122334455667788" becomes "8877665544332211", giving count 0x88 = 136,
      // model "77" and version "66554433".
      String buffer = reverseHexPairs(header);

      String version = parseVersion(buffer);
      String model = parseModel(buffer);
      int count = parseCount(buffer);

      return new UpdateHeader(version, model, count);
    }

    private static String parseVersion(String data) {
      return data.substring(4, 12);
    }

    private static String parseModel(String data) {
      return data.substring(2, 4);
    }

    private static int parseCount(String data) {
      return Integer.parseInt(data.substring(0, 2), 16);
    }

    String getVersion() {
      return version;
    }

    String getModel() {
      return model;
    }

    public int getCount() {
      return count;
    }
  }

  public static class UpdateRow {

    private final int type;
    private final int address;
    private final int length;
    private final int checksum;
    private final byte[] data;

    private UpdateRow(int type, int address, int length, int checksum, byte[] data) {
      this.type = type;
      this.address = address;
      this.length = length;
      this.checksum = checksum;
      this.data = data;
    }

    private static UpdateRow parseRow(String row) {
      StringBuilder buffer = new StringBuilder(row);
      // Drops the first character of the line, so all offsets below count from its second
      // character.
      buffer.deleteCharAt(0);

      int type = Integer.parseInt(buffer.substring(0, 2), 16);
      int address = parseAddress(buffer);
      int length = parseLength(buffer);
      // Both calls take the original line length. Example: ":01341200021A2BCC" (17 chars) gives
      // type 1, address from "3412", length 2, data bytes 0x1A and 0x2B, and checksum "CC" = 204
      // from the buffer's last two characters.
      int checksum = parseChecksum(buffer, row.length());
      byte[] data = parseData(buffer, row.length(), length);

      return new UpdateRow(type, address, length, checksum, data);
    }

    private static int parseAddress(StringBuilder buffer) {
      // The address is read big-endian: "3412" is 0x3412.
      String data = reverseHexPairs(buffer.substring(2, 6));

      // For "3412" the reversed string is "1234", so the bytes passed are 0x34 and then 0x12.
      return ByteUtils.toShort(
          (byte) Integer.parseInt(data.substring(2), 16),
          (byte) Integer.parseInt(data.substring(0, 2), 16)
      );
    }

    private static int parseLength(StringBuilder buffer) {
      // Four hex digits taken as written, without pair reversal; the value is the number of data
      // bytes.
      return Integer.parseInt(buffer.substring(6, 10), 16);
    }

    private static int parseChecksum(StringBuilder buffer, int lineLength) {
      return Integer.parseInt(buffer.substring(lineLength - 3, lineLength - 1), 16);
    }

    private static byte[] parseData(StringBuilder buffer, int lineLength, int length) {
      String data = buffer.substring(10, lineLength - 2);
      byte[] buf = new byte[length];
      // Only the first 2 * length characters after offset 10 are read; if fewer are present,
      // substring throws.
      for (int i = 0, j = 0; i < buf.length; i++, j += 2) {
        buf[i] = (byte) Integer.parseInt(data.substring(j, j + 2), 16);
      }
      return buf;
    }

    public int getType() {
      return type;
    }

    public int getAddress() {
      return address;
    }

    public int getLength() {
      return length;
    }

    public int getChecksum() {
      return checksum;
    }

    public byte[] getData() {
      return data;
    }
  }
}
