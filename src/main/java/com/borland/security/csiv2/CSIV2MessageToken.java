/*
 * Holds one SAS context body that is either an EstablishContext or a MessageInContext message. It
 * switches between the two only when built from an EstablishContext, and lazily encodes the body
 * into a SecurityAttributeService service context. Every switch discards the cached encoding.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.Any;
import org.omg.CSI.EstablishContext;
import org.omg.CSI.MTEstablishContext;
import org.omg.CSI.MTMessageInContext;
import org.omg.CSI.MessageInContext;
import org.omg.CSI.SASContextBody;
import org.omg.CSI.SASContextBodyHelper;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecPackage.InvalidTypeForEncoding;
import org.omg.IOP.SecurityAttributeService;
import org.omg.IOP.ServiceContext;

/**
 * This is an internal utility class that manages the interdependencies between
 * establishContext, messageInContext, serviceContext and SASContextBody
 */


public class CSIV2MessageToken {
   private SASContextBody _body = new SASContextBody();
   private EstablishContext _ec = null;
   /**
    * A cached encoding of _body; it is nulled whenever inContext or notInContext changes the body.
    */
   private ServiceContext _serviceContext;
   
   public CSIV2MessageToken(EstablishContext ec) 
   {
      _body.__default();
      _ec = ec;
      notInContext();
   }

   /**
    * No EstablishContext is kept here, so inContext and notInContext leave this token unchanged.
    */
   public CSIV2MessageToken(MessageInContext mic) 
   {
      _body.__default();
      _body.in_context_msg(mic);
   }

   /**
    * Reuses the establish message's client_context_id with discard set to false, and acts only
    * when the body is not already in this form.
    */
   public void inContext()
   {
      if (_ec != null && _body.discriminator() != MTMessageInContext.value) {
         _body.in_context_msg(new MessageInContext(_ec.client_context_id, false));
         _serviceContext = null;
      }
   }

   public void notInContext()
   {
      if (_ec != null && _body.discriminator() != MTEstablishContext.value) {
         _body.establish_msg(_ec);
         _serviceContext = null;
      }
   }

   /**
    * Encodes once and returns the cached context afterwards; on an encoding failure it returns
    * null and tries again on the next call.
    */
   public ServiceContext getServiceContext(ORB orb, Codec codec)
   {
      if (_serviceContext != null) return _serviceContext;

      Any any = orb.create_any();
      SASContextBodyHelper.insert(any, _body);

      try {
         _serviceContext = new ServiceContext(SecurityAttributeService.value,
                                              codec.encode_value(any));

      } catch (InvalidTypeForEncoding inv) {
         // ignored
      }

      return _serviceContext;
   }

   /**
    * Returns the live body, and changes made through it do not clear the cached service context.
    */
   public SASContextBody getSASContextBody()
   {
      return _body;
   }
}
