package com.borland.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

/** Key stores for the tests, made by the JDK's keytool: PKCS #12, password changeit. */
public class Keys {
  /** A store holding one RSA key pair under alias, its certificate for CN=cn. */
  public static void generate(Path store, String alias, String cn) throws Exception {
    // -dname means no prompts. A PKCS #12 store uses the store password for the key, and two days'
    // validity covers the run.
    Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
        "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keystore", store.toString(), "-storetype", "PKCS12",
        "-storepass", "changeit", "-dname", "CN=" + cn, "-validity", "2").inheritIO().start();
    // keytool fails if the alias is already in the store.
    assertEquals(0, keytool.waitFor());
  }
}
