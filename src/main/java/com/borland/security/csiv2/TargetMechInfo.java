package com.borland.security.csiv2;

/**
 * What a client needs to establish a security context with a target: the mechanism chosen for it,
 * the realm its authentication layer names, and the QoP the client required.
 */
public class TargetMechInfo
{
  public final CompoundSecMechValue mech;
  /** The target name of the AS layer, "" when it names none. */
  public final String realm;
  public final short requiredQoP;

  public TargetMechInfo(CompoundSecMechValue mech, short requiredQoP)
  {
    this.mech = mech;
    this.requiredQoP = requiredQoP;
    // The target name bytes are read as UTF-8; a null target name leaves the realm "".
    GSSNTExportedName target = mech.as_mech().target_name();
    String name = "";
    if (target != null) {
      try {
        name = new String(target.getName(), "UTF-8");
      } catch (java.io.UnsupportedEncodingException e) {
        // UTF-8 is always there
      }
    }
    realm = name;
  }

  /**
   * 0 or more when a context made for this covers other: no other is needed, or the same realm and
   * at least the QoP other requires (1 when more); -1 otherwise.
   */
  public int compareTo(TargetMechInfo other)
  {
    // A null other needs no context, so any context covers it.
    if (other == null)
      return 1;
    // QoP values are compared as bit sets, and this must hold every bit other requires. For
    // example, 0x06 covers 0x02 and gives 1; 0x02 against 0x06, or 0x05 against 0x06, gives -1.
    if (!realm.equals(other.realm) || (requiredQoP & other.requiredQoP) != other.requiredQoP)
      return -1;
    return requiredQoP == other.requiredQoP ? 0 : 1;
  }
}
