package com.wm.estd.rosettaNet.trp;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.ProtocolInfoIf;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetRequest;
import com.wm.estd.rosettaNet.RosettaNetReservation;
import com.wm.estd.rosettaNet.RosettaNetResponse;
import com.wm.estd.rosettaNet.networkTransport.NetworkTransport;
import com.wm.net.HttpHeader;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Content handler for incoming RosettaNet messages.
 * 
 * 
 */
 

public class RosettaNetContentHandler {
	public RosettaNetContentHandler() {
	}

	/**
	 * Adds the content info and the protocol info of the current invocation to a message context. 
	 *
	 * @param   msgCtx a message context that receives the "contentInfo" and "protocolInfo" values
	 * @param   stream the message content stream
	 * @param   invokeState contains state associated with a particular invoked service
	 * @throws 	IOException
	 * @throws 	InvalidDatatypeException
	 * 
	 */
	public void decode(IData msgCtx, InputStream stream,
                           InvokeState invokeState)
	throws IOException, InvalidDatatypeException
	{
		EstdLog.methodStart("RosettaNet", 8);

		EstdLog.log("in contenthandler: multipart/related", 8,
				   "RosettaNet");

		IDataCursor cursor = msgCtx.getCursor();
		cursor.first();
		// contentInfo is inserted after the context's first element, and protocolInfo is inserted
		// directly after contentInfo.
		cursor.insertAfter("contentInfo", getContentInfo(invokeState));
		// Get the protocol info from the invokeState and set it to the pipeline
		cursor.insertAfter("protocolInfo", getProtocalInfo(invokeState));
		cursor.destroy();

		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * Gets the content info values and sets it in to an IData
	 *
	 * @param 	invokeState contains state associated with a particular invoked service
	 * @return 	IData Object containing content-type of the message 
	 */

	private IData getContentInfo(InvokeState invokeState) {
		EstdLog.methodStart( "RosettaNet", 8);
		IData contentInfo = IDataFactory.create();
	
		// invokeState.getContentInfo() must be non-null here.
		ContentInfo conInfo = new ContentInfo(invokeState.getContentInfo().getContentTypeString());
		if (conInfo != null) {
			IDataCursor contentCursor = contentInfo.getCursor();
			contentCursor.first();
			contentCursor.insertAfter("content-type", conInfo.getContentType());
			//associated parameters of the content-type header value
			Hashtable paramsTable = conInfo.getContentTypeParameters();
			Enumeration paramNames = paramsTable.keys();
			while (paramNames.hasMoreElements()) {
				String key = (String)paramNames.nextElement();
				// Each content-type parameter becomes a key next to "content-type", using its
				// lower-cased name.
				contentCursor.insertAfter(key, paramsTable.get(key));
			}
			contentCursor.destroy();
		}

		EstdLog.methodEnd("RosettaNet", 8);
		return contentInfo;
	}

	/**
	 * Gets the protocol info values and sets it in to an IData
	 *
	 * @param 	invokeState contains state associated with a particular invoked service
	 * @return 	IData Object containing protocol_type and values from the transport captured by the server channel.
	 */
	private IData getProtocalInfo(InvokeState invokeState) {

		EstdLog.methodStart("RosettaNet", 8);
		IData protocalInfo = IDataFactory.create();

		if (invokeState.getProtocolInfoIf() == null) {
			EstdLog.methodEnd("RosettaNet", 8);
			return protocalInfo;
		}

		ProtocolInfoIf protocolInfoIf = invokeState.getProtocolInfoIf();
		// The "transport" property is assumed present; if it were absent, getCursor would throw.
		IData transport = (IData)protocolInfoIf.getProtocolProperty("transport");
		IDataCursor ioCur = transport.getCursor();
		ioCur.first("protocol");
		String protocol = IDataUtil.getString(ioCur);

		if (protocol == null) {
			EstdLog.methodEnd("RosettaNet", 8);			
			return protocalInfo;
		}

		// For a reverse invoke, the HTTP headers are nested under transport/http/requestHdrs. If
		// there is no http entry, the method falls through to the email check below.
		if ("REVINVOKE".equals(protocol)) {
			if (ioCur.first("http")) {
				IDataCursor trpCursor = protocalInfo.getCursor();
				trpCursor.first();
				trpCursor.insertAfter("protocol_type", "http");
				IData http = (IData)ioCur.getValue();
				IDataCursor htpCur = http.getCursor();
				//populate only the http request headers
				if (htpCur.first("requestHdrs")) {
					IData reqHdrs = (IData)htpCur.getValue();
					IDataCursor contCur = reqHdrs.getCursor();
					while (contCur.next()) {
						String key = contCur.getKey();
						//don't copy these headers
						if (!key.equalsIgnoreCase("User-Agent") && !key.equalsIgnoreCase("Accept")
							&& !key.equalsIgnoreCase("Host") && !key.equalsIgnoreCase("Connection")) {

                    // Do not populate cookie
                    if (!key.equalsIgnoreCase("Cookie")) {
                       // User-Agent, Accept, Host, Connection and Cookie are skipped, compared
                       // case-insensitively; every other header is copied.
                       trpCursor.insertAfter(key, contCur.getValue()); 
                    }
						}
					}
				}
				trpCursor.destroy();
				EstdLog.methodEnd("RosettaNet", 8);
				return protocalInfo;
			}
		} else if (invokeState.getProtocolInfoIf().getProtocolProperty("Req_Header") instanceof HttpHeader) {
			IDataCursor trpCursor = protocalInfo.getCursor();
			trpCursor.first();
			trpCursor.insertAfter("protocol_type", "http");
			// For direct HTTP, headers come from the Req_Header object, with the same exclusions
			// as above.
			HttpHeader hdr = (HttpHeader)invokeState.getProtocolInfoIf().getProtocolProperty("Req_Header");
			int fsize = hdr.getNumFields();
			String fieldName = null;
			//http header is a set of key-value pairs
			for (int i = 0; i<fsize; i++) {
				fieldName = hdr.getFieldAttribute(i);
				//don't copy these headers
				if (!fieldName.equalsIgnoreCase("User-Agent") && !fieldName.equalsIgnoreCase("Accept")
					&& !fieldName.equalsIgnoreCase("Host") && !fieldName.equalsIgnoreCase("Connection")) {

               // Do not populate cookie
               if (!fieldName.equalsIgnoreCase("Cookie")) {
                  // The value is looked up by field name, so repeated header names all receive the
                  // value returned for that name.
                  trpCursor.insertAfter(fieldName, hdr.getFieldValue(fieldName));
               }
				}
			}
			trpCursor.destroy();
			EstdLog.methodEnd("RosettaNet", 8);
			return protocalInfo;
		}
		if (invokeState.getProtocolInfoIf().getProtocolProperty("transport") instanceof IData) {
			IData transportData = (IData)invokeState.getProtocolInfoIf().getProtocolProperty("transport");
			//TODO: for SMTP, the transport header has to be populated from the initial request posted to the server, similar to HTTP
			IDataCursor transportCursor = transportData.getCursor();
			// For email, protocol_type is set to "smtp" and the decoded email entries are appended
			// as they are.
			if (transportCursor.first("email")) {
				IData email = (IData)transportCursor.getValue();
				transportCursor.destroy();
				//No need to copy the headers here as it is already a decoded IData structure
				IDataCursor trpCursor = protocalInfo.getCursor();
				trpCursor.first();
				trpCursor.insertAfter("protocol_type", "smtp");
				trpCursor.destroy();
				IDataUtil.append(email, protocalInfo);
				EstdLog.methodEnd("RosettaNet", 8);
				return protocalInfo;
			}
		} 
		// Any other transport yields an empty protocol info.
		EstdLog.methodEnd("RosettaNet", 8);
		return protocalInfo;
	}

	//Populates the request and the response from the incoming pipeline
	public void populateRosettaNetRequestForReceive(IData requestCtx, RosettaNetRequest request, RosettaNetResponse response)
        throws ServiceException
    {
		EstdLog.methodStart("RosettaNet", 8);
		boolean done = false;
		InputStream isStream = null;
		InvokeState invokeState = InvokeState.getCurrentState();
		try {
			RosettaNetReservation reservation = new RosettaNetReservation();
			isStream = (InputStream)ValuesEmulator.get(requestCtx, "contentStream");
			// The reservation may wrap the content stream, so the request must use the stream it
			// returns.
			reservation.createReservationIfRequired(isStream);
			isStream = reservation.getInputStream();
			request.setInputStream(isStream);
			request.setRequestReservation(reservation.getReservation());
			//we complete the decoding irrespective of whether the request has to be decoded further or not
			decode(requestCtx, isStream, invokeState);
			request.setRequestContext(requestCtx);
			//Set the network transport object to the response
			IData protocolInfo = (IData)ValuesEmulator.get(requestCtx, "protocolInfo");
			NetworkTransport networkTransport = NetworkTransport.getNetworkTransport(protocolInfo);
			response.setNetworkTransport(networkTransport);
			// done is set only after every step succeeds. On success the stream stays open for the
			// request to read; on any failure, including unchecked exceptions, the finally block
			// closes it.
			done = true;
		} catch (IOException e) {
			EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
			// Checked failures are logged and rethrown as ServiceException.
			throw new ServiceException(e);
		} catch (RosettaNetException e) {
			EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
            throw new ServiceException(e);
		} finally {
			try {
				if (!done)
					if (isStream != null)
						isStream.close();
			} catch (Exception e) {  // ignore
				EstdLog.log( "Error in closing the stream: ", 8, 
					"RosettaNet", e);
			}
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

}
