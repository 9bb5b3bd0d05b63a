/*
 * Example that plays the host and a server application: it starts the stand-in ORB with the
 * properties file named first, activates one servant in the root POA (served by the server
 * engines of vbroker.se.default), writes its reference to the file named second and serves until
 * it is stopped. The servant's operation greet(name) answers "Hello <name>"; relay(reference,
 * name) calls greet on that reference and answers its reply. Each prints the caller the security
 * Current sees.
 *
 *   java example.SecureServer <properties> <reference file>
 */
package example;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import com.borland.security.Current;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

public class SecureServer {
  public static void main(String[] args) throws Exception {
    Properties props = new Properties();
    try (FileInputStream in = new FileInputStream(args[0])) {
      props.load(in);
    }
    ORB orb = ORB.init(new String[0], props);
    Files.writeString(Path.of(args[1]), serve(orb));
    System.out.println("Serving; reference in " + args[1]);
    orb.run();
  }

  /** Activates a greeter in the ORB's root POA; its reference. */
  public static String serve(ORB orb) throws Exception {
    POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
    root.the_POAManager().activate();
    return orb.object_to_string(root.servant_to_reference(new Greeter(orb)));
  }

  /** The servant: greet(string) and relay(string reference, string) return a string. */
  public static class Greeter extends Servant implements InvokeHandler {
    private final ORB _orb;

    public Greeter(ORB orb) {
      _orb = orb;
    }

    public String[] _all_interfaces(POA poa, byte[] id) {
      return new String[] {"IDL:example/Greeter:1.0"};
    }

    public OutputStream _invoke(String operation, InputStream in, ResponseHandler handler) {
      String caller;
      try {
        caller = ((Current) _orb.resolve_initial_references("VBSecurityCurrent")).getCallerPrincipal().getName();
      } catch (InvalidName e) {
        caller = "unknown (no security service)";
      }
      System.out.println(operation + " called by " + caller);
      String reply;
      if (operation.equals("greet"))
        reply = "Hello " + in.read_string();
      else if (operation.equals("relay"))
        reply = greet(_orb.string_to_object(in.read_string()), in.read_string());
      else
        throw new BAD_OPERATION(operation);
      OutputStream out = handler.createReply();
      out.write_string(reply);
      return out;
    }
  }

  /** Calls greet(name) on target. */
  public static String greet(org.omg.CORBA.Object target, String name) {
    OutputStream out = ((ObjectImpl) target)._request("greet", true);
    out.write_string(name);
    try {
      return ((ObjectImpl) target)._invoke(out).read_string();
    } catch (ApplicationException e) {
      throw new org.omg.CORBA.UNKNOWN(e.toString());
    } catch (RemarshalException e) {
      throw new org.omg.CORBA.UNKNOWN(e.toString());
    }
  }
}
