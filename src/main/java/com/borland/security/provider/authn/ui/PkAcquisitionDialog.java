/*
 * A dialog that asks for a keystore file, its password, an alias from that keystore and the key
 * password for that alias. Callers read the results through the getters after the dialog is
 * hidden: the password getters hand back a copy and wipe the field, and getKeyStoreFile reports a
 * cancel as an IOException. jbInit installs a KeyStoreLoader, which loads the alias list on focus,
 * and a MyFocusTraversalPolicy, which sets the tab order; OK and Cancel only hide the dialog.
 */
package com.borland.security.provider.authn.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PkAcquisitionDialog extends JDialog{
   JPanel panel = new JPanel();
   JLabel keyStoreLabel = new JLabel();
   JTextField keyStoreField = new JTextField();
   JButton browseButton = new JButton();
   JLabel keyStorePasswordLabel = new JLabel();
   JPasswordField keyStorePasswordField = new JPasswordField();
   JLabel aliasLabel = new JLabel();
   JComboBox aliasBox = new JComboBox();
   JLabel aliasPasswordLabel = new JLabel();
   JPasswordField aliasPasswordField = new JPasswordField();
   /**
    * Set by cancel and cleared by reset; checked only in getKeyStoreFile.
    */
   private boolean _canceledByUser;
   private KeyStoreLoader _keyStoreLoader;

    //KeyStore file
    public String getKeyStoreFile() throws IOException{
        // After a cancel, this call throws an IOException and also clears the flag and both
        // password fields, so a later showing starts fresh.
        if (_canceledByUser){
            reset();
            throw new IOException("Canceled by user");
        }
        return keyStoreField.getText();
    }

    //KeyStore password
    public char[] getKeyStorePassword(){
        // Returns null when the field is empty; otherwise it returns a copy, then zeroes the
        // field's own array and clears the field, so a second call returns null.
        char[] p = null;
        char[] t = keyStorePasswordField.getPassword();
        if (t != null && t.length > 0){
           p = new char[t.length];
           System.arraycopy(t,0,p,0,p.length);
           for (int i = 0; i < t.length; t[i++] = 0);
           keyStorePasswordField.setText("");
        }
        return p;
    }

    public int getAliasIndex(){
        // This is -1 when no alias is selected, for example when the keystore failed to load and
        // the list is empty.
        return aliasBox.getSelectedIndex();
    }

    //Alias key password
    public char[] getAliasPassword(){
      // Same copy-then-wipe rule as getKeyStorePassword: null when empty, and the field is cleared
      // after copying.
      char[] p = null;
      char[] t = aliasPasswordField.getPassword();
      if (t != null && t.length > 0){
         p = new char[t.length];
      System.arraycopy(t,0,p,0,p.length);
        for (int i = 0; i < t.length; t[i++] = 0);
         aliasPasswordField.setText("");
    }
      return p;
    }

    //clear the content
    public void reset(){
        // Leaves the keystore path, the alias list and KeyStoreLoader's remembered state
        // untouched.
        _canceledByUser = false;
        char[] x = keyStorePasswordField.getPassword();
        for (int i = 0; i < x.length; x[i++] = 0);
        keyStorePasswordField.setText("");
        x = aliasPasswordField.getPassword();
        for (int i = 0; i < x.length; x[i++] = 0);
        aliasPasswordField.setText("");
    }

   public PkAcquisitionDialog(Frame parent, String title, boolean modal) {
      super(parent, title, modal);
    try{
        // The window's close control does nothing, so the dialog can be left only through OK or
        // Cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      jbInit();
      pack();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
   }

   public PkAcquisitionDialog() {
      this(new Frame(), "PkAcquisitionDialog", false);
   }

   private void jbInit() throws Exception {
      // With a null layout every component is placed by the absolute bounds below, which fit the
      // fixed 600x300 size set in setVisible.
      panel.setLayout(null);
      keyStoreLabel.setText("Enter Keystore File:");
      keyStoreLabel.setBounds(new Rectangle(52, 42, 158, 25));
      keyStoreField.setBounds(new Rectangle(214, 42, 345, 25));
      browseButton.setBounds(new Rectangle(465, 84, 94, 23));
      browseButton.setText("Browse..");
       // Each adapter is both a key and an action listener, so pressing Enter on a focused button
       // acts like a click.
       PkAcquisitionDialog_browseButton_actionAdapter a1 = new PkAcquisitionDialog_browseButton_actionAdapter(this);
      browseButton.addKeyListener(a1);
      browseButton.addActionListener(a1);
      keyStorePasswordLabel.setText("Enter Keystore Password:");
      keyStorePasswordLabel.setBounds(new Rectangle(24, 89, 186, 14));
      keyStorePasswordField.setBounds(new Rectangle(214, 84, 172, 23));
      aliasLabel.setText("Select Alias:");
      aliasLabel.setBounds(new Rectangle(87, 126, 123, 14));
      aliasBox.setBounds(new Rectangle(214, 122, 172, 22));
      aliasPasswordLabel.setText("Enter Alias Password:");
      aliasPasswordLabel.setBounds(new Rectangle(40, 167, 170, 14));
      aliasPasswordField.setBounds(new Rectangle(214, 163, 172, 23));
      okButton.setBounds(new Rectangle(214, 211, 73, 23));
      okButton.setText("OK");
       PkAcquisitionDialog_okButton_actionAdapter a2 = new PkAcquisitionDialog_okButton_actionAdapter(this);
      okButton.addKeyListener(a2);
      okButton.addActionListener(a2);
      cancelButton.setBounds(new Rectangle(338, 211, 73, 23));
      cancelButton.setText("Cancel");
       PkAcquisitionDialog_cancelButton_actionAdapter a3 = new PkAcquisitionDialog_cancelButton_actionAdapter(this);
      cancelButton.addKeyListener(a3);
      cancelButton.addActionListener(a3);
      this.getContentPane().add(panel);
      panel.add(keyStorePasswordLabel);
      panel.add(keyStoreLabel, null);
      panel.add(aliasLabel);
      panel.add(aliasPasswordLabel);
      panel.add(keyStoreField, null);
      panel.add(keyStorePasswordField);
      panel.add(aliasBox);
      panel.add(aliasPasswordField);
      panel.add(browseButton);
      panel.add(okButton);
      panel.add(cancelButton);
      // The loader is kept in a field so OK can reset it; it listens on the alias list because
      // loading happens when that list gains focus.
      aliasBox.addFocusListener(_keyStoreLoader = new KeyStoreLoader(this));
      this.setFocusTraversalPolicy(new MyFocusTraversalPolicy(this));
   }
   /**
    * Declared after jbInit, but field initializers run before the constructor body, so these
    * buttons exist when jbInit uses them.
    */
   JButton okButton = new JButton();
  JButton cancelButton = new JButton();

  public void setVisible(boolean visible){
    if (visible){
        // Each showing resets the path to the current directory, which the browse chooser then
        // opens on.
        keyStoreField.setText(".");
        setSize(new Dimension(600,300));
        setResizable(false);

        //Center the dialog
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension mySize = getSize();
        // Clamps the size to the screen, then centers; for example a 1024x768 screen gives the
        // location (212, 234).
        if (mySize.height > screenSize.height) mySize.height = screenSize.height;
        if (mySize.width > screenSize.width) mySize.width = screenSize.width;

        setLocation((screenSize.width - mySize.width) / 2, (screenSize.height - mySize.height) / 2);
    }

    super.setVisible(visible);
  }

  public static void main(String[] args){
    // Shows the dialog on its own, modal, with a new owner frame.
    PkAcquisitionDialog d = new PkAcquisitionDialog(new Frame(), "VisiSecure-Java P/k Acquisition Dialog", true);
    d.setVisible(true);
  }

  public void okButton_actionPerformed(ActionEvent e) {
    // Zeroes the loader's remembered password; the fields stay filled so the getters can still
    // read them.
    _keyStoreLoader.reset();
    setVisible(false);
  }

  public void browseButton_actionPerformed(ActionEvent e) {
    File preDir = new File(keyStoreField.getText());
    // A directory path opens the chooser there, a file path opens its parent, and a bare name with
    // no parent falls back to the file-system root.
    File lastDir = preDir.isDirectory() ? preDir : preDir.getParentFile();
    lastDir = lastDir != null ? lastDir : new File(File.separator);
    JFileChooser fd = new JFileChooser(lastDir);
    fd.setMultiSelectionEnabled(false);
    if (fd.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
        File f = fd.getSelectedFile();
        keyStoreField.setText(f.getPath());
        keyStoreField.invalidate();
    }
  }

  public void cancelButton_actionPerformed(ActionEvent e) {
    // Only sets the flag; getKeyStoreFile turns it into an IOException.
    _canceledByUser = true;
    setVisible(false);
  }
}


/**
 * A button's action listener that also acts on Enter while the button has the focus.
 */
abstract class PkAcquisitionDialog_buttonAdapter extends KeyAdapter implements ActionListener {
  /**
   * The synthetic event has the pressed component as source and a null action command; the dialog
   * handlers do not read it.
   */
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ENTER)
      actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null));
  }
}

/**
 * Each of these adapters forwards clicks and Enter presses to the dialog's handler for its own
 * button.
 */
class PkAcquisitionDialog_browseButton_actionAdapter extends PkAcquisitionDialog_buttonAdapter {
  private PkAcquisitionDialog adaptee;

  PkAcquisitionDialog_browseButton_actionAdapter(PkAcquisitionDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.browseButton_actionPerformed(e);
  }
}

class PkAcquisitionDialog_okButton_actionAdapter extends PkAcquisitionDialog_buttonAdapter {
  private PkAcquisitionDialog adaptee;

  PkAcquisitionDialog_okButton_actionAdapter(PkAcquisitionDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.okButton_actionPerformed(e);
  }
}

class PkAcquisitionDialog_cancelButton_actionAdapter extends PkAcquisitionDialog_buttonAdapter {
  private PkAcquisitionDialog adaptee;

  PkAcquisitionDialog_cancelButton_actionAdapter(PkAcquisitionDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.cancelButton_actionPerformed(e);
  }
}
