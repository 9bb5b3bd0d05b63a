/*
 * Stand-in for the gatekeeper, a separate server of the host product that fronts servers it
 * cannot reach: a server behind it calls out to its callback end point (a callback listener of
 * type vbroker.gatekeeper.callback.listener.type, default SSL, made by the factory the security
 * service registers; its properties have the prefix vbroker.gatekeeper.callback.listener.) and
 * exports its objects through the alias manager; each call the gatekeeper receives on an exported
 * object goes to the server over that server's callback connection, its arguments and reply
 * copied as they are; its forwarding POA has the gatekeeper support policy, so their references
 * carry the server's mechanism list alone. For the call out, the gatekeeper has the security
 * service's gatekeeper support mark up the callback connection with the PeerInfo of the
 * gatekeeper's own mechanism a client can use (that of the alias manager's reference;
 * BidHelper.markUp), and the request with it and the chain of the gatekeeper's Certificate#CLIENT
 * identity (ClientHelper.prepareRequest). Only one server at a time is fronted this way.
 *
 *   java com.mivotro.vbroker.gatekeeper.Gatekeeper <properties> <alias manager reference file>
 */
package com.mivotro.vbroker.gatekeeper;

import com.borland.security.support.gatekeeper.GATEKEEPER_SUPPORT_POLICY;
import com.borland.security.support.gatekeeper.Manager;
import com.mivotro.vbroker.GIOP.GiopConnection;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IIOP.ProtocolConnector;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidPortfolio;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.orb.ORB;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

public class Gatekeeper implements CallbackConnectionManager {
  private static final String PREFIX = "vbroker.gatekeeper.callback.listener.";
  /** The gatekeepers of the ORBs, by ORB. */
  private static final Map<org.omg.CORBA.ORB, Gatekeeper> gatekeepers = new ConcurrentHashMap<org.omg.CORBA.ORB, Gatekeeper>();

  private final ORB _orb;
  private ProfileBodyValue _profile;
  private final Map<Integer, GiopConnection> _callbacks = new ConcurrentHashMap<Integer, GiopConnection>();
  /** The exported server objects, by their object id in the gatekeeper, and by their delegate. */
  private final Map<String, Export> _exports = new ConcurrentHashMap<String, Export>();
  private final Map<Object, Export> _targets = new ConcurrentHashMap<Object, Export>();
  private POA _forward;
  /** The alias manager, whose reference carries the gatekeeper's own mechanisms. */
  private org.omg.CORBA.Object _aliases;

  private static class Export {
    org.omg.CORBA.Object alias;
    org.omg.CORBA.Object target;
    String[] ids;
    GiopConnection connection;
  }

  public static void main(String[] args) throws Exception {
    Properties props = new Properties();
    try (FileInputStream in = new FileInputStream(args[0])) {
      props.load(in);
    }
    ORB orb = orb(props);
    Files.writeString(Path.of(args[1]), orb.object_to_string(start(orb)));
    System.out.println("Gatekeeper serving; alias manager in " + args[1]);
    orb.run();
  }

  /** The ORB of a gatekeeper: the host ORB with the gatekeeper's request interceptor. */
  public static ORB orb(Properties props) {
    Properties all = new Properties();
    all.putAll(props);
    all.put("org.omg.PortableInterceptor.ORBInitializerClass." + Init.class.getName(), "");
    return (ORB) org.omg.CORBA.ORB.init(new String[0], all);
  }

  /** Starts the gatekeeper of the ORB; the reference of its alias manager. */
  public static org.omg.CORBA.Object start(ORB orb) throws Exception {
    Gatekeeper gatekeeper = new Gatekeeper(orb);
    gatekeepers.put(orb, gatekeeper);
    return gatekeeper.serve();
  }

  private Gatekeeper(ORB orb) {
    _orb = orb;
  }

  public String getHostName() {
    return _orb.getPropertyManager().getString("vbroker.gatekeeper.callback.host", _orb.getLocalHost());
  }

  public ProfileValue profile() {
    return _profile;
  }

  public void profile(ProfileBodyValue profile) {
    _profile = profile;
  }

  private org.omg.CORBA.Object serve() throws Exception {
    String type = _orb.getPropertyManager().getString(PREFIX + "type", "SSL");
    CallbackListenerFactory factory = _orb.protocolManager().getCallbackListenerFactory(type);
    if (factory == null)
      throw new org.omg.CORBA.INITIALIZE("No callback listener of type " + type);
    CallbackListener listener = factory.create(this, PREFIX);
    Thread accept = new Thread(new Runnable() {
      public void run() {
        for (int tag = 1; ; tag++) {
          try {
            _callbacks.put(tag, (GiopConnection) listener.accept(tag));
          } catch (RuntimeException e) {
            return;
          }
        }
      }
    }, "Gatekeeper callbacks");
    accept.setDaemon(true);
    accept.start();

    _orb.protocolManager().addCE("gatekeeper", new ClientEngine() {
      public void getBid(org.omg.CORBA.Object target, IORValue ior, org.omg.CORBA.Policy[] policies, ClientEngineBidPortfolio portfolio) {
        bid(target, ior, policies, portfolio);
      }
    });
    POA root = POAHelper.narrow(_orb.resolve_initial_references("RootPOA"));
    org.omg.CORBA.Any forwarding = _orb.create_any();
    forwarding.insert_boolean(false);
    _forward = root.create_POA("gatekeeper", root.the_POAManager(), new org.omg.CORBA.Policy[] {
        _orb.create_policy(GATEKEEPER_SUPPORT_POLICY.value, forwarding),
        root.create_id_assignment_policy(org.omg.PortableServer.IdAssignmentPolicyValue.USER_ID),
        root.create_id_uniqueness_policy(org.omg.PortableServer.IdUniquenessPolicyValue.MULTIPLE_ID),
        root.create_servant_retention_policy(org.omg.PortableServer.ServantRetentionPolicyValue.NON_RETAIN),
        root.create_request_processing_policy(org.omg.PortableServer.RequestProcessingPolicyValue.USE_DEFAULT_SERVANT)});
    _forward.set_servant(new Forward());
    root.the_POAManager().activate();
    return _aliases = root.servant_to_reference(new Aliases());
  }

  /** The client engine of exported objects: their callback connection wins over any other bid. */
  private void bid(org.omg.CORBA.Object target, IORValue ior, org.omg.CORBA.Policy[] policies, ClientEngineBidPortfolio portfolio) {
    Export export = _targets.get(((ObjectImpl) target)._get_delegate());
    if (export == null)
      return;
    portfolio.addBid(new ManagedClientEngineBid() {
      public int bid() { return Integer.MIN_VALUE; }
      public org.omg.CORBA.Object target() { return target; }
      public com.mivotro.vbroker.ProtocolEngine.ProtocolConnector getConnector(long wait) {
        return new ProtocolConnector(_orb, null, this, ior, (ProfileBodyValue) ior.profiles[0], 0, wait);
      }
      public com.mivotro.vbroker.ProtocolEngine.ProtocolConnection connect(String host, long wait) {
        return export.connection;
      }
    });
  }

  /** The alias manager: getCallbackEndpoint() and exportWebServerAs(obj, ids, stream id). */
  private class Aliases extends Servant implements InvokeHandler {
    public String[] _all_interfaces(POA poa, byte[] id) {
      return new String[] {AliasManagerHelper.id()};
    }

    public OutputStream _invoke(String operation, InputStream in, ResponseHandler handler) {
      OutputStream out;
      if (operation.equals("getCallbackEndpoint")) {
        out = handler.createReply();
        org.omg.IOP.TaggedProfileHelper.write(out, ((ProfileImpl) _profile).toTaggedProfile(_orb));
      } else if (operation.equals("exportWebServerAs")) {
        Export export = new Export();
        export.target = in.read_Object();
        export.ids = org.omg.CORBA.StringSeqHelper.read(in);
        export.connection = _callbacks.get(in.read_long());
        if (export.connection == null)
          throw new org.omg.CORBA.BAD_PARAM("No callback connection of that stream id");
        String id = String.valueOf(_exports.size() + 1);
        _exports.put(id, export);
        _targets.put(((ObjectImpl) export.target)._get_delegate(), export);
        out = handler.createReply();
        try {
          export.alias = _forward.create_reference_with_id(id.getBytes(), export.ids[0]);
        } catch (org.omg.PortableServer.POAPackage.WrongPolicy e) {
          throw new org.omg.CORBA.INTERNAL(e.toString());
        }
        out.write_Object(export.alias);
      } else {
        throw new BAD_OPERATION(operation);
      }
      return out;
    }
  }

  /** The servant of every exported object: the call goes to its server as it is. */
  private class Forward extends Servant implements InvokeHandler {
    public String[] _all_interfaces(POA poa, byte[] id) {
      return _exports.get(new String(id)).ids;
    }

    public OutputStream _invoke(String operation, InputStream in, ResponseHandler handler) {
      Export export;
      try {
        export = _exports.get(new String(org.omg.PortableServer.CurrentHelper.narrow(
            _orb.resolve_initial_references("POACurrent")).get_object_id()));
      } catch (Exception e) {
        throw new org.omg.CORBA.OBJECT_NOT_EXIST(e.toString());
      }
      byte[] args = rest(in);
      while (true) {
        OutputStream request = ((ObjectImpl) export.target)._request(operation, true);
        request.write_octet_array(args, 0, args.length);
        try {
          return copy(((ObjectImpl) export.target)._invoke(request), handler.createReply());
        } catch (ApplicationException e) {
          return copy(e.getInputStream(), handler.createExceptionReply());
        } catch (RemarshalException e) {
          // again
        }
      }
    }

    private OutputStream copy(InputStream in, OutputStream out) {
      byte[] data = rest(in);
      out.write_octet_array(data, 0, data.length);
      return out;
    }

    /** The octets of the stream not read yet. */
    private byte[] rest(InputStream in) {
      try {
        byte[] data = new byte[in.available()];
        in.read_octet_array(data, 0, data.length);
        return data;
      } catch (java.io.IOException e) {
        throw new org.omg.CORBA.MARSHAL(e.toString());
      }
    }
  }

  /** Has the gatekeeper support mark up each call going out to an exported object's server. */
  public static class Init extends LocalObject implements org.omg.PortableInterceptor.ORBInitializer {
    public void pre_init(ORBInitInfo info) {
      ORB orb = (ORB) ((com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt) info).orb();
      try {
        info.add_client_request_interceptor(new MarkUp(orb));
      } catch (org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName e) {
        throw new org.omg.CORBA.INITIALIZE(e.toString());
      }
    }

    public void post_init(ORBInitInfo info) {
    }
  }

  private static class MarkUp extends LocalObject implements ClientRequestInterceptor {
    private final ORB _orb;

    MarkUp(ORB orb) {
      _orb = orb;
    }

    public void send_request(ClientRequestInfo ri) {
      Gatekeeper gatekeeper = gatekeepers.get(_orb);
      Export export = gatekeeper == null ? null : gatekeeper._targets.get(((ObjectImpl) ri.target())._get_delegate());
      if (export == null)
        return;
      try {
        Manager manager = (Manager) _orb.resolve_initial_references("VBGatekeeperCSI");
        manager.getBidHelper().markUp(export.alias, _orb.objectToIor(gatekeeper._aliases), export.connection);
        manager.getClientHelper().prepareRequest(ri, export.connection);
      } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
        // no gatekeeper support in this ORB
      }
    }

    public void send_poll(ClientRequestInfo ri) { }
    public void receive_reply(ClientRequestInfo ri) { }
    public void receive_exception(ClientRequestInfo ri) { }
    public void receive_other(ClientRequestInfo ri) { }
    public String name() { return "Gatekeeper"; }
    public void destroy() { }
  }
}
