package com.wm.estd.rosettaNet.mime;

import com.wm.estd.rosettaNet.Payload;
import com.wm.estd.rosettaNet.RosettaNetResponse;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;

import java.io.InputStream;
import java.util.HashMap;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

/**
 * Plain holder for a payload, its agreement and a raw header map; every transport method throws.
 */
public class RNMessage {

	/**
	 * tradingPartnerAggrement
	 */
	private TradingPartnerAgreement tradingPartnerAggrement;
	/**
	 * headers
	 */
	private HashMap headers;
	/**
	 * payload
	 */
	private Payload payload;

	/**
	 * no parameter constructor
	 */
	public RNMessage() {
	}

	/**
	 * constructor with payload and tpa
	 * 
	 * @param payload
	 * @param tpa
	 */
	public RNMessage(Payload payload, TradingPartnerAgreement tpa) {
		// Both values are stored as given; null is accepted and stays until the setters are called
		// again.
		setPayload(payload);
		setTradingPartnerAggrement(tpa);
	}

	/**
	 * Not implemented; always throws NotImplementedException.
	 * 
	 * @param is
	 */
	public void rescive(InputStream is) {
		// Throws an unchecked exception, so no throws clause warns callers.
		throw new NotImplementedException();
	}

	/**
	 * Not implemented; always throws NotImplementedException.
	 * 
	 * @param rnResponse
	 */
	public void send(RosettaNetResponse rnResponse) {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented; always throws NotImplementedException.
	 * 
	 * @param rnResponse
	 */
	public void sendTransportAck(RosettaNetResponse rnResponse) {
		throw new NotImplementedException();
	}

	/**
	 * @return Returns the headers.
	 */
	public HashMap getHeaders() {
		// Null unless setHeaders was called, since no constructor sets the map.
		return headers;
	}

	/**
	 * @param headers
	 *            The headers to set.
	 */
	public void setHeaders(HashMap headers) {
		// The map is stored by reference, so later changes by the caller show through getHeaders.
		this.headers = headers;
	}

	/**
	 * @return Returns the payload.
	 */
	public Payload getPayload() {
		return payload;

	}

	/**
	 * @param payload
	 *            The payload to set.
	 */
	public void setPayload(Payload payload) {
		this.payload = payload;
	}

	/**
	 * @return Returns the tradingPartnerAggrement.
	 */
	public TradingPartnerAgreement getTradingPartnerAggrement() {
		return tradingPartnerAggrement;
	}

	/**
	 * @param tpa
	 *            The tradingPartnerAggrement to set.
	 */
	public void setTradingPartnerAggrement(TradingPartnerAgreement tpa) {
		this.tradingPartnerAggrement = tpa;
	}
}
