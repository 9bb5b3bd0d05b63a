package com.mivotro.security.CORBAsec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.MARSHAL;

/**
 * Converts a user-password identity to the octets of an Identity and back. The octets hold the
 * name of the character set of the user name and password, the two as length-prefixed bytes in
 * that set, the number of primary groups (-1 for none) and each group (modified UTF-8).
 */
public class UPUtil
{
  /**
   * @param charset the character set of the name and password; null for UTF-8
   */
  public static byte[] convert(UPident ident, String charset)
  {
    // An unknown or illegal name throws IllegalArgumentException straight out of this method, not
    // BAD_PARAM.
    Charset cs = Charset.forName(charset == null ? "UTF-8" : charset);
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // The canonical name is stored, so decoding looks up the same set.
      out.writeUTF(cs.name());
      write(out, cs.encode(CharBuffer.wrap(ident.username)));
      write(out, cs.encode(CharBuffer.wrap(ident.password)));
      // -1 tells a null group list from an empty one; decoding gives back null for it.
      out.writeInt(ident.primaryGroups == null ? -1 : ident.primaryGroups.length);
      for (int i = 0; ident.primaryGroups != null && i < ident.primaryGroups.length; i++)
        out.writeUTF(ident.primaryGroups[i]);
      return bytes.toByteArray();
    } catch (IOException e) {
      // The byte stream never fails; this is reached through writeUTF, for a group over 65535
      // encoded bytes.
      throw new BAD_PARAM("Cannot encode identity: " + e);
    }
  }

  private static void write(DataOutputStream out, ByteBuffer b) throws IOException
  {
    // The count is of encoded bytes, not chars, and only the buffer's remaining bytes are written.
    out.writeInt(b.remaining());
    out.write(b.array(), b.position(), b.remaining());
  }

  public static UPident convert(byte[] identity)
  {
    try {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(identity));
      // Fields are read in the order convert writes them.
      Charset cs = Charset.forName(in.readUTF());
      char[] user = read(in, cs);
      char[] password = read(in, cs);
      int n = in.readInt();
      // With a negative count, groups is null and the loop does not run.
      String[] groups = n < 0 ? null : new String[n];
      for (int i = 0; i < n; i++)
        groups[i] = in.readUTF();
      return new UPident(user, password, groups);
    } catch (IOException e) {
      throw new MARSHAL("Not a user-password identity: " + e);
    } catch (IllegalArgumentException e) {
      // A charset name in the data that is unknown or illegal arrives as IllegalArgumentException.
      throw new MARSHAL("Not a user-password identity: " + e);
    }
  }

  private static char[] read(DataInputStream in, Charset cs) throws IOException
  {
    byte[] b = new byte[in.readInt()];
    // Truncated data throws EOFException, which the caller turns into MARSHAL.
    in.readFully(b);
    // Bytes not valid in the set are decoded to replacement characters, not rejected.
    CharBuffer chars = cs.decode(ByteBuffer.wrap(b));
    char[] result = new char[chars.remaining()];
    chars.get(result);
    return result;
  }
}
