/*
 * Carries the state of one RosettaNet request: the content stream plus its partner identifiers,
 * payload, agreement, context, attempt count and failure reason. The content is held either in
 * memory or in a reservation. createReservationIfRequired chooses between the two through a
 * RosettaNetReservation, and a stored reservation is what marks the request as a large document.
 * replicateResources turns in-memory content into a byte array with a fresh ByteArrayInputStream
 * over it, so the content can be read again.
 */
package com.wm.estd.rosettaNet;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.data.IData;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;
import com.wm.util.tspace.Reservation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RosettaNetRequest {
	private int attemptCount = 1;
	private InputStream inputStream;
	private BizDocEnvelope mainBizDocEnvelop = null;
	private InstanceIdentifier myIdentifier = null;
	private InstanceIdentifier partnerIdentifier = null;
	private Payload payload;
	private IData requestContext;
	private Reservation requestReservation = null;
	/**
	 * Buffered copy of in-memory content, filled by replicateResources or
	 * createReservationIfRequired; it stays null when the content lives in a reservation.
	 */
	private byte[] streamBytes = null;
	private TradingPartnerAgreement tradingPartnerAggrement;
	private String failureReason = null;

	public int getAttemptCount() {
		return attemptCount;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public BizDocEnvelope getMainBizDocEnvelop() {
		return mainBizDocEnvelop;
	}

	public InstanceIdentifier getMyIdentifier() {
		return myIdentifier;
	}

	public InstanceIdentifier getPartnerIdentifier() {
		return partnerIdentifier;
	}

	public Payload getPayload() {
		return payload;
	}

	public IData getRequestContext() {
		return requestContext;
	}

	public Reservation getRequestReservation() {
		return requestReservation;
	}
	
	byte[] getStreamBytes() {
		return streamBytes;
	}

	public TradingPartnerAgreement getTradingPartnerAggrement() {
		return tradingPartnerAggrement;
	}

	/**
	 * True once a reservation has been stored; createReservationIfRequired stores null when the
	 * content stayed below the large-document threshold.
	 */
	public boolean isStreamLargeDocument() {
		return (requestReservation != null);
	}

	/**
	 * Does nothing for large documents. Otherwise it reads the current stream to its end, keeps
	 * the bytes in streamBytes and replaces the stream with a new ByteArrayInputStream over them,
	 * so the next reader starts at the first byte. Read failures are logged and rethrown wrapped.
	 */
	public void replicateResources() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		if (isStreamLargeDocument() == false) {
			if (inputStream instanceof ByteArrayInputStream) {
				try {
					streamBytes = Utils.readStream(inputStream);
					inputStream = new ByteArrayInputStream(streamBytes);
					return;
				} catch (IOException e) {
					EstdLog.log(e.getMessage(), 1,
							"RosettaNet", e);
					throw new RosettaNetIOException(e);
				}
			} else {
				// Any other stream type is copied in 256-byte chunks; the local below shadows the
				// field but reads the same stream through the getter.
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] data = new byte[256];
				int count;

				InputStream inputStream = getInputStream();
				try {
					while ((count = inputStream.read(data)) != -1) {
						byteArrayOutputStream.write(data, 0, count);
					}
				} catch (IOException e) {
					EstdLog.log(RosettaNetModule.localize("ESRN.000000.000026"),
							4, "RosettaNet", e);
					throw new RosettaNetException(e);
				}
				streamBytes = byteArrayOutputStream.toByteArray();
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						streamBytes);
				byteArrayOutputStream = null;
				setInputStream(byteArrayInputStream);
			}
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	public void setAttemptCount(int attemptCount) {
		this.attemptCount = attemptCount;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void setMainBizDocEnvelop(BizDocEnvelope mainBizDocEnvelop) {
		this.mainBizDocEnvelop = mainBizDocEnvelop;
	}

	public void setMyIdentifier(InstanceIdentifier myIdentifier) {
		this.myIdentifier = myIdentifier;
	}

	public void setPartnerIdentifier(InstanceIdentifier partnerIdentifier) {
		this.partnerIdentifier = partnerIdentifier;
	}

	public void setPayload(Payload payload) {
		this.payload = payload;
	}

	public void setRequestContext(IData requestContext) {
		this.requestContext = requestContext;
	}

	public void setRequestReservation(Reservation requestStreamReservation) {
		this.requestReservation = requestStreamReservation;
	}
	
	void setStreamBytes(byte[] streamBytes) {
		this.streamBytes = streamBytes;
	}	

	public void setTradingPartnerAggrement(TradingPartnerAgreement tpa) {
		this.tradingPartnerAggrement = tpa;
	}
	/**
	 * The given stream is read to its end by the helper, and the stream returned in its place is
	 * the one to use; this method does not store it in the inputStream field. Below the threshold,
	 * streamBytes gets the bytes and the reservation is null. At or above it, the reservation is
	 * set and streamBytes is null.
	 */
	public InputStream createReservationIfRequired(InputStream inputStream) throws RosettaNetException{
		EstdLog.methodStart("RosettaNet", 8);
		RosettaNetReservation rosettaNetReservation=new RosettaNetReservation();
		rosettaNetReservation.createReservationIfRequired(inputStream);
		try {
			inputStream = rosettaNetReservation.getInputStream();
			setRequestReservation(rosettaNetReservation.getReservation());
			streamBytes=rosettaNetReservation.getInputStreamBytes();
			setSendDataHandler(rosettaNetReservation);
			EstdLog.methodEnd("RosettaNet", 8);
		} catch (IOException e) {
			EstdLog.log(e.getMessage(), 1,
					"RosettaNet", e);			
			throw new RosettaNetIOException(e);
		}
		return inputStream;
	}

	private RosettaNetReservation sendDataHandler=null;
	
	public RosettaNetReservation getSendDataHandler() {
		return sendDataHandler;
	}

	public void setSendDataHandler(RosettaNetReservation sendData) {
		this.sendDataHandler = sendData;
	}

	public String getFailureReason() {
		return failureReason;
	}

	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}

}
