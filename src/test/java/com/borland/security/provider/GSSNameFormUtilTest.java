/*
 * Runs GSSNameFormUtil's main in a separate Java process and passes only if its output never says
 * "failed" and says "Test passed" exactly six times.
 */
package com.borland.security.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.borland.security.JavaProcess;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GSSNameFormUtilTest {
  @Test
  void selfTestPasses(@TempDir Path dir) throws Exception {
    String out = JavaProcess.run(dir, "", List.of(), GSSNameFormUtil.class).out;
    assertFalse(out.contains("failed"), out);
    assertEquals(6, out.split("Test passed", -1).length - 1, out);
  }
}
