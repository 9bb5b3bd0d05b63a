/*
 * Example that plays the host and an application: it starts the stand-in ORB with the properties
 * file named first, then uses the security service as an application does.
 *
 *   java example.SecurityExample <properties> <domain> <role> [<realm> ...]
 *
 * It logs in to the realms named (none: the ORB logged in at start-up, with
 * vbroker.security.login=true, to vbroker.security.login.realms), prints each realm's principal
 * and the caller and peer the security Current sees, adds a run-as identity for the first realm
 * with a user and password asked on the console and lists the run-as identities, asks the
 * authorization domain whether the first realm's subject is in the role, and logs out.
 */
package example;

import com.borland.security.Context;
import com.borland.security.Current;
import com.borland.security.provider.IdentityWallet;
import com.borland.security.provider.authn.CmdLineCallbackHandler;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import org.omg.CORBA.ORB;

public class SecurityExample {
  public static void main(String[] args) throws Exception {
    Properties props = new Properties();
    try (FileInputStream in = new FileInputStream(args[0])) {
      props.load(in);
    }
    ORB orb = ORB.init(new String[0], props);
    Context context = (Context) orb.resolve_initial_references("VBSecurityContext");
    Current current = (Current) orb.resolve_initial_references("VBSecurityCurrent");
    CallbackHandler handler = new CmdLineCallbackHandler();

    List<String> realms = new ArrayList<String>(Arrays.asList(args).subList(3, args.length));
    if (realms.isEmpty())
      for (String realm : props.getProperty("vbroker.security.login.realms", "").split(","))
        realms.add(realm.trim());
    for (String realm : args.length > 3 ? realms : new ArrayList<String>())
      context.login(realm, handler);
    for (String realm : realms)
      System.out.println("Logged in to " + realm + " as " + context.getPrincipal(realm));
    System.out.println("Caller: " + current.getCallerPrincipal() + ", peer: " + current.getPeerPrincipal());

    NameCallback user = new NameCallback("Run-as user for " + realms.get(0));
    PasswordCallback password = new PasswordCallback("Password", false);
    handler.handle(new Callback[] {user, password});
    context.addRunAsIdentity(user.getName() + "_" + realms.get(0),
                             new IdentityWallet(user.getName(), password.getPassword(), realms.get(0)));
    System.out.println("Run-as identities: " + context.listRunAsIdentities());

    com.borland.security.shared.Context shared =
        (com.borland.security.shared.Context) orb.resolve_initial_references("VBSharedSecurityContext");
    System.out.println(realms.get(0) + " user in role " + args[2] + " of domain " + args[1] + ": "
        + shared.getProvider().getAuthorizationDomain(args[1]).isCallerInRole(context.getSubject(realms.get(0)), args[2]));

    context.logout();
    System.out.println("Logged out: " + context.getSubject(realms.get(0)));
    orb.destroy();
  }
}
