// Stand-in for the partner server's S/MIME helper (com.wm.app.tn.mime.SMime): only its certificate callback type is used.
package com.wm.app.tn.mime;

public class SMime {

	/** Hands the signer's certificate chain to whoever checks it. */
	public interface InternalCertCallback {
		void certificates(byte[][] chain);
	}
}
