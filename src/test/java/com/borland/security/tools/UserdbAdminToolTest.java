/*
 * Runs UserdbAdminTool as a child process against an H2 database file in a temp dir and checks its
 * exit code and output. tool() prepends the connection options and a driver config to each
 * command, so every call is a fresh process on the same database file. Later calls read the state
 * left by earlier ones, which the tests use to check that commands were or were not applied.
 */
package com.borland.security.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.security.JavaProcess;
import com.borland.security.core.VaultGenerator;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The userdbadmin program, run as a child process on an H2 file. */
class UserdbAdminToolTest {
  @TempDir
  Path dir;

  static JavaProcess run(Path dir, String stdin, String... args) throws Exception {
    return JavaProcess.run(dir, stdin, List.of(), UserdbAdminTool.class, args);
  }

  JavaProcess tool(String... args) throws Exception {
    // The config is rewritten before every call. In properties syntax \: escapes the colon, so the
    // second key is h2:bytes.
    Files.writeString(dir.resolve("h2.config"), "h2=org.h2.Driver\nh2\\:bytes=VARBINARY(20)\n");
    List<String> all = new ArrayList<>(Arrays.asList("-db", "jdbc:h2:" + dir.resolve("users"),
        "-user", "sa", "-password", "pw", "-config", "h2.config"));
    all.addAll(Arrays.asList(args));
    return run(dir, "", all.toArray(new String[0]));
  }

  @Test
  void managesUsersAndGroups() throws Exception {
    // Groups are listed sorted, not in the order given: alice is added with staff, admin and is
    // listed as "alice: [ admin staff ]".
    assertEquals(0, tool("adduser", "alice", "secret", "staff", "admin").code);
    assertEquals(0, tool("adduser", "bob", "hunter2", "staff").code);
    String users = tool("listusers").out;
    assertTrue(users.contains("alice: [ admin staff ]"), users);
    assertTrue(users.contains("bob: [ staff ]"), users);
    assertTrue(tool("listgroups").out.contains("staff: [ alice bob ]"));
    assertTrue(tool("test", "alice", "secret").out.contains("authenticated"));
    // Only the output is checked for the wrong password, not the exit code.
    assertTrue(tool("test", "alice", "wrong").out.contains("incorrect"));
    assertEquals(0, tool("removeuser", "bob").code);
    assertFalse(tool("listusers").out.contains("bob"));
  }

  @Test
  void duplicateUserIsRefused() throws Exception {
    tool("adduser", "alice", "secret");
    JavaProcess r = tool("adduser", "alice", "other");
    // The refused add exits with 1 and leaves the first password in place, which the test call
    // then confirms.
    assertEquals(1, r.code);
    assertTrue(r.out.contains("User already in the Database"), r.out);
    assertTrue(tool("test", "alice", "secret").out.contains("authenticated"));
  }

  @Test
  void batchStopsAtFirstFailingLine() throws Exception {
    Files.writeString(dir.resolve("cmds"), "# users\nadduser carol c1 ops\ntest nobody x\nadduser dave d1\n");
    JavaProcess r = tool("batch", "cmds");
    assertEquals(1, r.code);
    assertTrue(r.out.contains("cmds:3 bad command"), r.out);
    String users = tool("listusers").out;
    assertTrue(users.contains("carol: [ ops ]"), users);
    assertFalse(users.contains("dave"), users);
  }

  @Test
  void interactiveRunsUntilQuit() throws Exception {
    tool("adduser", "erin", "e1");
    // bogus is reported but does not end the session; quit does, so removeuser erin after it never
    // runs and erin is still listed later. The exit code is still 0.
    JavaProcess r = run(dir, "bogus\nlistusers\nquit\nremoveuser erin\n", "-db", "jdbc:h2:" + dir.resolve("users"),
        "-user", "sa", "-password", "pw", "-config", "h2.config", "-interactive");
    assertEquals(0, r.code, r.out);
    assertTrue(r.out.contains("Invalid command bogus"), r.out);
    assertTrue(r.out.contains("erin: [ ]"), r.out);
    assertTrue(tool("listusers").out.contains("erin"));
  }

  @Test
  void migratesPasswordDatabaseFile() throws Exception {
    ByteArrayOutputStream pdb = new ByteArrayOutputStream();
    // The old password file is plain lines of user, password and groups, encrypted with pdbpass; a
    // wrong password makes migrate exit with 1.
    new VaultGenerator(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 20).vaultEncrypt(
        "pdbpass".getBytes(StandardCharsets.UTF_8),
        "# old users\nfrank f-pass staff ops\ngrace g-pass\n".getBytes(StandardCharsets.UTF_8), pdb);
    Files.write(dir.resolve("old.pdb"), pdb.toByteArray());

    assertEquals(1, tool("migrate", "old.pdb", "wrongpass").code);
    assertEquals(0, tool("migrate", "old.pdb", "pdbpass").code);
    String users = tool("listusers").out;
    assertTrue(users.contains("frank: [ ops staff ]"), users);
    assertTrue(users.contains("grace: [ ]"), users);
    assertTrue(tool("test", "frank", "f-pass").out.contains("authenticated"));
    assertTrue(tool("test", "grace", "g-pass").out.contains("authenticated"));
  }

  @Test
  void createMakesEmbeddedDatastore() throws Exception {
    // -create makes the store first; later runs reach it through the dslocal URL alone, with no
    // -config.
    String url = "jdbc:borland:dslocal:" + dir.resolve("store");
    JavaProcess r = run(dir, "", "-db", url, "-user", "sa", "-password", "pw", "-create");
    assertEquals(0, r.code, r.out);
    assertTrue(r.out.contains("Creating database"), r.out);
    assertEquals(0, run(dir, "", "-db", url, "-user", "sa", "-password", "pw", "adduser", "hank", "h1").code);
    assertTrue(run(dir, "", "-db", url, "-user", "sa", "-password", "pw", "test", "hank", "h1").out
        .contains("authenticated"));
  }

  @Test
  void missingDbOptionIsAnError() throws Exception {
    // The check on -db fails before any command runs and exits with 1.
    JavaProcess r = run(dir, "", "listusers");
    assertEquals(1, r.code);
    assertTrue(r.out.contains("Missing required option -db"), r.out);
  }
}
