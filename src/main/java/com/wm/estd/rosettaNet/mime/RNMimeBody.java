package com.wm.estd.rosettaNet.mime;

import com.wm.app.tn.mime.MimeData;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.Payload;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;

import java.io.InputStream;

/**
 * RNMimeBody Message Part: Part of the RNMimeMessage which is not the header or
 * signature part
 */
public class RNMimeBody extends RNMimeMessage {

	/**
	 * parentMimeMessage
	 */
	private RNMimeMessage parentMimeMessage;

	/**
	 * no parameter constructor
	 */
	public RNMimeBody() {
	}

	/**
	 * constructor for InputStream, optionally as a large document
	 * 
	 * @param is
	 * @param largeDocument
	 * @throws RosettaNetException
	 */
	public RNMimeBody(InputStream is, boolean largeDocument)
		throws RosettaNetException {
		// Parsing happens entirely in the superclass; the parent link stays null until
		// setParentMimeMessage is called.
		super(is, largeDocument);
	}

	/**
	 * Constructor for InputStream
	 * 
	 * @param is
	 * @throws RosettaNetException
	 */
	public RNMimeBody(InputStream is) throws RosettaNetException {
		super(is);
	}

	/**
	 * constructor for payload and tpa
	 * 
	 * @param payload
	 * @param tpa
	 */
	public RNMimeBody(Payload payload, TradingPartnerAgreement tpa) {
		// No constructor sets the parent message; code that needs it must set it after
		// construction.
		super(payload, tpa);
	}

	/**
	 * constructor for Mime Part, optionally as a large document
	 * 
	 * @param mimeBody
	 * @param largeDocument
	 * 
	 * @throws RosettaNetException
	 */
	public RNMimeBody(MimeData mimeBody, boolean largeDocument)
		throws RosettaNetException {
		super(mimeBody, largeDocument);
	}

	/**
	 * constructor for RNMimeMessage
	 * 
	 * @param bodyPart
	 * @param largeDocument
	 */
	public RNMimeBody(RNMimeMessage bodyPart, boolean largeDocument) {
		// Builds this body from another message part; the parent link is not derived from that
		// part.
		super(bodyPart, largeDocument);
	}

	/**
	 * @return Returns the parentMimeMessage.
	 */
	public RNMimeMessage getParentMimeMessage() {
		// Null unless setParentMimeMessage was called; callers walking up the tree must check for
		// it.
		return parentMimeMessage;
	}

	/**
	 * Replaces the mime data and the trading partner agreement of this part.
	 * 
	 * @param mimeBody
	 * @param tpa
	 * 
	 * @throws RosettaNetException
	 */
	public void RNMimeMessage(MimeData mimeBody, TradingPartnerAgreement tpa)
		throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);

		// Mime data is set before the agreement; if setMimeData throws, the agreement keeps its
		// old value and methodEnd is not logged.
		setMimeData(mimeBody);
		setTradingPartnerAggrement(tpa);
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * @param mimeMessage
	 *            The parentMimeMessage to set.
	 */
	public void setParentMimeMessage(RNMimeMessage mimeMessage) {
		// The reference is stored as given and is never checked against this part's own content.
		parentMimeMessage = mimeMessage;
	}
}
