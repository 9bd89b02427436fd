package com.wm.estd.rosettaNet.transport;

import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.RosettaNetInternalException;
import com.wm.estd.rosettaNet.RosettaNetModule;
import com.wm.estd.rosettaNet.RosettaNetRequest;
import com.wm.estd.rosettaNet.RosettaNetResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Registory of transport implementation.
 * <p/>
 * Class Registry to clubb all the transports associated with protocol_type in the protocolProperty of 
 * InputState.
 * <p/>
 * Add the mapping between the protocol type value and the transport class implementation.
 * <pre> 
 * TransportRegistory trpReg = TransportRegistory.getRegistory();
 * trpReg.addTransport("http", com.wm.estd.rosettaNet.trp.HttpTransporter.class);
 * trpReg.addTransport("smtp", com.wm.estd.rosettaNet.trp.SmtpTransporter.class);
 * trpReg.addTransport("s3c", com.wm.estd.rosettaNet.trp.S3cTransporter.class);
 * </pre>
 * <p/>
 * To retrieve a transport implementation, use the following.
 * <pre> 
 * TransportRegistory trpReg = TransportRegistory.getRegistory();
 * Transport trp = trpReg.getTransport("http");
 * </pre>
 * <p/>
 * To find the transport implementation that should handle the current message, use the following.
 * <pre> 
 * Transport trp = TransportRegistory.findTransport(rnRequest, rnResponse);
 * </pre>
 * 
 *
 */

public class TransportRegistory extends HashMap
{

	/**
	 * There is one shared registry, created when the class loads; the null check always passes at
	 * that point.
	 */
	private static TransportRegistory registory = null;

	static {
		if (registory == null) 
			registory = new TransportRegistory();
	}

	/**
	 * This method is used to find correct transport based on the message that 
	 * has been received.
	 * 
	 * @param rnRequest 	request holding the message received from the external party.
	 * @param rnResponse 	response for the message.
	 * @return 		transport that matches the message, null if not matches.
	 * @exception 	TransportException generic transport exception
	 */
	public static Transport findTransport(RosettaNetRequest rnRequest, RosettaNetResponse rnResponse) throws TransportException {


		// Entries are tried in HashMap order, which is unspecified, so the first class whose fresh
		// instance returns true from isType wins; a new instance is made on every call.
		EstdLog.methodStart("RosettaNet", 8);	

		Transport foundTransport = null;
		TransportRegistory registory = TransportRegistory.getRegistory();

		//Loop for each entry which is a transport class and
		//call isType of a new instance of it

		Set entries = registory.entrySet();
		Iterator itr = entries.iterator();
		while (itr.hasNext()) {

			// The key is the protocol type (such as HTTP and SMTP), and value is transport
			Map.Entry entry = (Map.Entry)itr.next();
			String key = (String)entry.getKey();
			EstdLog.log(RosettaNetModule.localize("ESRN.000000.000023", key), "RosettaNet");

			try {
				// A value that is not a Class, or one that cannot be instantiated, ends up in the
				// catch below.
				Class cls =  (Class)entry.getValue();
				Transport curTransport = getTransportImplementation(cls);
				if (curTransport.isType(rnRequest) == false) {
					continue;
				} else {
					//If match is found break out from the loop
					foundTransport = curTransport;
					break;
				}
			} catch (Exception e) {
				// A transport whose creation or isType throws is logged and skipped, and the loop
				// moves on to the next entry.
				EstdLog.log(RosettaNetModule.localize("ESRN.000000.000037", key),1,
					"RosettaNet", e);
				//TODO: right now set foundTransport to null. We may want
				//to throw an exception to the caller. 
				foundTransport = null;
			}
		}

		EstdLog.methodEnd("RosettaNet", 8);	
		return foundTransport;
	}


	public static TransportRegistory getRegistory() {
		return registory;
	}

	/**
	 * Get a implementation.
	 */
	private static Transport getTransportImplementation(Class cls) {

		EstdLog.methodStart("RosettaNet",8);

		try {
			// Any instantiation failure becomes an unchecked RosettaNetInternalException, so
			// callers see no checked exception.
			Transport trp = (Transport)cls.newInstance();

			EstdLog.methodEnd("RosettaNet",8);
			return trp;
		} catch (Exception e) {
			throw new RosettaNetInternalException("Error while creating a transport object. " 
				+ "Make sure that the transport\u2019s implementation has a public default constructor that does not throw any exception.");
		}
	}

	public void addTransport(String transportName, Class transportClass)
	{

		// The name is stored lower-cased and trimmed, so "HTTP " and "http" share one entry and a
		// later add replaces an earlier one. The class is instantiated once before storing, so a
		// class without a usable public no-argument constructor is rejected at registration time.
		EstdLog.methodStart("RosettaNet",8);

		//convert to lower case and trim white spaces on left/right
		transportName = transportName.toLowerCase().trim();
		// this is done just to check if the Transport implementation can be instantiated
		Transport trp = getTransportImplementation(transportClass);
		this.put(transportName,transportClass);

		EstdLog.methodEnd("RosettaNet",8);
	}


	/**
	 * get transport instance given the transport name
	 */
	public Transport getTransport(String transportName)
	throws TransportException
	{
		EstdLog.methodStart("RosettaNet",8);
		//convert to lower case and trim white spaces on left/right
		transportName = transportName.toLowerCase().trim();
		// The lookup uses the same normalization as addTransport. A null name throws
		// NullPointerException.
		Class cls = (Class)this.get(transportName);
		//transport registry doesn't have transport name mapped yet.
		if (cls == null) {
			EstdLog.methodEnd("RosettaNet",8);
			// An unregistered name returns null rather than throwing.
			return null;
		}
		// instantiate transport object and return it
		Transport trp = null;
		try {
			// Each call returns a new instance, and instantiation failures are reported as
			// TransportInitializationFailedException.
			trp = (Transport)cls.newInstance();
		} catch (InstantiationException e) {
			EstdLog.log(transportName, 0, transportName, e);
			throw new TransportInitializationFailedException(e.getMessage(),transportName);
		} catch (IllegalAccessException e) {
			EstdLog.log(transportName, 0, transportName, e);
			throw new TransportInitializationFailedException(e.getMessage(),transportName);
		}

		EstdLog.methodEnd("RosettaNet",8);
		return trp;
	}

	/**
	 * The private constructor keeps getRegistory() as the only source of a registry.
	 */
	private TransportRegistory() {
	}
}
