package com.borland.security.csiv2;

import org.omg.CORBA.portable.ValueBase;

/**
 * A security mechanism carrying the sets of CSI options it supports and
 * requires.
 */

 public
     interface Mechanism extends ValueBase {

   /**
    * The set of CSI options supported by this object
    * @see org.omg.CSIIOP.CompoundSecMech#target_supports
    * @return set of CSI options supported
    */
   short target_supports();

   /**
    * Set the target_supports mechanism
    * @param opts
    * @see #target_supports
    */
   void target_supports(short opts);

   /**
    * The set of CSI options required by this object
    */
   short target_requires();

   /**
    * Set the target_requires mechanism
    * @param opts
    * @see #target_requires
    */
   void target_requires(short opts);
 }
