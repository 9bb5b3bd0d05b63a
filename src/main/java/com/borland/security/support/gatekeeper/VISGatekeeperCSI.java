/*
 * Holds the service context id that carries gatekeeper peer information.
 */
package com.borland.security.support.gatekeeper;

public interface VISGatekeeperCSI {

  static final int value = 0x56495308;
 
}
