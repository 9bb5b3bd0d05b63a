/*
 * Attaches the PeerInfo chosen by BidHelper to an outgoing request as a service context.
 * prepareRequest takes the PeerInfo left in the connection state under "bid_info" and clears that
 * entry. It fills transport_identity with the DER encodings of the client certificate chain,
 * concatenated in order. It then encodes the struct inside an Any with the CDR encapsulation codec
 * (version 1.2) that Initializer built. The shared security current is resolved on first use and
 * cached, and any lookup, encoding or marshaling failure is rethrown as CORBA INTERNAL.
 */
package com.borland.security.support.gatekeeper;

import com.borland.security.provider.X509Principal;
import com.borland.security.shared.Current;
import com.borland.security.shared.IdentityServicesProvider;
import com.borland.security.spi.NoCredentialsException;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.orb.ORB;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.security.auth.Subject;

import org.omg.CORBA.Any;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecPackage.InvalidTypeForEncoding;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;

public class ClientHelper {
    private ORB		_orb;
    private Current		_sharedCurrent;
    private Codec		_codec12;

    ClientHelper(ORB orb, Codec codec) {
        _orb       = orb;
        _codec12   = codec;
    }

    /**
     * Add a service context containing the PeerInfo and certificate chain associated with this request
     *
     */
    public void prepareRequest(ClientRequestInfo ri, ProtocolConnection conn) {
        PeerInfo info = (PeerInfo)conn.getState("bid_info");

        if (info == null) {
            // no PeerInfo, we are good to go, so get out of the way
            return;
        }

        // remove the PeerInfo from the ProtocolConnection so it doesn't get used again
        conn.setState("bid_info", null);

        X509Certificate chain[] = null;

        try {
            chain = getCertificateChain();
        } catch (InvalidName e) {
            throw new INTERNAL(e.toString());
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = 0;

        // Certificates are appended in array order with no separators; for a chain of a 900-byte
        // and a 700-byte certificate the result is one 1600-byte array.
        while (chain != null && i < chain.length) {
            try {
                baos.write(chain[i].getEncoded());
                i++;
            } catch (CertificateException e) {
                throw new INTERNAL(e.toString());
            } catch (IOException e) {
                throw new INTERNAL(e.toString());
            }
        }

        // A missing or empty chain still yields a zero-length array rather than null, since the
        // struct writer does not accept a null transport_identity.
        if (baos.size() > 0) {
            info.transport_identity = baos.toByteArray();
        } else {
            info.transport_identity = new byte[0];
        }

        Any any = _orb.create_any();

        PeerInfoHelper.insert(any, info);

        try {
            // The context is tagged with VISGatekeeperCSI.value and added with replace set to
            // true, so it overrides any context with that id already on the request.
            ri.add_request_service_context(new ServiceContext(VISGatekeeperCSI.value,
                                                              _codec12.encode_value(any)), true);
        } catch (InvalidTypeForEncoding e) {
            throw new INTERNAL(e.toString());
        }
    }

    /**
     * Get the certificate chain of the client's certificate identity
     *
     */
    private X509Certificate[] getCertificateChain() throws InvalidName {
        X509Certificate[] chain = null;

        if (_sharedCurrent == null) {
            _sharedCurrent = (Current)_orb.resolve_initial_references("VBSharedSecurityCurrent");
        }

        IdentityServicesProvider isp = _sharedCurrent.getProvider().getIdentityServicesProvider();

        Subject s = null;

        try {
            // A null subject means there is no client certificate identity; the method then
            // returns null and prepareRequest sends an empty transport_identity.
            s = isp.getSubject("Certificate#CLIENT");

            if (s == null) {
                return chain;
            }

            Principal p = isp.getPrincipal(s);

            X509Principal subjectPrincipal = (X509Principal)p;

            chain = subjectPrincipal.chain();
        } catch(NoCredentialsException e) {
            // no client credentials, so no chain
        }

        return chain;
    }
}
