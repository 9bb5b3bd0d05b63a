/*
 * Loads the keystore named in the dialog when focus moves from the keystore password field into
 * the alias list, fills that list with the keystore's aliases, and remembers the file, password
 * and loaded keystore so the same pair is not loaded twice. Once a keystore has loaded and focus
 * moves on to the alias password, the keystore inputs are disabled. reset clears all remembered
 * state, and the dialog calls it when OK is pressed.
 */
package com.borland.security.provider.authn.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.JOptionPane;

class KeyStoreLoader implements FocusListener{

    /**
     * The file and password of the last load attempt are kept whether or not it succeeded;
     * _lastKeyStore is non-null only after a successful load.
     */
    private String _lastFile;
    private char[] _lastPass;
    private KeyStore _lastKeyStore;
    private PkAcquisitionDialog _dialog;
    KeyStoreLoader(PkAcquisitionDialog dialog){
        _dialog = dialog;
    }

    public void reset(){
        _lastFile = null;
        // Zeroes the remembered password characters before dropping the array; the loop condition
        // also covers a null array.
        for ( int i = 0;_lastPass != null && i < _lastPass.length;_lastPass[i++] = 0);
        _lastPass = null;
        _lastKeyStore = null;
    }

    public void focusLost(FocusEvent e){
        // Acts only on a permanent focus move from the alias list to the alias password field;
        // MyFocusTraversalPolicy then skips the disabled inputs.
        if (e.getSource() == _dialog.aliasBox && e.getOppositeComponent() ==  _dialog.aliasPasswordField && !e.isTemporary()){
            if (_lastKeyStore != null){
                _dialog.keyStoreField.setEnabled(false);
                _dialog.browseButton.setEnabled(false);
                _dialog.keyStorePasswordField.setEnabled(false);
                return;
            }
        }
    }

    public void focusGained(FocusEvent e){
        // Only a permanent move from the keystore password field into the alias list triggers a
        // load, so reaching the list from anywhere else, or a temporary focus change, leaves it as
        // it is.
        if (e.getSource() == _dialog.aliasBox && e.getOppositeComponent() ==  _dialog.keyStorePasswordField && !e.isTemporary()){
            String f = _dialog.keyStoreField.getText().trim();
            char[] p = _dialog.keyStorePasswordField.getPassword();
            KeyStore ks;
            // Reloads when the path or the password differs from the last attempt; for example the
            // same path with a corrected password reloads, while the same path and the same
            // password do nothing, even if that attempt failed.
            if ((_lastFile == null || !_lastFile.equals(f)) || !Arrays.equals(_lastPass,p)){
                // Nothing of the keystore before stays, should this one fail to load.
                _lastKeyStore = null;
                _dialog.aliasBox.removeAllItems();
                try{
                    // The keystore type may be set by this system property; without it the
                    // platform default type is used.
                    String type = (String)System.getProperties().get("vbroker.security.callbackhandler.gui.keystore.type");
                    ks = KeyStore.getInstance(type == null ? KeyStore.getDefaultType() : type);

                    // An empty path skips the file load; KeyStore.aliases throws KeyStoreException
                    // on a keystore that was never loaded, and the handler below reports that.
                    if (f.length() > 0) {
                        try (FileInputStream in = new FileInputStream(f)) {
                            ks.load(in, p);
                        }
                    }
                    Enumeration aliases = ks.aliases();
                    while (aliases.hasMoreElements())
                        _dialog.aliasBox.addItem(aliases.nextElement());
                    _dialog.aliasBox.invalidate();

                    //we can't validate any further right now, so we'll
                    //do that when user see the registered aliases
                    _lastKeyStore = ks;
                }catch(FileNotFoundException ex){
                    // Each failure shows an error box and leaves _lastKeyStore null, so focusLost
                    // will not lock the keystore inputs.
                    JOptionPane.showMessageDialog(_dialog, "The specified KeyStore file can not be found","File Not Found", JOptionPane.ERROR_MESSAGE);
                }catch(IOException ex){
                    JOptionPane.showMessageDialog(_dialog, "Fail to load the KeyStore using the specified KeyStore password","Password Invalid", JOptionPane.ERROR_MESSAGE);
                }catch(NoSuchAlgorithmException ex){
                    JOptionPane.showMessageDialog(_dialog, "Loading the specified KeyStore requires a crypto algorithm that is not available","Algorithm Not Available", JOptionPane.ERROR_MESSAGE);
                }catch(CertificateException ex){
                    JOptionPane.showMessageDialog(_dialog, "Some certificates in the KeyStore are invalid","Certificates Invalid", JOptionPane.ERROR_MESSAGE);
                }catch(KeyStoreException ex){
                    JOptionPane.showMessageDialog(_dialog, ex.getMessage(),"Unknown KeyStore Error", JOptionPane.ERROR_MESSAGE);
                }catch(Exception ex){
                    JOptionPane.showMessageDialog(_dialog, ex.getMessage(),"Unknown Error", JOptionPane.ERROR_MESSAGE);
                } finally {
                    // These are recorded even on failure, so the same file and password are not
                    // retried until one of them changes; p is kept as is, not copied, and reset
                    // later zeroes it.
                    _lastFile = f;
                    _lastPass = p;
                }
            }
        }
    }
}
