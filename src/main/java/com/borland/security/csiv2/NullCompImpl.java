package com.borland.security.csiv2;

import com.mivotro.vbroker.IOP.ComponentValue;

import org.omg.IOP.TAG_NULL_TAG;
import org.omg.IOP.TaggedComponent;

/**
 * Mechanism with empty option masks that stands for TAG_NULL_TAG with an empty body.
 */
public class NullCompImpl  extends  MechanismImpl implements NullComponentValue {
    private TaggedComponent _body;

    public NullCompImpl() {
        super((short)0,(short)0);
        _body = new TaggedComponent(TAG_NULL_TAG.value, new byte[0]);
    }

    public String[] _truncatable_ids() {
        return new String[]{ "IDL:borland.com/csiv2/NullComponentValue:1.0" };
    }

    public int tag() {
        return TAG_NULL_TAG.value;
    }

    public String prettyPrint() {
        return "TAG_NULL_TAG";
    }

    public TaggedComponent toTaggedComponent() {
        return _body;
    }

    /**
     * Returns itself rather than a copy, so callers share this instance and its body.
     */
    public ComponentValue copy() {
        return this;
    }

    /**
     * Any component with tag TAG_NULL_TAG matches, whatever its content.
     */
    public boolean matchesTemplate(final ComponentValue that) {
       if( that.tag() == tag()){
           return true;
       }
        return false;
    }
}
