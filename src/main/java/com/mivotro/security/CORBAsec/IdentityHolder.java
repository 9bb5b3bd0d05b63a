package com.mivotro.security.CORBAsec;

/**
 * Holder of an Identity (a sequence of octets) for in-out parameters.
 */
public final class IdentityHolder
{
  /**
   * Null until set; after an in-out call it holds whatever value the callee put there.
   */
  public byte[] value;

  public IdentityHolder()
  {
  }

  public IdentityHolder(byte[] value)
  {
    this.value = value;
  }
}
