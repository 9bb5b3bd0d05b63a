/*
 * Example that plays the host and a client application: it starts the stand-in ORB with the
 * properties file named first, reads the reference in the file named second, prints the
 * components of its IIOP profiles, calls greet with the third argument (or, with a fourth, relay
 * to the reference in that file, or, with -self, to a greeter the client serves itself with the
 * server engines of vbroker.se.default), and prints the reply and the subject of the certificate
 * the server showed. It logs in at start-up as its properties say (vbroker.security.login).
 *
 *   java example.SecureClient <properties> <reference file> <name> [<reference file to relay to> | -self]
 */
package example;

import com.borland.security.Context;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.ProfileValue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public class SecureClient {
  public static void main(String[] args) throws Exception {
    Properties props = new Properties();
    try (FileInputStream in = new FileInputStream(args[0])) {
      props.load(in);
    }
    ORB orb = ORB.init(new String[0], props);
    org.omg.CORBA.Object target = orb.string_to_object(Files.readString(Path.of(args[1])).trim());
    for (ProfileValue p : ((com.mivotro.vbroker.orb.ORB) orb).objectToIor(target).profiles) {
      ProfileBodyValue profile = (ProfileBodyValue) p;
      System.out.println("IIOP profile " + profile.host + ":" + profile.port);
      for (ComponentValue c : profile.components)
        System.out.println("  " + c.prettyPrint().trim().replace("\n", "\n    "));
    }

    String reply = args.length < 4 ? SecureServer.greet(target, args[2])
        : relay(target, args[3].equals("-self") ? SecureServer.serve(orb) : Files.readString(Path.of(args[3])).trim(), args[2]);
    System.out.println("Reply: " + reply);
    Context context = (Context) orb.resolve_initial_references("VBSecurityContext");
    System.out.println("Server certificate: " + context.getPeerSession(target).getPeerPrincipal().getName());
    orb.destroy();
  }

  /** Has target call greet(name) on the reference. */
  public static String relay(org.omg.CORBA.Object target, String reference, String name) throws Exception {
    OutputStream out = ((ObjectImpl) target)._request("relay", true);
    out.write_string(reference);
    out.write_string(name);
    return ((ObjectImpl) target)._invoke(out).read_string();
  }
}
