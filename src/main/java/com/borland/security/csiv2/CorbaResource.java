/*
 * Holds the servant, adapter id, object id, interface id and operation of a CORBA request target,
 * set once in the constructor, for use in access checks.
 */
package com.borland.security.csiv2;

import com.borland.security.spi.Resource;

import org.omg.PortableServer.Servant;

public class CorbaResource implements Resource{

  private Servant _servant;

  private byte[] _adapter_id;

  private byte[] _object_id;

  private String _id;

  private String _operation;

  public CorbaResource(Servant servant, byte[] adapter_id, byte[] object_id,String id,String operation) {
    _servant = servant;
    _adapter_id = adapter_id;
    _object_id = object_id;
    _id = id;
    _operation = operation;
  }


  public String toString() {
    return "CORBA:"+_id+":"+_operation;
  }


  /**
   * Joins id and operation with a backslash, while toString uses a CORBA: prefix and a colon; for
   * id X and operation y this gives X\y, against CORBA:X:y.
   */
  public String getName() {
    return _id+"\\"+_operation;
  }

  public Servant getServant() {
    return _servant;
  }

   public String operation() {
    return _operation;
  }

   public byte[] adapter_id() {
    return _adapter_id;
  }

   public byte[] object_id() {
    return _object_id;
  }

}
