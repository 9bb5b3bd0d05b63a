/*
 * Reads server-side gatekeeper settings from the ORB's property manager and turns the peer
 * information carried in a request's service context into a checked X.509 certificate chain. The
 * constructor sets both flags and the certificate factory once. extractTransportIdentity then
 * decodes the context with the supplied codec, parses every certificate in the transport identity
 * bytes and checks the chain. It returns null instead of throwing when anything fails.
 */
package com.borland.security.support.gatekeeper;

import com.mivotro.vbroker.CORBA.Any;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.TCKind;
import org.omg.IOP.Codec;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ServerRequestInfo;

public class ServerHelper {

  private ORB _orb;

  private boolean _replyExpected = false;

  private boolean _installMainSRI = true;

  private Codec _codec12;

  private CertificateFactory _certificateFactory;

  ServerHelper(final ORB orb, final Codec codec) {
    _orb = orb;
    _codec12 = codec;

    // The peer certificate is an X509 certificate
    try {
      // If no X.509 factory is available, the field stays null. Any later extraction that reaches
      // parsing then fails inside its try block and returns null.
      _certificateFactory = CertificateFactory.getInstance("X.509");
    }
    catch (final java.security.cert.CertificateException ce) {
    }

    // If the property manager cannot be resolved, both flags keep their defaults: no reply
    // expected, and the main request info installed.
    try {

      final PropertyManager manager =
          (PropertyManager) orb.resolve_initial_references("VBPropertyManager");

      _replyExpected =
          manager.getBoolean("vbroker.security.support.gatekeeper.replyForSAS", false);
      // The flag is inverted, so setting end2endCSIV2 to true makes installMainSRI return false.
      _installMainSRI =
          !manager.getBoolean("vbroker.security.support.gatekeeper.end2endCSIV2", false);

    }
    catch (final InvalidName exc) {
    }


  }

  public boolean installMainSRI() {
    return _installMainSRI;
  }
 
  public X509Certificate[] extractTransportIdentity(final ServerRequestInfo serverRequestInfo) {
    try {

      // A request without this context makes the lookup throw, and the final catch turns that into
      // null.
      final ServiceContext servCont =
          serverRequestInfo.get_request_service_context(
              VISGatekeeperCSI.value);

      final Any cdr = (Any) _codec12.decode_value(servCont.context_data, PeerInfoHelper.type());

      if (cdr == null) {
        return null;
      }

      // A null type code means the context carried no peer information, so there is no identity to
      // return.
      if (cdr.type().kind() == TCKind.tk_null) {
        return null;
      }

      final PeerInfo peerInfo = PeerInfoHelper.extract(cdr);

      final ByteArrayInputStream peerData =
          new ByteArrayInputStream(peerInfo.transport_identity);

      final List certificateList = new ArrayList();
      // The identity bytes hold certificates back to back, and each generateCertificate call
      // consumes one. For example, 2 encoded certificates yield a list of 2, and then available()
      // drops to 0.
      while (0 < peerData.available()) {
        final X509Certificate cert = (X509Certificate) _certificateFactory.generateCertificate(peerData);
        certificateList.add(cert);
      }
      final int chainLength = certificateList.size();
      if (0 < chainLength) {
        final X509Certificate[] certificateChain = new X509Certificate[chainLength];
        for (int i = 0; i < chainLength; i++) {
          certificateChain[i] = (X509Certificate) certificateList.get(i);
          // Each certificate must be valid at the current time. An expired or not-yet-valid one
          // throws a CertificateException, which makes the method return null.
          certificateChain[i].checkValidity();
          if (0 < i) {
            // Each certificate's issuer must match the subject of the one after it. For [A, B],
            // A's issuer DN must equal B's subject DN, so the chain is ordered from the peer
            // toward its issuer.
            if (!certificateChain[i - 1].getIssuerDN().equals(
                certificateChain[i].getSubjectDN())) {
              throw new java.security.cert.CertificateException("Chain invalid");
            }
          }
        }

        return certificateChain;

      }

      // Reached only when the identity bytes were empty, so an empty identity also yields null.
      throw new java.security.cert.CertificateException("No certificate found");

    }
    catch (final java.security.cert.CertificateException exc) {
      return null;
    }
    catch (final Exception exc) {
      return null;
    }

  }

  public boolean replyExpected() {
    return _replyExpected;
  }

}
