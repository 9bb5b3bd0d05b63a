package com.borland.security.csiv2;

import org.omg.CSIIOP.AS_ContextSec;

/**
 * The CORBA Authentication Service Mechanism.
 * This mechanism is used to return the Mechanism as either an AS_ContextSec
 * or a raw ObjectIdentifier encoding.
 */
public interface ASMechValue extends Mechanism {
    
    /**
     * Return as an AS_ContextSec
     * @return the AS_ContextSec object
     */
     public AS_ContextSec toContext();
     
     /**
      * Return the encoded Mechanism
      * @return the encoded Mechanism
      */
      public byte[] getMechanism();
      
      /**
       * Return the target name of this mechanism as a GSSNTExportedName decoded
       * from the AS_ContextSec
       * @return the GSSNTExportedName object
       */
       public GSSNTExportedName target_name();
       
       /**
        * prettyPrint 
        * @return a pretty printed representation of the mechanism
        */
        public String prettyPrint();
}
