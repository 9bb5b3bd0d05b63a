/*
 * Runs BasicObjectAccessPolicy's main as a child process and passes only if its output has no
 * failure markers and exactly 12 success markers.
 */
package com.borland.security.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.borland.security.JavaProcess;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BasicObjectAccessPolicyTest {
  @Test
  void selfTestPasses(@TempDir Path dir) throws Exception {
    String text = JavaProcess.run(dir, "", List.of(), BasicObjectAccessPolicy.class).out;
    assertFalse(text.contains("FAILED") || text.contains("should have"), text);
    // The split limit -1 keeps trailing empty pieces, so the piece count minus one equals the
    // number of markers, even when the output ends in one.
    assertEquals(12, text.split("as expected|correctly thew", -1).length - 1, text);
  }
}
