/*
 * Stand-in for the host ORB's table of bidirectional listen points: per transport, the converter
 * between its listen points and a service context, the factories of adapters and bids for
 * bidirectional connections, and the end points its server connection managers export. The ORB
 * sends those end points with the requests it makes over the transport's connections, and takes
 * a peer's (see HostInterceptors).
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidFactory;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapterFactory;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BiDirListenpointTable {
  /** Converts a transport's listen points to a service context and back. */
  public interface ListenPointConverter {
    ServiceContext convert(ProfileBodyValue[] profiles);
    ProfileBodyValue[] convert(ServiceContext context);
  }

  private final Map<String, ListenPointConverter> _converters = new HashMap<String, ListenPointConverter>();
  private final Map<String, ProtocolAdapterFactory> _adapters = new HashMap<String, ProtocolAdapterFactory>();
  private final Map<String, ClientEngineBidFactory> _bids = new HashMap<String, ClientEngineBidFactory>();
  private final Map<String, List<ProfileBodyValue>> _endPoints = new HashMap<String, List<ProfileBodyValue>>();

  public synchronized void registerConverter(String transport, ListenPointConverter converter) {
    _converters.put(transport, converter);
  }

  public synchronized void registerFactory(String transport, ProtocolAdapterFactory factory) {
    _adapters.put(transport, factory);
  }

  public synchronized void registerFactory(String transport, ClientEngineBidFactory factory) {
    _bids.put(transport, factory);
  }

  public synchronized void updateEndPoints(String transport, ServerConnectionManager scm, ProfileBodyValue profile) {
    List<ProfileBodyValue> points = _endPoints.get(transport);
    if (points == null)
      _endPoints.put(transport, points = new ArrayList<ProfileBodyValue>());
    points.add(profile);
  }

  /** The service context of the end points exported for the transport, or null. */
  public synchronized ServiceContext endPointsContext(String transport) {
    List<ProfileBodyValue> points = _endPoints.get(transport);
    ListenPointConverter converter = _converters.get(transport);
    return points == null || converter == null ? null : converter.convert(points.toArray(new ProfileBodyValue[0]));
  }

  /** The end points a peer sent for the transport. */
  public synchronized ProfileBodyValue[] endPoints(String transport, ServiceContext context) {
    return _converters.get(transport).convert(context);
  }

  /** The end point ("host:port") a profile has for the transport, as its converter reads it, or null. */
  public synchronized String endPoint(String transport, ProfileBodyValue profile) {
    ListenPointConverter converter = _converters.get(transport);
    if (converter == null)
      return null;
    ProfileBodyValue point = converter.convert(converter.convert(new ProfileBodyValue[] {profile}))[0];
    return point.host + ":" + point.port;
  }

  public synchronized ProtocolAdapterFactory adapterFactory(String transport) {
    return _adapters.get(transport);
  }

  public synchronized ClientEngineBidFactory bidFactory(String transport) {
    return _bids.get(transport);
  }
}
