/*
 * Gives the dialog a fixed tab order that wraps around at both ends and skips disabled components,
 * so the keystore inputs that KeyStoreLoader disables are passed over. A query about any container
 * other than the dialog, or about a component not in the list, returns null.
 */
package com.borland.security.provider.authn.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;
import java.util.ArrayList;

class MyFocusTraversalPolicy extends FocusTraversalPolicy{
    /**
     * Tab order: keystore file, browse, keystore password, alias list, alias password, OK, cancel.
     */
    Component _components[];
    Container _root;

    MyFocusTraversalPolicy(PkAcquisitionDialog d){
        ArrayList components = new ArrayList();
        components.add(d.keyStoreField);
        components.add(d.browseButton);
        components.add(d.keyStorePasswordField);
        components.add(d.aliasBox);
        components.add(d.aliasPasswordField);
        components.add(d.okButton);
        components.add(d.cancelButton);
        _components = (Component[])components.toArray(new Component[0]);
        _root = d;

    }
    public Component getComponentAfter(Container con, Component c){
        if (con != _root) return null;
        int i;
        // Linear search by identity; i ends equal to the length when c is not one of the listed
        // components.
        for (i = 0; i < _components.length && _components[i] != c; i++);
        if (i < _components.length){
            // Wraps past the end: from cancel (index 6 of 7), (6+1)%7 gives 0, the keystore field;
            // if that is disabled, the recursive call moves on to index 1, and so on until it
            // reaches an enabled component.
            int ii = (i+1)%_components.length;
            if (_components[ii].isEnabled())
                return _components[ii];
            else
                return getComponentAfter(con, _components[ii]);
        }else
            return null;
    }

    public Component getComponentBefore(Container con, Component c){
        if (con != _root) return null;
        int i;
        for (i = 0; i < _components.length && _components[i] != c; i++);
        if (i < _components.length){
            // Steps back one, wrapping from index 0 to the last index, the cancel button.
            i--;
            if (i < 0) i = _components.length-1;
            if (_components[i].isEnabled())
                return _components[i];
            else
                return getComponentBefore(con, _components[i]);
        }else
            return null;
    }

    /**
     * Returns the keystore field when it is enabled, otherwise the next enabled component after
     * it, such as the alias list once the three keystore inputs are disabled.
     */
    public Component getDefaultComponent(Container con){
        if (con != _root) return null;
        if (_components[0].isEnabled())
            return _components[0];
        else
            return getComponentAfter(con, _components[0]);
    }

    public Component getFirstComponent(Container con){
        if (con != _root) return null;
        return getDefaultComponent(con);
    }

    public Component getLastComponent(Container con){
        if (con != _root) return null;
        if (_components[_components.length-1].isEnabled())
            return _components[_components.length-1];
        else
            return getComponentBefore(con, _components[_components.length-1]);
    }

    public Component getInitialComponent(Window w){
        return getDefaultComponent(_root);
    }
}
