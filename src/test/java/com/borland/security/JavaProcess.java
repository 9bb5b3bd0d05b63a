/*
 * Starts a class's main in a child JVM from the running Java home, on the Surefire test class path
 * or else the JVM's own class path. It feeds the child its stdin and collects its merged output
 * and exit code.
 */
package com.borland.security;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A program's main run in a child JVM on the test class path, as its users start it. */
public class JavaProcess {
  public int code;
  public String out;

  public static JavaProcess run(Path dir, String stdin, List<String> jvmArgs, Class<?> main, String... args)
      throws Exception {
    List<String> cmd = new ArrayList<>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
        System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
    cmd.addAll(jvmArgs);
    cmd.add(main.getName());
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    // Stdin is written and closed first so the child sees end of input. Output is read to the end
    // before waitFor.
    p.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
    p.getOutputStream().close();
    JavaProcess r = new JavaProcess();
    r.out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    r.code = p.waitFor();
    return r;
  }
}
