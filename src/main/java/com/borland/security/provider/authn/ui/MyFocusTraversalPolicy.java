package com.borland.security.provider.authn.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;
import java.util.ArrayList;

/**
 * Moves focus around a fixed ring of dialog controls and skips disabled ones.
 */
class MyFocusTraversalPolicy extends FocusTraversalPolicy{
    Component _com[];
    Container _root;

    MyFocusTraversalPolicy(PkAcquisitionDialog d){
        ArrayList v = new ArrayList();
        v.add(d.jTextField1);
        v.add(d.jButton1);
        v.add(d.jPasswordField1);
        v.add(d.jComboBox1);
        v.add(d.jPasswordField2);
        v.add(d.jButton2);
        v.add(d.jButton3);
        // The order of this list sets the Tab order, and it wraps from the last control back to
        // the first.
        _com = (Component[])v.toArray(new Component[0]);
        _root = d;

    }
    public Component getComponentAfter(Container con, Component c){
        if (con != _root) return null;
        int i;
        for (i = 0; i < _com.length && _com[i] != c; i++);
        if (i < _com.length){
            // Wraps around, for example index 6 of 7 goes to 0.
            int ii = (i+1)%_com.length;
            if (_com[ii].isEnabled())
                return _com[ii];
            else
                return getComponentAfter(con, _com[ii]);
        }else
            return null;
    }

    public Component getComponentBefore(Container con, Component c){
        if (con != _root) return null;
        int i;
        for (i = 0; i < _com.length && _com[i] != c; i++);
        if (i < _com.length){
            i--;
            // Going back from the first control wraps to the last one.
            if (i < 0) i = _com.length-1;
            if (_com[i].isEnabled())
                return _com[i];
            else
                return getComponentBefore(con, _com[i]);
        }else
            return null;
    }

    public Component getDefaultComponent(Container con){
        if (con != _root) return null;
        if (_com[0].isEnabled())
            return _com[0];
        else
            return getComponentAfter(con, _com[0]);
    }

    public Component getFirstComponent(Container con){
        if (con != _root) return null;
        return getDefaultComponent(con);
    }

    public Component getLastComponent(Container con){
        if (con != _root) return null;
        if (_com[_com.length-1].isEnabled())
            return _com[_com.length-1];
        else
            return getComponentBefore(con, _com[_com.length-1]);
    }

    public Component getInitialComponent(Window w){
        return getDefaultComponent(_root);
    }
}
