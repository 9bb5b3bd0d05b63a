/*
 * Stand-in for the gatekeeper's alias manager (a remote object of the gatekeeper): the profile of
 * its callback end point (an IIOP profile), and the export of a server's object as a gatekeeper
 * object whose calls go over the callback connection of that stream id.
 */
package com.mivotro.vbroker.gatekeeper;

public interface AliasManager extends org.omg.CORBA.Object {
  org.omg.IOP.TaggedProfile getCallbackEndpoint();
  org.omg.CORBA.Object exportWebServerAs(org.omg.CORBA.Object obj, String[] repIds, int streamId);
}
