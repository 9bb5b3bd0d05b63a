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

/**
 * Modal prompt for a keystore file, its password, an alias and the alias password; callers read
 * the values once it is hidden.
 */
public class PkAcquisitionDialog extends JDialog{
   JPanel panel1 = new JPanel();
   JLabel jLabel1 = new JLabel();
   JTextField jTextField1 = new JTextField();
   JButton jButton1 = new JButton();
   JLabel jLabel2 = new JLabel();
   JPasswordField jPasswordField1 = new JPasswordField();
   JLabel jLabel3 = new JLabel();
   JComboBox jComboBox1 = new JComboBox();
   JLabel jLabel4 = new JLabel();
   JPasswordField jPasswordField2 = new JPasswordField();
   private boolean _canceledByUser;
   private KeyStoreLoader _keyStoreLoader;

    //KeyStore file
    public String getKeyStoreFile() throws IOException{
        // A cancelled dialog reports an IOException and clears the fields, so a caller never reads
        // input the user dropped.
        if (_canceledByUser){
            reset();
            throw new IOException("Canceled by user");
        }
        return jTextField1.getText();
    }

    //KeyStore password
    public char[] getKeyStorePassword(){
        // Returns null for an empty field, not an empty array.
        char[] p = null;
        char[] t = jPasswordField1.getPassword();
        if (t != null && t.length > 0){
           p = new char[t.length];
           System.arraycopy(t,0,p,0,p.length);
           // The array from the field is zeroed after copying, so only the caller's copy holds the
           // password.
           for (int i = 0; i < t.length; t[i++] = 0);
           jPasswordField1.setText("");
        }
        return p;
    }

    public int getAliasIndex(){
        return jComboBox1.getSelectedIndex();
    }

    //Alias key password
    public char[] getAliasPassword(){
      char[] p = null;
      char[] t = jPasswordField2.getPassword();
      if (t != null && t.length > 0){
         p = new char[t.length];
      System.arraycopy(t,0,p,0,p.length);
        for (int i = 0; i < t.length; t[i++] = 0);
         jPasswordField2.setText("");
    }
      return p;
    }

    //clear the content
    public void reset(){
        _canceledByUser = false;
        char[] x = jPasswordField1.getPassword();
        for (int i = 0; i < x.length; x[i++] = 0);
        jPasswordField1.setText("");
        x = jPasswordField2.getPassword();
        for (int i = 0; i < x.length; x[i++] = 0);
        jPasswordField2.setText("");
    }

   public PkAcquisitionDialog(Frame parent, String title, boolean modal) {
      super(parent, title, modal);
    try{
        // Closing the window does nothing, so the dialog is dismissed only through OK or Cancel
        // and the cancel flag stays accurate.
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
      panel1.setLayout(null);
      jLabel1.setText("Enter Keystore File:");
      jLabel1.setBounds(new Rectangle(52, 42, 158, 25));
      jTextField1.setBounds(new Rectangle(214, 42, 345, 25));
      jButton1.setBounds(new Rectangle(465, 84, 94, 23));
      jButton1.setText("Browse..");
       PkAcquisitionDialog_jButton1_actionAdapter a1 = new PkAcquisitionDialog_jButton1_actionAdapter(this);
      jButton1.addKeyListener(a1);
      jButton1.addActionListener(a1);
      jLabel2.setText("Enter Keystore Password:");
      jLabel2.setBounds(new Rectangle(24, 89, 186, 14));
      jPasswordField1.setBounds(new Rectangle(214, 84, 172, 23));
      jLabel3.setText("Select Alias:");
      jLabel3.setBounds(new Rectangle(87, 126, 123, 14));
      jComboBox1.setBounds(new Rectangle(214, 122, 172, 22));
      jLabel4.setText("Enter Alias Password:");
      jLabel4.setBounds(new Rectangle(40, 167, 170, 14));
      jPasswordField2.setBounds(new Rectangle(214, 163, 172, 23));
      jButton2.setBounds(new Rectangle(214, 211, 73, 23));
      jButton2.setText("OK");
       PkAcquisitionDialog_jButton2_actionAdapter a2 = new PkAcquisitionDialog_jButton2_actionAdapter(this);
      jButton2.addKeyListener(a2);
      jButton2.addActionListener(a2);
      jButton3.setBounds(new Rectangle(338, 211, 73, 23));
      jButton3.setText("Cancel");
       PkAcquisitionDialog_jButton3_actionAdapter a3 = new PkAcquisitionDialog_jButton3_actionAdapter(this);
      jButton3.addKeyListener(a3);
      jButton3.addActionListener(a3);
      this.getContentPane().add(panel1);
      panel1.add(jLabel2);
      panel1.add(jLabel1, null);
      panel1.add(jLabel3);
      panel1.add(jLabel4);
      panel1.add(jTextField1, null);
      panel1.add(jPasswordField1);
      panel1.add(jComboBox1);
      panel1.add(jPasswordField2);
      panel1.add(jButton1);
      panel1.add(jButton2);
      panel1.add(jButton3);
      // The loader must exist before OK is pressed, because OK calls its reset.
      jComboBox1.addFocusListener(_keyStoreLoader = new KeyStoreLoader(this));
      this.setFocusTraversalPolicy(new MyFocusTraversalPolicy(this));
   }
   JButton jButton2 = new JButton();
  JButton jButton3 = new JButton();

  public void setVisible(boolean visible){
    if (visible){
        // Each time the dialog is shown the path is reset to the current directory.
        jTextField1.setText(".");
        setSize(new Dimension(600,300));
        setResizable(false);

        //Center the dialog
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension mySize = getSize();
        // The size is clamped so the centring offsets never go negative on a small screen.
        if (mySize.height > screenSize.height) mySize.height = screenSize.height;
        if (mySize.width > screenSize.width) mySize.width = screenSize.width;

        setLocation((screenSize.width - mySize.width) / 2, (screenSize.height - mySize.height) / 2);
    }

    super.setVisible(visible);
  }

  public static void main(String[] args){
    PkAcquisitionDialog d = new PkAcquisitionDialog(new Frame(), "VisiSecure-Java P/k Acquisition Dialog", true);
    d.setVisible(true);
  }

  public void jButton2_actionPerformed(ActionEvent e) {
    // OK clears the cached keystore state but leaves the fields alone, so the getters can still
    // read them.
    _keyStoreLoader.reset();
    setVisible(false);
  }

  public void jButton1_actionPerformed(ActionEvent e) {
    File preDir = new File(jTextField1.getText());
    File lastDir = preDir.isDirectory() ? preDir : preDir.getParentFile();
    // A path with no parent falls back to the filesystem root.
    lastDir = lastDir != null ? lastDir : new File(File.separator);
    JFileChooser fd = new JFileChooser(lastDir);
    fd.setMultiSelectionEnabled(false);
    if (fd.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
        File f = fd.getSelectedFile();
        jTextField1.setText(f.getPath());
        jTextField1.invalidate();
    }
  }

  public void jButton3_actionPerformed(ActionEvent e) {
    // This flag is checked only in getKeyStoreFile, so callers must call that first to notice the
    // cancel.
    _canceledByUser = true;
    setVisible(false);
  }
}


/**
 * A button's action listener that also acts on Enter while the button has the focus.
 */
abstract class PkAcquisitionDialog_buttonAdapter extends KeyAdapter implements ActionListener {
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ENTER)
      actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null));
  }
}

class PkAcquisitionDialog_jButton1_actionAdapter extends PkAcquisitionDialog_buttonAdapter {
  private PkAcquisitionDialog adaptee;

  PkAcquisitionDialog_jButton1_actionAdapter(PkAcquisitionDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButton1_actionPerformed(e);
  }
}

class PkAcquisitionDialog_jButton2_actionAdapter extends PkAcquisitionDialog_buttonAdapter {
  private PkAcquisitionDialog adaptee;

  PkAcquisitionDialog_jButton2_actionAdapter(PkAcquisitionDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButton2_actionPerformed(e);
  }
}

class PkAcquisitionDialog_jButton3_actionAdapter extends PkAcquisitionDialog_buttonAdapter {
  private PkAcquisitionDialog adaptee;

  PkAcquisitionDialog_jButton3_actionAdapter(PkAcquisitionDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButton3_actionPerformed(e);
  }
}
