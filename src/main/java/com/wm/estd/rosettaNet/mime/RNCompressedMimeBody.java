package com.wm.estd.rosettaNet.mime;

import com.wm.app.tn.mime.MimeData;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.Payload;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;

import java.io.InputStream;

/**
 * RNCompressedMimeBody Message Part: Compressed representation of RNMimeMessage
 */
public class RNCompressedMimeBody extends RNMimeBody {
	/**
	 * COMPRESSED_DATA
	 */
	private static final String COMPRESSED_DATA = "compressed-data";

	/**
	 * @param body
	 *            - mime Part
	 * @return true if smime-type is compressed-data
	 * @throws RosettaNetException
	 */
	public static boolean isCompressed(RNMimeBody body)
		throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		String smimeType = body.getHeader("smime-type", null, false);
		// A part with no smime-type header is not compressed.
		boolean result = COMPRESSED_DATA.equalsIgnoreCase(smimeType);
		EstdLog.methodEnd("RosettaNet", 8);
		return result;
	}

	/**
	 * Holds only what setMimeBody or RNCompressedMime put here; neither constructor sets it, so it
	 * starts as null.
	 */
	private MimeData mimeBody = null;

	public RNCompressedMimeBody(InputStream is, boolean largeDocument)
		throws RosettaNetException {
		super(is, largeDocument);

	}

	public RNCompressedMimeBody(Payload payload, TradingPartnerAgreement tpa) {
		super(payload, tpa);
	}

	

	/**
	 * Always throws NoImplementationAvailable, so callers must be ready for that exception and not
	 * expect any MimeData.
	 */
	public MimeData compress() throws RosettaNetException {
		throw new NoImplementationAvailable();
	}

	

	/**
	 * Always throws NoImplementationAvailable, as compress does.
	 */
	public MimeData deCompress() throws RosettaNetException {
		throw new NoImplementationAvailable();
	}

	/**
	 * Sets the mime body and the trading partner agreement of this part.
	 */
	public void RNCompressedMime(MimeData mimeBody, TradingPartnerAgreement tpa) {
		// The body is stored before the agreement; this method does no logging and throws nothing.
		setMimeBody(mimeBody);
		setTradingPartnerAggrement(tpa);

	}

	/**
	 * @return Returns the mimeBody.
	 */
	public MimeData getMimeBody() {
		return mimeBody;

	}

	/**
	 * @param mimeBody
	 *            The mimeBody to set.
	 */
	public void setMimeBody(MimeData mimeBody) {
		this.mimeBody = mimeBody;
	}
}
