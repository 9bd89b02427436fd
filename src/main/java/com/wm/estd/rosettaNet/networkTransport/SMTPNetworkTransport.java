/*
 * Sends a RosettaNet request as an email. The method reads the delivery and its data stream from
 * the base class and picks the recipient and sender addresses. It writes a block of mail headers
 * and puts it ahead of the message data, then hands the combined stream to SmtpClient, using the
 * mail host from a system property. SmtpClient reads From and To back out of that header block.
 * SMTP gives no reply channel, so a synchronous response is rejected.
 */
package com.wm.estd.rosettaNet.networkTransport;

import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetResponse;
import com.wm.estd.rosettaNet.Utils;
import com.wm.estd.rosettaNet.tpa.Delivery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.mail.internet.ContentType;

public class SMTPNetworkTransport extends NetworkTransport
{
	private static final String SMTP_WATT_PROPERTIES_NAME = "watt.server.smtpServer";

	public SMTPNetworkTransport(Delivery sender)
	{
		this.sender = sender;
	}

	/**
	 * the function to make request using the SMTP transport
	 * 
	 * @throws RosettaNetException
	 */
	@Override
	protected void makeTransportRequest() throws RosettaNetException
	{
		EstdLog.methodStart("RosettaNet", 8);

		// 1. check parameter
		Delivery delivery = getDelivery();
		Utils.validateNull(delivery, "delivery", "ESRN.000000.000031");

		// get delivery information
		String location = delivery.getLocation();
		String userName = delivery.getUserName();
		String userPw = delivery.getPassword();

		// get message data stream
		InputStream messageStream = this.getDataStream();

		// get the addressee & sender
		String toEmailId = delivery.getEmail();

		// The delivery's email wins; its location is used only when there is no email. For
		// example, a null email with location "a@b" gives a To of "a@b".
		toEmailId = (toEmailId == null) ? location : toEmailId;

		String fromEmailId = null;
		if (this.sender != null)
		{
			fromEmailId = this.sender.getEmail();
			fromEmailId = (fromEmailId == null) ? this.sender.getLocation()
					: fromEmailId;
		}

		InputStream is = null;

		try
		{
			// deal with the header
			HashMap headers = getHeaders();

			String boundary = (String) headers.get("boundary");
			// A boundary held as its own header entry is folded into Content-Type. For example,
			// "multipart/related" with boundary "xyz" becomes "multipart/related; boundary=xyz",
			// and the separate entry is removed. If Content-Type already has a boundary, nothing
			// changes. A parse failure is only logged.
			if (boundary != null)
			{
				String contentType = (String) headers.get("Content-Type");

				try
				{
					ContentType ct = new ContentType(contentType);
					String tmpBound = ct.getParameter("boundary");
					if (tmpBound == null)
					{
						ct.setParameter("boundary", boundary);
						headers.put("Content-Type", ct.toString());
						headers.remove("boundary");
					}
				}
				catch (Exception ex)
				{
					EstdLog.log(ex.getMessage(), 1, "RosettaNet", ex);
				}
			}

			// set mail to, from, subject
			headers.put("To", toEmailId);
			headers.put("From", fromEmailId);
			headers.put("Subject",
					"webMethods RosettaNet SMTP business request.");

			// write headers to the message
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Each entry becomes a "Name: value" line ending in CRLF, and the blank line closes
			// the header block. HashMap gives the headers in no fixed order.
			Iterator itEntries = headers.entrySet().iterator();
			while (itEntries.hasNext())
			{
				Map.Entry me = (Map.Entry) itEntries.next();
				String headerKey = (String) me.getKey();
				String headerValue = (String) me.getValue();
				bos.write((headerKey + ": " + headerValue + "\r\n").getBytes());
			}
			bos.write("\r\n".getBytes());

			// construct the message
			is = new ByteArrayInputStream(bos.toByteArray());
			// Headers are read first and then the body, as one stream.
			messageStream = new SequenceInputStream(is, messageStream);

			// Get the server from wm... properties
			String server = System
					.getProperty(SMTPNetworkTransport.SMTP_WATT_PROPERTIES_NAME);

			// A null server leaves SmtpClient on the mail host already in the system properties.
			SmtpClient sc = new SmtpClient(server);

			sc.setMimeObject(messageStream);

			sc.send();

		}
		catch (Exception ex)
		{
			// Any failure is logged and wrapped, so methodEnd is not logged on that path.
			EstdLog.log(ex.getLocalizedMessage(), 0, "RosettaNet", ex);
			throw new RosettaNetException(ex);
		}

		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * For SMTP, we cannot provide sync response!
	 * 
	 * @param rnResponse
	 * @throws NetworkTransportException
	 */
	@Override
	public void sendResponse(RosettaNetResponse rnResponse)
			throws NetworkTransportException
	{
		EstdLog.methodStart("RosettaNet", 8);

		InputStream inStream = rnResponse.getInputStream();

		// Only a response carrying a body is rejected; one with no stream returns quietly.
		if (inStream != null)
			throw new ProtocalRestrictionCannotSendResponseException("smtp");

		EstdLog.methodEnd("RosettaNet", 8);
	}

	@Override
	protected void sendSyncResponse(HashMap headers)
			throws NetworkTransportException
	{
		// cannot send sync response
		throw new ProtocalRestrictionCannotSendResponseException("smtp");
	}

	/**
	 * Source of the From address; when null, the From header value is null.
	 */
	private Delivery sender = null;

	public Delivery getSender()
	{
		return sender;
	}

	public void setSender(Delivery sender)
	{
		this.sender = sender;
	}

}
