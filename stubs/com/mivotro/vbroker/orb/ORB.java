/*
 * Stand-in for the host ORB. org.omg.CORBA.ORB.init(args, props) with
 * org.omg.CORBA.ORBClass=com.mivotro.vbroker.orb.ORB creates it. Like the host it merges the
 * system properties and props into its PropertyManager, serves the host's initial references
 * (VBPropertyManager, VBLogRegistry, VisiBrokerInterceptorControl and the names added to its
 * ServiceResolver), and runs the ORB initializers named by the standard
 * org.omg.PortableInterceptor.ORBInitializerClass.<class> properties, then the security service's
 * initializer when vbroker.security.disable is false, with an ORBInitInfoExt whose orb() is this
 * ORB, after the service loaders named by vbroker.orb.serviceLoaders. The CORBA work (TypeCodes, streams, codecs, GIOP, POA, interceptors) is handed on to a
 * JacORB ORB, inside whose initialization those initializers run; its Anys are handed out as
 * com.mivotro.vbroker.CORBA.Any, as are those of its codecs and PICurrent. The host's transports (server engines, client engines and their
 * bids, component factories) sit on JacORB's pluggable transport: see EngineFactories and
 * HostInterceptors.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.GIOP.Version;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.Logging.LogRegistry;
import com.mivotro.vbroker.PortableServerExt.ServerEnginePolicy;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidPortfolio;
import com.mivotro.vbroker.ProtocolEngine.EngineManager;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnector;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptor;
import com.mivotro.vbroker.properties.PropertyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

public class ORB extends com.mivotro.vbroker.CORBA.ORB {
  private static final String INITIALIZER = "org.omg.PortableInterceptor.ORBInitializerClass.";
  private static final ThreadLocal<ORB> initializing = new ThreadLocal<ORB>();
  /** The host's HTTPS transport, and the service context its bidirectional listen points go in. */
  static final String HIOPS = "hiops";
  static final int BI_DIR_HIOP = 1447645959;

  private org.omg.CORBA.ORB _jacorb;
  private final PropertyManager _pm = new PropertyManager();
  private final Map<String, org.omg.CORBA.Object> _refs = new HashMap<String, org.omg.CORBA.Object>();
  private final Map<String, ServiceResolverInterceptor> _resolvers = new HashMap<String, ServiceResolverInterceptor>();
  private final Map<Object, DelegateImpl> _delegates = new WeakHashMap<Object, DelegateImpl>();
  private final List<ORBInitializer> _initializers = new ArrayList<ORBInitializer>();
  private RuntimeException _failure;
  private static final Map<org.omg.CORBA.ORB, ORB> hosts = java.util.Collections.synchronizedMap(new WeakHashMap<org.omg.CORBA.ORB, ORB>());
  private final HostInterceptors _interceptors = new HostInterceptors(this);
  private final EngineManager _engines = new EngineManager(this);
  private final EntityRegistry _registry = new EntityRegistry();
  private final com.mivotro.vbroker.IIOP.BiDirListenpointTable _listenpoints = new com.mivotro.vbroker.IIOP.BiDirListenpointTable();
  private final List<com.mivotro.vbroker.interceptor.ServiceLoader> _loaders = new ArrayList<com.mivotro.vbroker.interceptor.ServiceLoader>();
  private final Map<String, List<ServerRequestInterceptor>> _poaInterceptors = new HashMap<String, List<ServerRequestInterceptor>>();
  private EngineFactories.Server _server;
  private final Map<String, BiDirPeer> _biDirPeers = new java.util.concurrent.ConcurrentHashMap<String, BiDirPeer>();

  protected void set_parameters(String[] args, Properties props) {
    _pm.addAll(System.getProperties());
    if (props != null)
      _pm.addAll(props);
    _refs.put("VBPropertyManager", _pm);
    _refs.put("VBLogRegistry", new LogRegistry());
    _refs.put("VisiBrokerInterceptorControl", new InterceptorManagerControl(this));

    Properties jacorb = new Properties();
    for (Enumeration e = _pm.propertyNames(""); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      if (key.startsWith(INITIALIZER))
        _initializers.add((ORBInitializer) newInstance(key.substring(INITIALIZER.length())));
      else if (props != null && props.containsKey(key))
        jacorb.put(key, props.get(key));
    }
    for (String loader : _pm.getString("vbroker.orb.serviceLoaders", "").split(","))
      if (!loader.trim().isEmpty())
        _loaders.add((com.mivotro.vbroker.interceptor.ServiceLoader) newInstance(loader.trim()));
    if ("false".equalsIgnoreCase(_pm.getString("vbroker.security.disable", "true")))
      _initializers.add((ORBInitializer) newInstance("com.borland.security.core.Initializer"));
    jacorb.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
    jacorb.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
    jacorb.put(INITIALIZER + Bridge.class.getName(), "");
    jacorb.put("jacorb.transport.factories", EngineFactories.class.getName());
    initializing.set(this);
    try {
      _jacorb = org.omg.CORBA.ORB.init(args, jacorb);
    } finally {
      initializing.remove();
    }
    if (_failure != null)
      throw _failure;
  }

  private static Object newInstance(String className) {
    try {
      return Class.forName(className, true, Thread.currentThread().getContextClassLoader())
          .getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new org.omg.CORBA.INITIALIZE("Cannot create ORB initializer " + className + ": " + e);
    }
  }

  /**
   * Runs this ORB's initializers within JacORB's initialization, with the host's ORBInitInfoExt.
   * JacORB ignores what an initializer throws, so the first failure is kept for ORB.init to throw.
   */
  public static class Bridge extends org.omg.CORBA.LocalObject implements ORBInitializer {
    private ORB _orb;
    private InitInfo _info;

    public void pre_init(org.omg.PortableInterceptor.ORBInitInfo info) {
      _orb = initializing.get();
      _orb._jacorb = ((org.jacorb.orb.portableInterceptor.ORBInitInfoImpl) info).getORB();
      hosts.put(_orb._jacorb, _orb);
      _info = new InitInfo(_orb, info);
      try {
        info.add_ior_interceptor(_orb._interceptors);
        info.add_client_request_interceptor(_orb._interceptors);
        info.add_server_request_interceptor(_orb._interceptors);
      } catch (org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName e) {
        throw new org.omg.CORBA.INITIALIZE(e.toString());
      }
      info.register_policy_factory(ServerEnginePolicy.TYPE, new EnginePolicyFactory());
      try {
        for (com.mivotro.vbroker.interceptor.ServiceLoader l : _orb._loaders)
          l.init(_orb);
        for (ORBInitializer i : _orb._initializers)
          i.pre_init(_info);
      } catch (RuntimeException e) {
        _orb._failure = e;
      }
    }

    public void post_init(org.omg.PortableInterceptor.ORBInitInfo info) {
      try {
        for (ORBInitializer i : _orb._failure == null ? _orb._initializers : new ArrayList<ORBInitializer>())
          i.post_init(_info);
        for (com.mivotro.vbroker.interceptor.ServiceLoader l : _orb._failure == null ? _orb._loaders : new ArrayList<com.mivotro.vbroker.interceptor.ServiceLoader>())
          l.init_complete(_orb);
      } catch (RuntimeException e) {
        _orb._failure = e;
      }
    }
  }

  /** The host ORB whose initialization started the JacORB ORB. */
  static ORB of(org.omg.CORBA.ORB jacorb) {
    return hosts.get(jacorb);
  }

  HostInterceptors interceptors() {
    return _interceptors;
  }

  public PropertyManager getPropertyManager() { return _pm; }
  public EngineManager protocolManager() { return _engines; }
  public EntityRegistry getEntityRegistry() { return _registry; }
  public com.mivotro.vbroker.IIOP.BiDirListenpointTable listenpointTable() { return _listenpoints; }
  public com.mivotro.vbroker.CORBA.portable.OutputStream create_cdr_output_stream() { return new com.mivotro.vbroker.CORBA.portable.OutputStream(_jacorb); }
  public com.mivotro.vbroker.CORBA.portable.InputStream create_cdr_input_stream(byte[] data) { return new com.mivotro.vbroker.CORBA.portable.InputStream(_jacorb, data); }

  public String getLocalHost() {
    return _pm.getString("vbroker.orb.localhost", "127.0.0.1");
  }

  /**
   * The host's bind, within this ORB: the initial reference of that name (or any, for a null
   * name) that is of the repository id.
   */
  public org.omg.CORBA.Object bind(String repId, String name, String host, com.mivotro.vbroker.CORBA.BindOptions options) {
    for (Map.Entry<String, org.omg.CORBA.Object> e : new ArrayList<Map.Entry<String, org.omg.CORBA.Object>>(_refs.entrySet()))
      if ((name == null || name.equals(e.getKey())) && isA(e.getValue(), repId))
        return e.getValue();
    throw new org.omg.CORBA.OBJECT_NOT_EXIST("No " + repId + (name == null ? "" : " named " + name));
  }

  private static boolean isA(org.omg.CORBA.Object obj, String repId) {
    try {
      return obj._is_a(repId);
    } catch (org.omg.CORBA.NO_IMPLEMENT e) {
      return false;
    }
  }

  /** The host's bind of an object id in a POA of this ORB (its path below the root POA). */
  public org.omg.CORBA.Object bind(String poaName, byte[] objectId, String host, com.mivotro.vbroker.CORBA.BindOptions options) {
    try {
      org.omg.PortableServer.POA poa = org.omg.PortableServer.POAHelper.narrow(resolve_initial_references("RootPOA"));
      for (String name : poaName.isEmpty() ? new String[0] : poaName.split("/"))
        poa = poa.find_POA(name, false);
      return poa.id_to_reference(objectId);
    } catch (Exception e) {
      throw new org.omg.CORBA.OBJECT_NOT_EXIST("Cannot bind " + poaName + ": " + e);
    }
  }

  /** Records a server request interceptor of the POA of that full name, once. */
  public synchronized void addServerRequestInterceptor(String poaName, ServerRequestInterceptor interceptor) {
    List<ServerRequestInterceptor> list = _poaInterceptors.get(poaName);
    if (list == null)
      _poaInterceptors.put(poaName, list = new ArrayList<ServerRequestInterceptor>());
    if (!list.contains(interceptor))
      list.add(interceptor);
  }

  synchronized List<ServerRequestInterceptor> serverRequestInterceptors(String poaName) {
    List<ServerRequestInterceptor> list = _poaInterceptors.get(poaName);
    return list == null ? new ArrayList<ServerRequestInterceptor>() : new ArrayList<ServerRequestInterceptor>(list);
  }

  /** The IOR of a reference as a value: its IIOP profiles with their components decoded. */
  public IORValue objectToIor(org.omg.CORBA.Object obj) {
    org.jacorb.orb.ParsedIOR pior = ((org.jacorb.orb.Delegate) ((ObjectImpl) obj)._get_delegate()).getParsedIOR();
    List<ProfileValue> profiles = new ArrayList<ProfileValue>();
    for (Object o : pior.getProfiles()) {
      if (!(o instanceof org.jacorb.orb.iiop.IIOPProfile))
        continue;
      org.jacorb.orb.iiop.IIOPProfile p = (org.jacorb.orb.iiop.IIOPProfile) o;
      org.jacorb.orb.iiop.IIOPAddress address = (org.jacorb.orb.iiop.IIOPAddress) p.getAddress();
      org.omg.IOP.TaggedComponent[] tcs = p.getComponents().asArray();
      ComponentValue[] components = new ComponentValue[tcs.length];
      for (int i = 0; i < tcs.length; i++)
        components[i] = _registry.getComponentFactory(tcs[i].tag).create(tcs[i]);
      ProfileImpl profile = new ProfileImpl(this, address.getHostName(), address.getPort(), components);
      profile.version = new Version(p.version().major, p.version().minor);
      profile.object_key = p.get_object_key();
      profiles.add(profile);
    }
    return new IORValue(pior.getTypeId(), profiles.toArray(new ProfileValue[0]));
  }

  /** The reference of an IOR value (its IIOP profiles). */
  public org.omg.CORBA.Object iorToObject(IORValue ior) {
    org.omg.IOP.TaggedProfile[] profiles = new org.omg.IOP.TaggedProfile[ior.profiles.length];
    for (int i = 0; i < profiles.length; i++)
      profiles[i] = ((ProfileImpl) ior.profiles[i]).toTaggedProfile(this);
    org.omg.CORBA.portable.OutputStream out = _jacorb.create_output_stream();
    org.omg.IOP.IORHelper.write(out, new org.omg.IOP.IOR(ior.type_id, profiles));
    return out.create_input_stream().read_Object();
  }

  /**
   * Has every client engine bid on target, and gives the connector of the lowest bid, which knows
   * the name of the engine (the transport) that made it.
   */
  com.mivotro.vbroker.IIOP.ProtocolConnector bid(org.omg.CORBA.Object target) {
    final IORValue ior = objectToIor(target);
    final List<ClientEngineBid> bids = new ArrayList<ClientEngineBid>();
    final List<String> engines = new ArrayList<String>();
    final String[] engine = new String[1];
    ClientEngineBidPortfolio portfolio = new ClientEngineBidPortfolio() {
      public void addBid(ClientEngineBid bid) {
        bids.add(bid);
        engines.add(engine[0]);
      }

      public ProtocolConnector getConnector(long wait) {
        int best = -1;
        for (int i = 0; i < bids.size(); i++)
          if (best < 0 || bids.get(i).bid() < bids.get(best).bid())
            best = i;
        if (best < 0)
          throw new org.omg.CORBA.TRANSIENT("No client engine can reach " + ior.type_id);
        com.mivotro.vbroker.IIOP.ProtocolConnector connector = (com.mivotro.vbroker.IIOP.ProtocolConnector) bids.get(best).getConnector(wait);
        connector.transport = engines.get(best);
        return connector;
      }
    };
    for (Map.Entry<String, ClientEngine> e : _engines.clientEngines().entrySet()) {
      engine[0] = e.getKey();
      e.getValue().getBid(target, ior, null, portfolio);
    }
    return (com.mivotro.vbroker.IIOP.ProtocolConnector) portfolio.getConnector(0);
  }

  /**
   * Keeps the connection of a request that carries a peer's bidirectional HTTPS listen points, for
   * the calls to references with one of those end points.
   */
  void acceptBiDir(com.mivotro.vbroker.IOP.ServiceContext context, org.jacorb.orb.giop.GIOPConnection connection) {
    for (ProfileBodyValue point : _listenpoints.endPoints(HIOPS, context))
      _biDirPeers.put(point.host + ":" + point.port, new BiDirPeer(point, connection));
  }

  /** The peer whose connection serves calls to the IIOP profile: one with its HTTPS end point, or null. */
  BiDirPeer biDirPeer(org.omg.IOP.TaggedProfile profile) {
    if (_biDirPeers.isEmpty() || profile.tag != org.omg.IOP.TAG_INTERNET_IOP.value)
      return null;
    String point = _listenpoints.endPoint(HIOPS, new ProfileImpl(this, _registry, profile));
    return point == null ? null : _biDirPeers.get(point);
  }

  /**
   * The connector of the bid that the listen point table's HTTPS bid factory makes on the peer's
   * end point, over the connection the peer's request came in on.
   */
  com.mivotro.vbroker.IIOP.ProtocolConnector biDirConnector(BiDirPeer peer) {
    ManagedClientEngineBid bid = _listenpoints.bidFactory(HIOPS).create(_engines.clientEngines().get(HIOPS), peer.point);
    com.mivotro.vbroker.IIOP.ProtocolConnector connector = (com.mivotro.vbroker.IIOP.ProtocolConnector) bid.getConnector(0);
    connector.connected(((EngineFactories.Served) peer.connection.getTransport()).host);
    return connector;
  }

  /** A peer's bidirectional end point and the connection its request came in on. */
  static class BiDirPeer {
    final ProfileBodyValue point;
    final org.jacorb.orb.giop.GIOPConnection connection;

    BiDirPeer(ProfileBodyValue point, org.jacorb.orb.giop.GIOPConnection connection) {
      this.point = point;
      this.connection = connection;
    }
  }

  /** The listener that has the JacORB ORB's POAs serve the requests coming in on a connection. */
  org.jacorb.orb.giop.RequestListener requestListener() {
    return ((org.jacorb.orb.ORB) _jacorb).getBasicAdapter().getRequestListener();
  }

  /** Called by the JacORB listener that the server engines' connections go to. */
  void serveWith(EngineFactories.Server server) {
    _server = server;
    for (String engine : _pm.getString("vbroker.se.default", "iiop_tp").split(","))
      _engines.getServerEngine(engine.trim());
  }

  /** Serves GIOP on a connection a server engine accepted. */
  public void serve(com.mivotro.vbroker.ProtocolEngine.Connection connection) {
    _server.deliver(connection);
  }

  /** Makes the server engine policy from the engines' names (a string sequence). */
  static class EnginePolicyFactory extends org.omg.CORBA.LocalObject implements org.omg.PortableInterceptor.PolicyFactory {
    public org.omg.CORBA.Policy create_policy(int type, org.omg.CORBA.Any value) {
      return new ServerEnginePolicy(org.omg.CORBA.StringSeqHelper.extract(value));
    }
  }

  void register(String name, org.omg.CORBA.Object obj) throws org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName {
    if (_refs.containsKey(name) || _resolvers.containsKey(name))
      throw new org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName(name + " is already registered");
    _refs.put(name, obj);
  }

  /** Makes name resolvable through the resolver (the host's ServiceResolver). */
  public void addResolver(String name, ServiceResolverInterceptor resolver) {
    _resolvers.put(name, resolver);
  }

  public org.omg.CORBA.Object resolve_initial_references(String name) throws InvalidName {
    if (_refs.containsKey(name))
      return _refs.get(name);
    if (_resolvers.containsKey(name))
      return _resolvers.get(name).resolve(name);
    if (name.equals("CodecFactory"))
      return new HostAnys.Factory(org.omg.IOP.CodecFactoryHelper.narrow(_jacorb.resolve_initial_references(name)));
    if (name.equals("PICurrent"))
      return new HostAnys.Current(org.omg.PortableInterceptor.CurrentHelper.narrow(_jacorb.resolve_initial_references(name)));
    return _jacorb.resolve_initial_references(name);
  }

  public String[] list_initial_services() {
    List<String> names = new ArrayList<String>(_refs.keySet());
    names.addAll(_resolvers.keySet());
    names.addAll(Arrays.asList(_jacorb.list_initial_services()));
    return names.toArray(new String[0]);
  }

  public org.omg.CORBA.Any create_any() {
    return new com.mivotro.vbroker.CORBA.Any(_jacorb.create_any());
  }

  /** The host's delegate of an object reference, which knows the connection the host opened for it. */
  public synchronized DelegateImpl getDelegate(org.omg.CORBA.Object obj) {
    Object key = ((ObjectImpl) obj)._get_delegate();
    DelegateImpl d = _delegates.get(key);
    if (d == null)
      _delegates.put(key, d = new DelegateImpl());
    return d;
  }

  public void run() { _jacorb.run(); }
  public void shutdown(boolean wait) {
    shutdownLoaders();
    _jacorb.shutdown(wait);
  }

  public void destroy() {
    shutdownLoaders();
    _jacorb.destroy();
  }

  /** Shuts the service loaders down, once. */
  private synchronized void shutdownLoaders() {
    for (com.mivotro.vbroker.interceptor.ServiceLoader l : _loaders)
      l.shutdown(this);
    _loaders.clear();
  }

  protected void set_parameters(java.applet.Applet app, Properties props) { set_parameters((String[]) null, props); }

  public org.omg.CORBA.Object string_to_object(String a0) { return _jacorb.string_to_object(a0); }
  public String object_to_string(org.omg.CORBA.Object a0) { return _jacorb.object_to_string(a0); }
  public org.omg.CORBA.NVList create_list(int a0) { return _jacorb.create_list(a0); }
  public org.omg.CORBA.NamedValue create_named_value(String a0, org.omg.CORBA.Any a1, int a2) { return _jacorb.create_named_value(a0, a1, a2); }
  public org.omg.CORBA.ExceptionList create_exception_list() { return _jacorb.create_exception_list(); }
  public org.omg.CORBA.ContextList create_context_list() { return _jacorb.create_context_list(); }
  public org.omg.CORBA.Context get_default_context() { return _jacorb.get_default_context(); }
  public org.omg.CORBA.Environment create_environment() { return _jacorb.create_environment(); }
  public void send_multiple_requests_oneway(org.omg.CORBA.Request[] a0) { _jacorb.send_multiple_requests_oneway(a0); }
  public void send_multiple_requests_deferred(org.omg.CORBA.Request[] a0) { _jacorb.send_multiple_requests_deferred(a0); }
  public boolean poll_next_response() { return _jacorb.poll_next_response(); }
  public org.omg.CORBA.Request get_next_response() throws org.omg.CORBA.WrongTransaction { return _jacorb.get_next_response(); }
  public org.omg.CORBA.TypeCode create_struct_tc(String a0, String a1, org.omg.CORBA.StructMember[] a2) { return _jacorb.create_struct_tc(a0, a1, a2); }
  public org.omg.CORBA.TypeCode create_union_tc(String a0, String a1, org.omg.CORBA.TypeCode a2, org.omg.CORBA.UnionMember[] a3) { return _jacorb.create_union_tc(a0, a1, a2, a3); }
  public org.omg.CORBA.TypeCode create_enum_tc(String a0, String a1, String[] a2) { return _jacorb.create_enum_tc(a0, a1, a2); }
  public org.omg.CORBA.TypeCode create_alias_tc(String a0, String a1, org.omg.CORBA.TypeCode a2) { return _jacorb.create_alias_tc(a0, a1, a2); }
  public org.omg.CORBA.TypeCode create_exception_tc(String a0, String a1, org.omg.CORBA.StructMember[] a2) { return _jacorb.create_exception_tc(a0, a1, a2); }
  public org.omg.CORBA.TypeCode create_interface_tc(String a0, String a1) { return _jacorb.create_interface_tc(a0, a1); }
  public org.omg.CORBA.TypeCode create_string_tc(int a0) { return _jacorb.create_string_tc(a0); }
  public org.omg.CORBA.TypeCode create_wstring_tc(int a0) { return _jacorb.create_wstring_tc(a0); }
  public org.omg.CORBA.TypeCode create_sequence_tc(int a0, org.omg.CORBA.TypeCode a1) { return _jacorb.create_sequence_tc(a0, a1); }
  public org.omg.CORBA.TypeCode create_recursive_sequence_tc(int a0, int a1) { return _jacorb.create_recursive_sequence_tc(a0, a1); }
  public org.omg.CORBA.TypeCode create_array_tc(int a0, org.omg.CORBA.TypeCode a1) { return _jacorb.create_array_tc(a0, a1); }
  public org.omg.CORBA.TypeCode get_primitive_tc(org.omg.CORBA.TCKind a0) { return _jacorb.get_primitive_tc(a0); }
  public org.omg.CORBA.portable.OutputStream create_output_stream() { return _jacorb.create_output_stream(); }
  public org.omg.CORBA.Policy create_policy(int type, org.omg.CORBA.Any value) throws org.omg.CORBA.PolicyError { return _jacorb.create_policy(type, value); }
}
