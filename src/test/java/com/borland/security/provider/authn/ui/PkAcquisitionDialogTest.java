/*
 * Drives PkAcquisitionDialog on a real display. It makes a PKCS12 keystore with two entries,
 * browses to it, loads its aliases, checks that a failed load empties the alias list, confirms
 * with Enter, reads the getters, and finally cancels. Swing state is touched on the event thread:
 * onEdt waits for a result, and invokeLater is used where the step opens a dialog the test thread
 * must then find with shownBeside and act on.
 */
package com.borland.security.provider.authn.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The keystore dialog on a real display (Xvfb in CI). */
class PkAcquisitionDialogTest {
  /**
   * Runs the task on the event thread and waits. Any exception is carried out in the array and
   * rethrown on the calling thread, since the lambda cannot throw checked exceptions.
   */
  static <T> T onEdt(Callable<T> c) throws Exception {
    Object[] r = new Object[1];
    Exception[] e = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        r[0] = c.call();
      } catch (Exception x) {
        e[0] = x;
      }
    });
    if (e[0] != null)
      throw e[0];
    // Unchecked cast; T is whatever type the caller's task returns.
    return (T) r[0];
  }

  /**
   * Writes a keystore with two entries, alpha and beta, under the store and entry password kspass.
   * Only the alias names matter to the dialog.
   */
  static File keystore(Path dir) throws Exception {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    // Loading from null makes an empty keystore to fill.
    ks.load(null, null);
    ks.setEntry("alpha", new KeyStore.SecretKeyEntry(new javax.crypto.spec.SecretKeySpec(new byte[16], "AES")),
        new KeyStore.PasswordProtection("kspass".toCharArray()));
    ks.setEntry("beta", new KeyStore.SecretKeyEntry(new javax.crypto.spec.SecretKeySpec(new byte[16], "AES")),
        new KeyStore.PasswordProtection("kspass".toCharArray()));
    File f = dir.resolve("keys.p12").toFile();
    try (FileOutputStream out = new FileOutputStream(f)) {
      ks.store(out, "kspass".toCharArray());
    }
    return f;
  }

  /**
   * Sends a KEY_PRESSED Enter event straight to the button, without a real keyboard or focus
   * change.
   */
  static void pressEnter(JButton b) {
    b.dispatchEvent(new KeyEvent(b, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
  }

  @Test
  void picksKeystoreAliasAndPasswords(@TempDir Path dir) throws Exception {
    // Skips the test when there is no display.
    assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    File ks = keystore(dir);
    // The dialog is built on the event thread, as Swing requires.
    PkAcquisitionDialog d = onEdt(() -> new PkAcquisitionDialog(new Frame(), "Keys", false));
    onEdt(() -> { d.setVisible(true); return null; });

    // Browse opens a file chooser; choosing the keystore fills in its path
    SwingUtilities.invokeLater(() -> d.browseButton.doClick());
    // The chooser sits inside the dialog Browse opened, so it is found by searching that dialog's
    // content tree.
    JFileChooser fc = find(shownBeside(d).getContentPane());
    onEdt(() -> { fc.setSelectedFile(ks); fc.approveSelection(); return null; });
    // Gives the dialog time to handle the approval before its field is read.
    Thread.sleep(300);
    assertEquals(ks.getPath(), onEdt(() -> d.keyStoreField.getText()));

    // typing the password and moving on to the alias list loads the aliases
    onEdt(() -> {
      d.keyStorePasswordField.setText("kspass");
      // The password must be set before this call, because the focus listeners load the aliases
      // with it.
      aliasesGainFocus(d);
      return null;
    });
    // Both entries of the keystore are listed.
    assertEquals(2, (int) onEdt(() -> d.aliasBox.getItemCount()));

    // a file that fails to load leaves none of the aliases before it
    onEdt(() -> { d.keyStoreField.setText(dir.resolve("none.p12").toString()); return null; });
    // Posted, not awaited, so the test thread stays free to find and close the message the failed
    // load opens.
    SwingUtilities.invokeLater(() -> aliasesGainFocus(d));
    javax.swing.JDialog message = shownBeside(d);
    onEdt(() -> { message.dispose(); return null; });
    // The failed load leaves the list empty instead of keeping the two earlier aliases.
    assertEquals(0, (int) onEdt(() -> d.aliasBox.getItemCount()));

    // One task reloads the good file, selects beta and sets the alias password.
    onEdt(() -> {
      d.keyStoreField.setText(ks.getPath());
      aliasesGainFocus(d);
      d.aliasBox.setSelectedItem("beta");
      d.aliasPasswordField.setText("keypass");
      return null;
    });

    // Enter on the focused OK button acts like a click
    onEdt(() -> { pressEnter(d.okButton); return null; });
    // Enter on OK closed the dialog.
    assertFalse(onEdt(() -> d.isVisible()));
    assertEquals(ks.getPath(), d.getKeyStoreFile());
    assertArrayEquals("kspass".toCharArray(), d.getKeyStorePassword());
    // beta is where the reload put it, index 1.
    assertEquals(1, d.getAliasIndex());
    assertArrayEquals("keypass".toCharArray(), d.getAliasPassword());

    // Cancel: the getters report it
    onEdt(() -> { d.setVisible(true); d.cancelButton.doClick(); return null; });
    assertFalse(onEdt(() -> d.isVisible()));
    // After Cancel, getKeyStoreFile reports the cancel by throwing IOException.
    assertThrows(IOException.class, d::getKeyStoreFile);
    onEdt(() -> { d.dispose(); return null; });
  }

  /** The dialog that the keystore dialog opens: a file chooser or a message. */
  static javax.swing.JDialog shownBeside(PkAcquisitionDialog d) throws InterruptedException {
    // Polls for up to 100 rounds of 100 ms, returning the first visible JDialog other than d. It
    // returns null if none shows.
    for (int i = 0; i < 100; i++) {
      Thread.sleep(100);
      for (Window w : Window.getWindows())
        if (w.isVisible() && w instanceof javax.swing.JDialog && w != d)
          return (javax.swing.JDialog) w;
    }
    return null;
  }

  /**
   * Calls the alias box's focus listeners directly instead of moving real focus. The password
   * field is passed as the component that lost focus.
   */
  static void aliasesGainFocus(PkAcquisitionDialog d) {
    for (FocusListener l : d.aliasBox.getFocusListeners())
      l.focusGained(new FocusEvent(d.aliasBox, FocusEvent.FOCUS_GAINED, false, d.keyStorePasswordField));
  }

  /**
   * Depth-first search of the component tree that returns the first JFileChooser, or null if there
   * is none.
   */
  static JFileChooser find(java.awt.Container c) {
    for (java.awt.Component child : c.getComponents()) {
      if (child instanceof JFileChooser)
        return (JFileChooser) child;
      if (child instanceof java.awt.Container) {
        JFileChooser f = find((java.awt.Container) child);
        if (f != null)
          return f;
      }
    }
    return null;
  }
}
