/*
 * Encodes a password's chars as UTF-8 bytes, and hashes bytes with SHA-1 or MD5 through
 * MessageDigest. A missing algorithm is wrapped in IllegalStateException.
 */
package com.borland.security.util;

import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Password bytes and their digests, as the password tables store them.
 */
public class KeyUtil
{
  /**
   * The UTF-8 bytes of a password.
   */
  public static byte[] convertPass(char[] password)
  {
    java.nio.ByteBuffer bb = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
    // The encoder's backing array can be longer than its output. Only position to limit is copied,
    // so no bytes past the encoded text are returned.
    return Arrays.copyOfRange(bb.array(), bb.position(), bb.limit());
  }

  public static byte[] sha1_digest(byte[] data)
  {
    return digest("SHA-1", data);
  }

  public static byte[] md5_digest(byte[] data)
  {
    return digest("MD5", data);
  }

  private static byte[] digest(String algorithm, byte[] data)
  {
    try {
      return MessageDigest.getInstance(algorithm).digest(data);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
