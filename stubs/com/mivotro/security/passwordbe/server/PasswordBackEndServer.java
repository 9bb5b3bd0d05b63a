/*
 * Stand-in for the old password back-end server: serves the users, passwords and groups of an
 * old password database file (the layout MigrateFiledbRDB reads) as a PasswordBackEnd object.
 *
 *   java com.mivotro.security.passwordbe.server.PasswordBackEndServer <pdbfile> <pdbpass> <iorfile>
 *
 * starts it on the stand-in ORB, listening on 127.0.0.1, and writes the object's IOR to iorfile.
 */
package com.mivotro.security.passwordbe.server;

import com.mivotro.security.CORBAsec.IdentityHelper;
import com.mivotro.security.CORBAsec.UPUtil;
import com.mivotro.security.CORBAsec.UPident;
import com.mivotro.security.passwordbe.MigrateFiledbRDB;
import com.mivotro.security.passwordbe.PasswordBackEndHelper;
import com.mivotro.security.passwordbe.SeqOfStringsHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

public class PasswordBackEndServer extends Servant implements InvokeHandler {
  /** user -> {password, group...} */
  private final Map<String, String[]> _users = new LinkedHashMap<String, String[]>();

  public PasswordBackEndServer(String pdbFile, String pdbPass) throws Exception {
    for (String[] user : MigrateFiledbRDB.read(pdbFile, pdbPass))
      _users.put(user[0], Arrays.copyOfRange(user, 1, user.length));
  }

  public String[] _all_interfaces(POA poa, byte[] oid) {
    return new String[] {PasswordBackEndHelper.id()};
  }

  private String[] groupsOf(String user) {
    String[] entry = _users.get(user);
    return entry == null ? new String[0] : Arrays.copyOfRange(entry, 1, entry.length);
  }

  public OutputStream _invoke(String method, InputStream in, ResponseHandler rh) {
    OutputStream out = rh.createReply();
    if (method.equals("getUsers")) {
      String group = in.read_string();
      List<String> users = new ArrayList<String>();
      for (String user : _users.keySet())
        if (Arrays.asList(groupsOf(user)).contains(group))
          users.add(user);
      SeqOfStringsHelper.write(out, users.toArray(new String[0]));
    } else if (method.equals("getAllGroups")) {
      TreeSet<String> groups = new TreeSet<String>();
      for (String user : _users.keySet())
        groups.addAll(Arrays.asList(groupsOf(user)));
      SeqOfStringsHelper.write(out, groups.toArray(new String[0]));
    } else if (method.equals("getAllUsers")) {
      SeqOfStringsHelper.write(out, _users.keySet().toArray(new String[0]));
    } else if (method.equals("isUserInGroup")) {
      String user = in.read_string();
      out.write_boolean(Arrays.asList(groupsOf(user)).contains(in.read_string()));
    } else if (method.equals("authenticate")) {
      UPident ident = UPUtil.convert(IdentityHelper.read(in));
      String[] entry = _users.get(new String(ident.username));
      boolean ok = entry != null && entry[0].equals(new String(ident.password));
      if (ok)
        ident.primaryGroups = groupsOf(new String(ident.username));
      out.write_boolean(ok);
      IdentityHelper.write(out, UPUtil.convert(ident, null));
    } else {
      throw new BAD_OPERATION(method);
    }
    return out;
  }

  public static void main(String[] args) throws Exception {
    Properties props = new Properties();
    props.put("org.omg.CORBA.ORBClass", "com.mivotro.vbroker.orb.ORB");
    props.put("OAIAddr", "127.0.0.1");
    ORB orb = ORB.init(new String[0], props);
    POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
    poa.the_POAManager().activate();
    org.omg.CORBA.Object ref = poa.servant_to_reference(new PasswordBackEndServer(args[0], args[1]));
    Files.write(Paths.get(args[2]), orb.object_to_string(ref).getBytes("US-ASCII"));
    System.out.println("Password back end serving " + args[0] + "; IOR in " + args[2]);
    orb.run();
  }
}
