/*
 * Stand-in for the host ORB's helper of the bidirectional HIOP service context: CDR
 * sequence<struct ListenPoint {string host; short port; string path; long reserved;}>.
 */
package com.mivotro.vbroker.HIOP;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class BiDirHIOPServiceContextHelper {
  public static void write(OutputStream out, BiDirHIOPServiceContext value) {
    out.write_ulong(value.listen_points.length);
    for (ListenPoint p : value.listen_points) {
      out.write_string(p.host);
      out.write_short(p.port);
      out.write_string(p.path);
      out.write_long(p.reserved);
    }
  }

  public static BiDirHIOPServiceContext read(InputStream in) {
    ListenPoint[] points = new ListenPoint[in.read_ulong()];
    for (int i = 0; i < points.length; i++)
      points[i] = new ListenPoint(in.read_string(), in.read_short(), in.read_string(), in.read_long());
    return new BiDirHIOPServiceContext(points);
  }
}
