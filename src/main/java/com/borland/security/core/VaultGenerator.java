package com.borland.security.core;

import com.borland.security.util.PKCS5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * <p>Manages a vault store.</p>
 *
 */

public class VaultGenerator
{
  /**
   * PBE iteration count used when no count is given.
   */
  private final static int COUNT = 20; // Count for hashing
  private final static int KEYSIZE = 20;
  final static int SALTSIZE = 8;

  private PKCS5 _pkcs5 = null;

  /**
   * Constructor for internal use
   */
  VaultGenerator() throws NoSuchAlgorithmException
  {
    byte salt[] = new byte[SALTSIZE];
    (new SecureRandom()).nextBytes(salt); // generate salt
    _pkcs5 = new PKCS5(salt, COUNT);
  }

  /**
   * Constructor for the vault generator.
   */
  public VaultGenerator(InputStream is,
                        byte[] key,
                        OutputStream os)
    throws IOException, InvalidAlgorithmParameterException,
    NoSuchAlgorithmException, InvalidKeySpecException,
    InvalidKeyException, BadPaddingException, IllegalBlockSizeException
  {

    // Null or empty input leaves _pkcs5 unset and writes nothing to os.
    if (is == null)
      return;

    byte buf[] = is.readAllBytes();
    int available = buf.length;

    if (available == 0)
      return;

    byte[] salt = new byte[SALTSIZE];

    int length = available - salt.length;

    // Input must hold at least 16 bytes: 8 salt bytes plus at least 8 bytes of ciphertext.
    if (length < SALTSIZE)
      throw new IOException("Wrong format");

    // Reverses vaultEncrypt: each salt byte comes before a chunk of want bytes, and the length % 8
    // leftover bytes come last. For 28 input bytes, length is 20 and want is 2, laid out as s0 d0
    // d1 s1 d2 d3 ... s7 d14 d15 d16..d19.
    int want = length / salt.length;
    int next = 0;

    // get the salt and the file
    byte[] nbuf = new byte[available - salt.length];
    int j = 0;
    for (j = 0; j < salt.length; j++)
    {
      salt[j] = buf[next++];
      // The destination offset is j*want, because next has already skipped j+1 salt bytes.
      System.arraycopy(buf, next, nbuf, next - j - 1, want);
      next += want;
    }

    // available % 8 equals length % 8 because available is length + 8.
    System.arraycopy(buf,
                     next,
                     nbuf, next - j,
                     available % salt.length);

    buf = null;

    if (salt == null || salt.length != SALTSIZE)
      throw new IllegalArgumentException("illegal parameter values");

    _pkcs5 = new PKCS5(salt, COUNT);

    if (os != null)
      os.write(decrypt(key, nbuf));
  }

  /**
   * Constructor for the vault generator.
   *
   * @param salt a byte array containing the salt bytes used to encrypt this vault.
   * the length must be SALTSIZE (8 bytes).
   * @param count the iteration count used to encrypt this vault. If zero, the default of 20 is used.
   */
  public VaultGenerator(byte[] salt, int count) throws NoSuchAlgorithmException
  {
    if (salt == null || salt.length != SALTSIZE)
      throw new IllegalArgumentException("illegal parameter values");

    // A count of 0 selects the default of 20.
    _pkcs5 = new PKCS5(salt, (count != 0) ? count : VaultGenerator.COUNT);
  }

  /**
   * Returns the salt for this vault.
   * @return the salt.
   */
  public byte[] getSalt()
  {
    return _pkcs5.getSalt();
  }

  public int getIterations()
  {
    return _pkcs5.getIterations();
  }

  /**
   * Encrypt and write out the vault
   */
  public synchronized void vaultEncrypt(byte[] key,
                                        byte[] buf,
                                        OutputStream os)
    throws InvalidAlgorithmParameterException, IOException,
    IllegalBlockSizeException, BadPaddingException,
    InvalidKeyException, InvalidKeySpecException
  {
    ByteArrayOutputStream codedStream = new ByteArrayOutputStream();

    buf = encrypt(key, buf);

    codedStream.reset();

    byte[] salt = getSalt();

    // Ciphertext shorter than the salt writes nothing to os.
    if (buf.length < SALTSIZE)
    {
      return;
    }

    int next = 0;
    // Output is buf.length + 8 bytes: each salt byte followed by want bytes of ciphertext, then
    // the buf.length % 8 tail. The InputStream constructor reverses this layout.
    int want = buf.length / salt.length; // nbr of bytes to insert

    // interleave each salt byte with a chunk of the encrypted data
    for (int i = 0; i < salt.length; i++)
    {
      codedStream.write(salt[i]);
      codedStream.write(buf, next, want);
      next += want;
    }
    codedStream.write(buf, next, buf.length % salt.length);

    codedStream.flush();

    if (os != null)
      os.write(codedStream.toByteArray());
  }

  public synchronized byte[] encrypt(byte[] key, byte[] buf)
    throws InvalidAlgorithmParameterException,
    IllegalBlockSizeException, BadPaddingException,
    InvalidKeySpecException, InvalidKeyException
  {
    return _pkcs5.encrypt(buf, key);
  }

  public synchronized byte[] decrypt(byte[] key, byte[] input)
    throws InvalidAlgorithmParameterException, IllegalBlockSizeException,
    BadPaddingException, InvalidKeySpecException, InvalidKeyException
  {
    return _pkcs5.decrypt(input, key);
  }
}
