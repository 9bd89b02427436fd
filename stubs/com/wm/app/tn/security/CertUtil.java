// Stand-in for the partner server's certificate helper (com.wm.app.tn.security.CertUtil).
package com.wm.app.tn.security;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class CertUtil {

	/** The certificates of the chain that are certificate authorities. */
	public static byte[][] getCaBytes(byte[][] certChain) throws CertificateException {
		List<byte[]> cas = new ArrayList<byte[]>();
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		for (int i = 0; certChain != null && i < certChain.length; i++) {
			X509Certificate cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certChain[i]));
			if (cert.getBasicConstraints() >= 0) {
				cas.add(certChain[i]);
			}
		}
		return cas.toArray(new byte[0][]);
	}
}
