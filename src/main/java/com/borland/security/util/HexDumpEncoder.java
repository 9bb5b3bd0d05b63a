package com.borland.security.util;

/**
 * Prints bytes as hex, two digits a byte, sixteen bytes a line.
 */
public class HexDumpEncoder
{
  public String encodeBuffer(byte[] data)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < data.length; i++) {
      // A newline goes before every sixteenth byte and a space before the others, so nothing
      // trails. 20 bytes give 16 on one line and 4 on the next; an empty array gives "".
      if (i > 0)
        sb.append(i % 16 == 0 ? '\n' : ' ');
      // The mask keeps negative bytes to two digits: -1 prints FF.
      sb.append(String.format("%02X", data[i] & 0xff));
    }
    return sb.toString();
  }
}
