/*
 * Stand-in for the host ORB's codec factory (initial reference CodecFactory and
 * ORBInitInfo.codec_factory()) and PICurrent: JacORB's, with every Any they hand out a
 * com.mivotro.vbroker.CORBA.Any.
 */
package com.mivotro.vbroker.orb;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.TypeCode;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.IOP.CodecPackage.FormatMismatch;
import org.omg.IOP.CodecPackage.InvalidTypeForEncoding;
import org.omg.IOP.CodecPackage.TypeMismatch;
import org.omg.IOP.Encoding;
import org.omg.PortableInterceptor.InvalidSlot;

final class HostAnys {
  private HostAnys() {
  }

  static Any host(Any any) {
    return any == null || any instanceof com.mivotro.vbroker.CORBA.Any ? any : new com.mivotro.vbroker.CORBA.Any(any);
  }

  static class Factory extends LocalObject implements CodecFactory {
    private final CodecFactory _factory;

    Factory(CodecFactory factory) {
      _factory = factory;
    }

    public Codec create_codec(Encoding encoding) throws UnknownEncoding {
      return new HostCodec(_factory.create_codec(encoding));
    }
  }

  static class HostCodec extends LocalObject implements Codec {
    private final Codec _codec;

    HostCodec(Codec codec) {
      _codec = codec;
    }

    public byte[] encode(Any data) throws InvalidTypeForEncoding { return _codec.encode(data); }
    public Any decode(byte[] data) throws FormatMismatch { return host(_codec.decode(data)); }
    public byte[] encode_value(Any data) throws InvalidTypeForEncoding { return _codec.encode_value(data); }
    public Any decode_value(byte[] data, TypeCode type) throws FormatMismatch, TypeMismatch { return host(_codec.decode_value(data, type)); }
  }

  static class Current extends LocalObject implements org.omg.PortableInterceptor.Current {
    private final org.omg.PortableInterceptor.Current _current;

    Current(org.omg.PortableInterceptor.Current current) {
      _current = current;
    }

    public Any get_slot(int id) throws InvalidSlot { return host(_current.get_slot(id)); }
    public void set_slot(int id, Any data) throws InvalidSlot { _current.set_slot(id, data); }
  }
}
