/*
 * Example that plays the host and a server application: it starts the stand-in ORB with the
 * properties file named first, activates one servant in the root POA (served by the server
 * engines of vbroker.se.default), writes its reference to the file named second and serves until
 * it is stopped. The servant's operation greet(name) answers "Hello <name>".
 *
 *   java example.SecureServer <properties> <reference file>
 */
package example;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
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
    POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
    root.the_POAManager().activate();
    Files.writeString(Path.of(args[1]), orb.object_to_string(root.servant_to_reference(new Greeter())));
    System.out.println("Serving; reference in " + args[1]);
    orb.run();
  }

  /** The servant: greet(string) returns a string. */
  public static class Greeter extends Servant implements InvokeHandler {
    public String[] _all_interfaces(POA poa, byte[] id) {
      return new String[] {"IDL:example/Greeter:1.0"};
    }

    public OutputStream _invoke(String operation, InputStream in, ResponseHandler handler) {
      if (!operation.equals("greet"))
        throw new BAD_OPERATION(operation);
      String name = in.read_string();
      OutputStream out = handler.createReply();
      out.write_string("Hello " + name);
      return out;
    }
  }
}
