package com.dranetec.lib.internal.common.network;

import java.util.Locale;

public class BinaryUtils {
  
  /* ====================================================================== */
  /* Convert binary data into hex strings                                   */
  /* ====================================================================== */
  /**
   * Converts a byte array into a string of hexadecimal characters.
   * Preserves leading zeros, so the size of the output string is always twice
   * the number of input bytes.
   *
   * @param data the byte array
   *
   * @return a string of hexadecimal characters
   */
  public static String toHex(byte[] data) {
    StringBuilder sb = new StringBuilder(data.length * 2);
    for (int i = 0; i < data.length; i++) {
      // Integer.toHexString sign-extends negative bytes. For example, -85 becomes "ffffffab", so
      // only "ab" is kept. A small value such as 5 gives "5" and is padded to "05".
      final String hex = Integer.toHexString(data[i]);
      if (hex.length() == 1) {
        sb.append("0");
      } else if (hex.length() == 8) {
        sb.append(hex.substring(6));
        continue;
      }
      sb.append(hex);
    }
    return sb.toString().toLowerCase(Locale.getDefault());
  }

  /**
   * Converts a string of hexadecimal characters into a byte array. Assumes
   * that the input has an even number of characters.
   *
   * @param s the input string
   *
   * @return a byte array
   */
  public static byte[] fromHex(String s) {
    // The length rounds up, but odd-length input still throws at the last pair. A pair such as
    // "ff" parses to 255 and is cast to byte -1.
    byte[] bytes = new byte[(s.length() + 1) / 2];
    for (int i = 0; i < s.length(); i += 2) {
      bytes[i / 2] = (byte) Integer.parseInt(s.substring(i, i + 2), 16);
    }
    return bytes;
  }
}
