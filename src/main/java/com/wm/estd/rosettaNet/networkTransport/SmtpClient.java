package com.wm.estd.rosettaNet.networkTransport;

import com.wm.estd.common.log.EstdLog;
import com.wm.net.email.SmtpStream;
import com.wm.net.mime.DataContentHandlerFactory_WM;
import com.wm.util.Debug;
import com.wm.util.EncUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

/**
 * Class for composing and sending emails.
 * 
 */
public class SmtpClient
{

	/**
	 * Test the package functions.
	 */
	static public void main(String[] args)
	{
		EstdLog.methodStart("RosettaNet", 8);
		try
		{
			DataContentHandlerFactory_WM.init();
			SmtpClient smtp = new SmtpClient("mail.example");
			smtp.multipart = true;

			smtp.setTo("recipient@mail.example");
			smtp.setFrom("sender@mail.example");
			smtp.setSubject("This is a test of the SmtpClient");

			smtp.setMimeObject(new FileInputStream("D:\\mimeMessage.txt"));
			smtp.addHeader("aaa", "bbb");

			smtp.send();
		}
		catch (Exception e)
		{
			System.out.println("Caught excpection: " + e);
			e.printStackTrace();
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * Rejects any header whose name contains an inner space, whose value is null or empty, or
	 * whose value equals its name. The first bad header stops the check with an exception.
	 */
	private static final void validateHeaders(InternetHeaders hdrs)
			throws Exception
	{
		EstdLog.methodStart("RosettaNet", 8);

		for (Enumeration e = hdrs.getAllHeaders(); e.hasMoreElements();)
		{
			Header h = (Header) e.nextElement();

			// make sure there are no spaces in the header name
			if (h.getName().trim().indexOf(" ") != -1)
				throw new com.wm.net.email.EmailException(
						com.wm.net.email.resources.EmailExceptionBundle.class,
						com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_HEADER,
						"", h.getName());

			// make sure there is a non-empty value
			if (h.getValue() == null || h.getValue().length() == 0)
				throw new com.wm.net.email.EmailException(
						com.wm.net.email.resources.EmailExceptionBundle.class,
						com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_HEADER,
						"", h.getName());

			// make sure value is not the same as the name
			if (h.getName().equals(h.getValue()))
				throw new com.wm.net.email.EmailException(
						com.wm.net.email.resources.EmailExceptionBundle.class,
						com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_HEADER,
						"", h.getName());
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/*
	 * instance data
	 */
	private Object mimeObject = null;
	private MimeMessage msg;
	private MimeMultipart mp = null;
	private SmtpStream smtpstream = null;
	private InternetHeaders streamheaders = null;
	/**
	 * This charset is reported only in the X-Mailer encoding error; actual encoding uses the
	 * charset field.
	 */
	private String hdrCharSet = "UTF8";

	private boolean multipart = false;
	private String charset = null;

	// These flags track whether a setXXX() method has been called.
	private boolean setcc = false;
	private boolean setbcc = false;
	private boolean setmailer = false;

	/**
	 * Creates an SMTP client using the mail host from the system properties.
	 */
	SmtpClient()
	{
		this(null);
	}

	/**
	 * Creates an SMTP client to process smtp mail. To use a different host,
	 * specify the hostname here: new SmtpClient(hostname) where the
	 * hostname is a string.
	 */
	public SmtpClient(String mailhost)
	{
		EstdLog.methodStart("RosettaNet", 8);

		// The mail host is put into the JVM-wide system properties, so it affects every later
		// default session. Session.getDefaultInstance keeps the first session created, so a
		// different host passed later may not take effect.
		Properties props = System.getProperties();

		if (mailhost != null)
			props.put("mail.smtp.host", mailhost);

		Session session = Session.getDefaultInstance(props, null);

		if (Debug.getLevel() >= 6)
			session.setDebug(false); // Session.setDebug() disabled.
		msg = new MimeMessage(session);

		// Set charset from config.
		setCharset(com.wm.util.Config.getProperty("watt.server.email.charset"));

		EstdLog.methodEnd("RosettaNet", 8);
	}

	/*
	 * Helper functions used in constructing MIME Mail from scratch. Add a MIME
	 * encoded attachments to the message. These functions allow the SMTP client
	 * to send Multipart MIME messages. The Content-Type of the attachment can
	 * be specified. The content-type defaults to text/plain.
	 */
	public void addBodyPart(Object content) throws MessagingException,
			java.io.FileNotFoundException, com.wm.net.email.EmailException
	{
		addBodyPart(content, null);
	}

	/**
	 * add Body Part
	 * 
	 * @param content
	 * @param filename
	 * @throws MessagingException
	 * @throws java.io.FileNotFoundException
	 *             , com.wm.net.email.EmailException
	 */
	public void addBodyPart(Object content, String filename)
			throws MessagingException, java.io.FileNotFoundException,
			com.wm.net.email.EmailException
	{
		addBodyPart(content, filename, null);
	}

	/**
	 * add Body Part
	 * 
	 * @param content
	 * @param filename
	 * @param contenttype
	 * @throws MessagingException
	 * @throws java.io.FileNotFoundException
	 *             , com.wm.net.email.EmailException
	 */
	public void addBodyPart(Object content, String filename, String contenttype)
			throws MessagingException, java.io.FileNotFoundException,
			com.wm.net.email.EmailException
	{
		addBodyPart(content, filename, contenttype, null, null);
	}

	public void addBodyPart(Object content, String filename,
			String contenttype, String encoding, String ccharset)
			throws MessagingException, java.io.FileNotFoundException,
			com.wm.net.email.EmailException
	{
		EstdLog.methodStart("RosettaNet", 8);

		// If this is the first mime part for this message and no mime type
		// has been set. Then we must be sending a multipart mime message.
		if (mp == null)
		{
			multipart = true;
			mp = new MimeMultipart();
		}

		if (contenttype == null || contenttype.length() == 0)
			contenttype = "text/plain";

		if (encoding == null || encoding.length() == 0)
			encoding = "7bit";

		if (ccharset == null || ccharset.length() == 0)
		{
			ccharset = System.getProperty("file.encoding");
			if (ccharset == null)
			{
				ccharset = "Latin-1";
			}
		}
		// A filename alone means "attach this file". Content plus filename means "send this
		// content under that name". Giving neither is an error.
		if (content == null && filename != null)
		{
			addFile(filename, contenttype, encoding, ccharset);
		}
		else if (content != null)
		{
			addContent(content, filename, contenttype, encoding, ccharset);
		}
		else
		{
			// error
			throw new com.wm.net.email.EmailException(
					com.wm.net.email.resources.EmailExceptionBundle.class,
					com.wm.net.email.resources.EmailExceptionBundle.SMTP_NO_FILE_CONTENT,
					"");
		}

		EstdLog.methodEnd("RosettaNet", 8);
	}

	// only for Base64 encoding for file header, too.
	private void addContent(Object content, String filename,
			String contenttype, String encoding, String ccharset)
			throws MessagingException, java.io.FileNotFoundException,
			com.wm.net.email.EmailException
	{
		EstdLog.methodStart("RosettaNet", 8);

		MimePart nextPart = null;
		if (multipart)
		{
			nextPart = new MimeBodyPart();
		}
		else
		{
			nextPart = msg;
		}

		// For text, the charset is added to the type, e.g. "text/plain" with ccharset "UTF8"
		// becomes "text/plain; charset=utf-8" via mimeCharset. Non-ASCII text forces base64 over
		// the requested encoding.
		if (contenttype.toLowerCase().startsWith("text"))
		{
			contenttype = contenttype + "; charset="
					+ MimeUtility.mimeCharset(ccharset);
			if (content instanceof String)
			{
				nextPart.setContent(content, contenttype);
				if (!EncUtil.isAscii((String) content))
					encoding = "base64";
			}
			else if (content instanceof InputStream)
			{
				String text = EncUtil.getString((InputStream) content);
				nextPart.setContent(text, contenttype);

				if (!EncUtil.isAscii(text))
					encoding = "base64";
			}
			else
			{
				nextPart.setContent(content, contenttype);
			}
		}
		else
		{
			if (content instanceof String)
			{
				if (!EncUtil.isAscii((String) content))
					encoding = "base64";
			}
			// byte[] or inputstream or MimeMultipart
			nextPart.setContent(content, contenttype);
		}

		try
		{
			if (filename != null && filename.length() > 0)
				nextPart.setFileName(MimeUtility.encodeText(
						filename, ccharset, "B"));
			if (encoding != null && encoding.length() > 0)
				nextPart.setHeader("Content-Transfer-Encoding",
						MimeUtility.encodeText(encoding,
								ccharset, "B"));

			// Parts are added to the multipart only once one exists. In single-part mode the
			// content is already on msg, and the cast would fail for msg.
			if (mp != null)
				mp.addBodyPart((MimeBodyPart) nextPart);

		}
		catch (UnsupportedEncodingException e)
		{
			throw new com.wm.net.email.EmailException(
					com.wm.net.email.resources.EmailExceptionBundle.class,
					com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_CHARSET,
					"", ccharset);
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	private void addFile(String filename, String contenttype, String encoding,
			String ccharset) throws MessagingException,
			java.io.FileNotFoundException, com.wm.net.email.EmailException
	{
		EstdLog.methodStart("RosettaNet", 8);

		Object content = null;
		File attachment = new File(filename);

		MimePart nextPart = null;
		if (multipart)
		{
			nextPart = new MimeBodyPart();
		}
		else
		{
			nextPart = msg;
		}

		if (attachment.exists())
		{
			// Text files that are not ASCII get base64. Each reader fallback tries the detected
			// charset, then file.encoding, then Latin-1, and changes the declared charset to
			// match.
			if (contenttype.toLowerCase().startsWith("text"))
			{
				if (!EncUtil.isAscii(attachment))
					encoding = "base64";

				String file_charset = EncUtil.detectEncoding(attachment);
				if (file_charset != null)
				{
					contenttype = contenttype + "; charset="
							+ MimeUtility.mimeCharset(ccharset);
					try
					{
						content = new InputStreamReader(new FileInputStream(
								attachment), file_charset);
					}
					catch (UnsupportedEncodingException e)
					{
						try
						{
							content = new InputStreamReader(
									new FileInputStream(attachment), System
											.getProperty("file.encoding"));
							ccharset = System.getProperty("file.encoding");
						}
						catch (Exception f)
						{
							try
							{
								content = new InputStreamReader(
										new FileInputStream(attachment),
										"Latin-1");
								ccharset = "Latin-1";
							}
							catch (Exception g)
							{
								throw new com.wm.net.email.EmailException(
										com.wm.net.email.resources.EmailExceptionBundle.class,
										com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_CHARSET,
										"", file_charset);
							}
						}
					}
				}
				else
				{
					// An undetected charset falls back to raw bytes without a charset parameter.
					content = new FileInputStream(filename);
				}
			}
			else
			{
				content = new FileInputStream(filename);
			}
		}
		else
		{
			throw new com.wm.net.email.EmailException(
					com.wm.net.email.resources.EmailExceptionBundle.class,
					com.wm.net.email.resources.EmailExceptionBundle.SMTP_NO_FILE_CONTENT,
					"");
		}

		try
		{
			nextPart.setContent(content, contenttype);
			nextPart.setHeader("Content-Transfer-Encoding",
					MimeUtility.encodeText(encoding, ccharset,
							"B"));

			// Only the last path segment is used as the attachment name, e.g. "dir/a.txt" becomes
			// "a.txt" on a system where '/' is the separator.
			int last_slash = filename.lastIndexOf(System
					.getProperty("file.separator"));
			if (last_slash >= 0)
				filename = filename.substring(last_slash + 1);

			nextPart.setFileName(MimeUtility.encodeText(
					filename, ccharset, "B"));

		}
		catch (UnsupportedEncodingException e)
		{
			throw new com.wm.net.email.EmailException(
					com.wm.net.email.resources.EmailExceptionBundle.class,
					com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_CHARSET,
					"", ccharset);
		}

		if (mp != null)
			mp.addBodyPart((MimeBodyPart) nextPart);

		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * Add a header
	 */
	public void addHeader(String name, String value) throws MessagingException
	{
		msg.addHeader(name, value);
	}

	/**
	 * checkHeader
	 * 
	 * @param name
	 * @param val
	 * @param headers
	 */
	private final String checkHeader(String name, String val,
			InternetHeaders headers) throws Exception
	{
		EstdLog.methodStart("RosettaNet", 8);

		// With no value given, the header must already exist in the stream, otherwise an exception
		// is thrown. A given value replaces the stream's header and is B-encoded in the charset.
		if (val == null || val.length() == 0)
		{
			val = headers.getHeader(name, null);
			if (val == null || val.length() == 0)
				throw new com.wm.net.email.EmailException(
						com.wm.net.email.resources.EmailExceptionBundle.class,
						com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_HEADER,
						"", name);
		}
		else
		{
			headers.removeHeader(name);
			headers.setHeader(name, MimeUtility
					.encodeText(val, charset, "B"));
		}
		EstdLog.methodEnd("RosettaNet", 8);

		return val;
	}

	/**
	 * Get the string used to specify the charset.
	 */
	public String getCharset()
	{
		return charset;
	}

	/**
	 * Given a Headers object, output the headers using a provided printwriter.
	 */
	private final void outputHeaders(InternetHeaders hdrs, PrintWriter out)
	{
		EstdLog.methodStart("RosettaNet", 8);
		if (hdrs == null || out == null)
		{
			EstdLog.methodEnd("RosettaNet", 8);
			return;
		}
		// The trailing empty line separates these re-emitted headers from the body still in the
		// stream.
		for (Enumeration e = hdrs.getAllHeaderLines(); e.hasMoreElements();)
			out.println((String) e.nextElement());
		out.println("");
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * Send the email.
	 */
	public void send() throws Exception
	{
		EstdLog.methodStart("RosettaNet", 8);
		// If any properties we are concerned with have not been set, set a
		// default value now.

		if (!setcc)
		{
			setCC(null);
		}
		if (!setbcc)
		{
			setBCC(null);
		}
		if (!setmailer)
		{
			setMailer("sendmsg");
		}
		// With a raw stream, msg is ignored entirely. Its recipients, subject and parts are not
		// sent; the headers parsed from the stream are re-emitted and the remaining stream is
		// sent.
		if (smtpstream == null)
		{
			// Date not set by setMimeObject()
			msg.setSentDate(new Date());

			if (mp != null)
			{
				// a body that setContent put on the message before the parts were started
				// becomes the first part
				String bodyEncoding = msg.getHeader("Content-Transfer-Encoding", null);
				if (bodyEncoding != null)
				{
					MimeBodyPart body = new MimeBodyPart();
					body.setDataHandler(msg.getDataHandler());
					body.setHeader("Content-Transfer-Encoding", bodyEncoding);
					msg.removeHeader("Content-Transfer-Encoding");
					mp.addBodyPart(body, 0);
				}
				msg.setContent(mp);
			}

			// Send the email.
			javax.mail.Transport.send(msg);

		}
		else
		{ // smtpstream != null

			PrintWriter outstream = this.smtpstream.getOutputStream();
			outputHeaders(streamheaders, outstream);
			smtpstream.sendMessage();
			smtpstream.close();
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * Set recipients for this email
	 */
	public void setBCC(String bcc) throws javax.mail.internet.AddressException,
			MessagingException, com.wm.net.email.EmailException,
			UnsupportedEncodingException
	{
		EstdLog.methodStart("RosettaNet", 8);
		// The flag is set even for an empty value, so send() will not apply a default afterwards.
		setbcc = true;
		// BCC is optional.
		if (bcc == null || bcc.length() == 0)
		{
			EstdLog.methodEnd("RosettaNet", 8);
			return;
		}

		javax.mail.internet.InternetAddress bccaddress[] = javax.mail.internet.InternetAddress.parse(
				bcc, false);
		if (bccaddress == null)
		{
			throw new com.wm.net.email.EmailException(
					com.wm.net.email.resources.EmailExceptionBundle.class,
					com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_BCC_FIELD,
					"", bcc);
		}
		for (int i = 0; i < bccaddress.length; i++)
		{
			// Re-setting the personal name applies the client charset to its encoding.
			bccaddress[i].setPersonal(bccaddress[i].getPersonal(),
					MimeUtility.mimeCharset(charset));
		}
		msg.setRecipients(Message.RecipientType.BCC, bccaddress);
		EstdLog.methodEnd("RosettaNet", 8);
	}

	public void setCC(String cc) throws javax.mail.internet.AddressException,
			MessagingException, com.wm.net.email.EmailException,
			UnsupportedEncodingException
	{
		EstdLog.methodStart("RosettaNet", 8);
		setcc = true;
		// CC is optional.
		if (cc == null || cc.length() == 0)
		{
			EstdLog.methodEnd("RosettaNet", 8);
			return;
		}

		javax.mail.internet.InternetAddress ccaddress[] = javax.mail.internet.InternetAddress.parse(
				cc, false);
		if (ccaddress == null)
		{
			throw new com.wm.net.email.EmailException(
					com.wm.net.email.resources.EmailExceptionBundle.class,
					com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_CC_FIELD,
					"", cc);
		}
		for (int i = 0; i < ccaddress.length; i++)
		{
			ccaddress[i].setPersonal(ccaddress[i].getPersonal(),
					MimeUtility.mimeCharset(charset));
		}
		msg.setRecipients(Message.RecipientType.CC, ccaddress);
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * Set the desired character set.
	 */
	public void setCharset(String _charset)
	{
		EstdLog.methodStart("RosettaNet", 8);
		// An empty argument falls back to config, then to "utf-8". The recursive call always
		// passes a non-empty value, so recursion ends after one step.
		if (_charset == null || _charset.length() == 0)
		{

			String e_charset = com.wm.util.Config.getProperty("watt.server.email.charset");
			if (e_charset == null || e_charset.length() == 0)
			{
				setCharset("utf-8");
				com.wm.util.Debug2.log(2, 77, e_charset, "utf-8");

			}
			else
			{
				setCharset(e_charset);
				com.wm.util.Debug2.log(2, 77, _charset, e_charset);

			}
		}
		else
		{
			charset = MimeUtility.mimeCharset(_charset);
		}
		EstdLog.methodEnd("RosettaNet", 8);

	}

	/**
	 * Set the message for this email.
	 */
	public void setComment(String comment) throws MessagingException
	{
		EstdLog.methodStart("RosettaNet", 8);

		// The comment is added as a body part, so a multipart message is
		// started if none exists yet.
		if (mp == null)
		{
			multipart = true;
			mp = new MimeMultipart();
		}

		if (comment != null && comment.length() > 0)
		{
			MimeBodyPart nextPart = new MimeBodyPart();
			nextPart.setText(comment, MimeUtility.mimeCharset(charset));
			mp.addBodyPart(nextPart);
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * Set the body content of the email and the content type of the email
	 * message.
	 * 
	 * @param content
	 *            Object containing the body of the email
	 * 
	 * @param contenttype
	 *            Content-Type of the email message.
	 */
	public void setContent(Object content, String contenttype)
			throws com.wm.net.email.EmailException,
			java.io.FileNotFoundException
	{
		setContent(content, contenttype, null, null);
	}

	/**
	 * Set the body content of the email and the content type of the email
	 * message.
	 * 
	 * If the encoding is not set, it will be set to 7bit.
	 * 
	 * @param content
	 *            Object containing the body of the email.
	 * 
	 * @param contenttype
	 *            Content-Type of the email message.
	 * 
	 * @param encoding
	 *            Content-Transfer-encoding of the email message.
	 */
	public void setContent(Object content, String contenttype,
			String encoding, String ccharset)
			throws com.wm.net.email.EmailException,
			java.io.FileNotFoundException
	{
		EstdLog.methodStart("RosettaNet", 8);
		if (contenttype == null || contenttype.length() == 0)
			contenttype = "text/plain";
		if (encoding == null || encoding.length() == 0)
			encoding = "7bit";
		if (ccharset == null || ccharset.length() == 0)
		{
			ccharset = this.charset;
		}

		try
		{
			// MessagingException is only logged, so a failed setContent leaves the message without
			// this content and the caller is not told.
			addContent(content, null, contenttype, encoding, ccharset);
		}
		catch (MessagingException me)
		{
			// ignore;
			EstdLog.log(me.getMessage(), 1, "RosettaNet", me);
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	public void setFrom(String from) throws javax.mail.internet.AddressException,
			MessagingException,
			UnsupportedEncodingException
	{
		EstdLog.methodStart("RosettaNet", 8);
		if (from == null || from.length() == 0)
		{
			// An empty sender uses the session's default From address.
			msg.setFrom();
		}
		else
		{
			javax.mail.internet.InternetAddress _from = new javax.mail.internet.InternetAddress(
					from);
			_from.setPersonal(_from.getPersonal(), MimeUtility.mimeCharset(charset));
			msg.setFrom(_from);
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * If there is a particular mailer agent you want in the email header........
	 */
	public void setMailer(String mailer) throws MessagingException,
			com.wm.net.email.EmailException
	{
		EstdLog.methodStart("RosettaNet", 8);
		setmailer = true;
		try
		{
			if (mailer != null)
			{
				msg.setHeader("X-Mailer", MimeUtility.encodeText(mailer,
						charset, "B"));
			}
		}
		catch (UnsupportedEncodingException e)
		{
			throw new com.wm.net.email.EmailException(
					com.wm.net.email.resources.EmailExceptionBundle.class,
					com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_CHARSET,
					"", hdrCharSet);
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * Sets the MimeObject to be sent. If it is a raw mime stream, the
	 * "From:" and "To:" headers are required in it and are read from it,
	 * together with an optional "Subject:" header.
	 */
	public void setMimeObject(Object value) throws Exception
	{
		EstdLog.methodStart("RosettaNet", 8);
		mimeObject = value;

		String from = null;
		String subject = null;
		String to = null;

		// Raw mime, support: (1) InputStream , (2) ByteArrayInputStream
		if (mimeObject instanceof InputStream)
		{
			InputStream mime = (InputStream) mimeObject;

			// The stream is buffered so InternetHeaders can read it line by line. The same stream
			// object is later handed to SmtpStream, so the body continues right after the headers.
			if (!(mime instanceof java.io.ByteArrayInputStream)
					&& !(mime instanceof BufferedInputStream))
			{
				mime = new BufferedInputStream(mime);
			}

			streamheaders = new InternetHeaders(mime);

			// Validate there is no spaces, null headername or null contents in
			// the header name, header value, and header name to header value.
			validateHeaders(streamheaders);

			// Get the from, to and subject headers
			from = checkHeader("From", from, streamheaders);
			// From and To are required and throw when missing; Subject is optional, and its
			// failure is only logged.
			to = checkHeader("To", to, streamheaders);
			try
			{
				subject = checkHeader("Subject", subject, streamheaders);
			}
			catch (Exception e)
			{
				EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
			}
			smtpstream = new SmtpStream();
			smtpstream.from(MimeUtility.encodeText(from, MimeUtility
					.mimeCharset(charset), "B"));
			smtpstream.to(MimeUtility.encodeText(to, MimeUtility
					.mimeCharset(charset), "B"));
			smtpstream.setInputStream(mime);
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	public void setSubject(String subject) throws MessagingException
	{
		msg.setSubject(subject, MimeUtility.mimeCharset(charset));
	}

	/**
	 * Set recipients for this email
	 */
	public void setTo(String to) throws javax.mail.internet.AddressException,
			MessagingException, com.wm.net.email.EmailException,
			UnsupportedEncodingException
	{
		EstdLog.methodStart("RosettaNet", 8);

		// No null check is made on "to" before it is parsed.
		javax.mail.internet.InternetAddress recipients[] = javax.mail.internet.InternetAddress
				.parse(to, false);
		if (recipients == null)
		{
			throw new com.wm.net.email.EmailException(
					com.wm.net.email.resources.EmailExceptionBundle.class,
					com.wm.net.email.resources.EmailExceptionBundle.SMTP_INVALID_TO_FIELD,
					"", to);
		}
		for (int i = 0; i < recipients.length; i++)
		{
			recipients[i].setPersonal(recipients[i].getPersonal(),
					MimeUtility.mimeCharset(charset));
		}
		msg.setRecipients(Message.RecipientType.TO, recipients);
		EstdLog.methodEnd("RosettaNet", 8);

	}

	/**
	 * Set recipients for this email
	 */
	public void setTo(String to[]) throws javax.mail.internet.AddressException,
			MessagingException, com.wm.net.email.EmailException,
			UnsupportedEncodingException
	{
		EstdLog.methodStart("RosettaNet", 8);

		if (to == null)
		{
			EstdLog.methodEnd("RosettaNet", 8);
			return;
		}

		javax.mail.internet.InternetAddress recipients[] = new javax.mail.internet.InternetAddress[to.length];

		for (int i = 0; i < to.length; i++)
		{
			// Null entries leave null slots in the recipients array that is passed on.
			if (to[i] != null)
			{
				recipients[i] = new javax.mail.internet.InternetAddress(to[i]);
				recipients[i].setPersonal(recipients[i].getPersonal(),
						MimeUtility.mimeCharset(charset));
			}
		}
		msg.setRecipients(Message.RecipientType.TO, recipients);
		EstdLog.methodEnd("RosettaNet", 8);

	}

}
