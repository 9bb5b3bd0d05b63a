/*
 * Encrypts or decrypts with DES in CBC mode, with key and IV derived from a password and the salt
 * and count fixed at construction. The cipher is obtained once and shared. Each call derives the
 * key again and reinitialises that cipher inside a synchronized method, so concurrent calls on one
 * instance take turns.
 */
package com.borland.security.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption of PKCS #5 v1.5 (MD5 and DES-CBC): the key and the IV are taken
 * from the password and the salt, hashed the given number of times. The password is any byte
 * array; null is the empty password.
 */
public class PKCS5
{
  private final byte[] _salt;
  private final int _count;
  private final Cipher _cipher;

  public PKCS5(byte[] salt, int count) throws NoSuchAlgorithmException
  {
    // Cloned here and in getSalt, so neither the caller's array nor a returned one can change the
    // salt in use.
    _salt = salt.clone();
    _count = count;
    try {
      _cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
    } catch (NoSuchPaddingException e) {
      throw new NoSuchAlgorithmException(e.getMessage());
    }
  }

  public byte[] getSalt()
  {
    return _salt.clone();
  }

  public int getIterations()
  {
    return _count;
  }

  public byte[] encrypt(byte[] data, byte[] key)
    throws InvalidAlgorithmParameterException, IllegalBlockSizeException,
    BadPaddingException, InvalidKeySpecException, InvalidKeyException
  {
    return run(Cipher.ENCRYPT_MODE, data, key);
  }

  public byte[] decrypt(byte[] data, byte[] key)
    throws InvalidAlgorithmParameterException, IllegalBlockSizeException,
    BadPaddingException, InvalidKeySpecException, InvalidKeyException
  {
    return run(Cipher.DECRYPT_MODE, data, key);
  }

  private synchronized byte[] run(int mode, byte[] data, byte[] key)
    throws InvalidAlgorithmParameterException, IllegalBlockSizeException,
    BadPaddingException, InvalidKeySpecException, InvalidKeyException
  {
    byte[] dk;
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      // MD5 of the password then the salt, followed by count-1 more MD5 passes over the digest. A
      // count of 1 or less keeps the first digest.
      md5.update(key == null ? new byte[0] : key);
      md5.update(_salt);
      dk = md5.digest();
      for (int i = 1; i < _count; i++)
        dk = md5.digest(dk);
    } catch (NoSuchAlgorithmException e) {
      throw new InvalidKeySpecException(e.getMessage());
    }
    // The 16-byte digest is split: bytes 0 to 7 become the DES key and bytes 8 to 15 the IV. The
    // same password, salt and count therefore give matching encrypt and decrypt.
    _cipher.init(mode, new SecretKeySpec(Arrays.copyOf(dk, 8), "DES"),
                 new IvParameterSpec(Arrays.copyOfRange(dk, 8, 16)));
    return _cipher.doFinal(data);
  }
}
