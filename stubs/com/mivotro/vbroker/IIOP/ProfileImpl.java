/*
 * Stand-in for the host ORB's IIOP profile.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.orb.ORB;

public class ProfileImpl extends ProfileBodyValue {
  public ProfileImpl(ORB orb) {
  }

  /** The value of an encoded IIOP profile, its components decoded by the registry. */
  public ProfileImpl(ORB orb, EntityRegistry registry, org.omg.IOP.TaggedProfile profile) {
    com.mivotro.vbroker.CORBA.portable.InputStream in = orb.create_cdr_input_stream(profile.profile_data);
    in.byteOrder(in.read_boolean());
    org.omg.IIOP.ProfileBody_1_1 body = org.omg.IIOP.ProfileBody_1_1Helper.read(in);
    in.destroy();
    version = new com.mivotro.vbroker.GIOP.Version(body.iiop_version.major, body.iiop_version.minor);
    host = body.host;
    port = body.port & 0xffff;
    object_key = body.object_key;
    components = new ComponentValue[body.components.length];
    for (int i = 0; i < components.length; i++)
      components[i] = registry.getComponentFactory(body.components[i].tag).create(body.components[i]);
  }

  /** The encoded form of this profile. */
  public org.omg.IOP.TaggedProfile toTaggedProfile(ORB orb) {
    org.omg.IOP.TaggedComponent[] tcs = new org.omg.IOP.TaggedComponent[components.length];
    for (int i = 0; i < tcs.length; i++)
      tcs[i] = components[i].toTaggedComponent();
    com.mivotro.vbroker.CORBA.portable.OutputStream out = orb.create_cdr_output_stream();
    out.write_boolean(false);
    org.omg.IIOP.ProfileBody_1_1Helper.write(out, new org.omg.IIOP.ProfileBody_1_1(new org.omg.IIOP.Version(version.major, version.minor),
        host, (short) port, object_key == null ? new byte[0] : object_key, tcs));
    org.omg.IOP.TaggedProfile profile = new org.omg.IOP.TaggedProfile(tag(), out.toByteArray());
    out.destroy();
    return profile;
  }

  public ProfileImpl(ORB orb, String host, int port, ComponentValue[] components) {
    this.host = host;
    this.port = port;
    if (components != null)
      this.components = components;
  }
}
