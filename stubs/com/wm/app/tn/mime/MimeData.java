// Stand-in for the partner server's MIME entity (com.wm.app.tn.mime.MimeData), over javax.mail: a multipart streams as its whole entity, headers included; a leaf part streams its content.
package com.wm.app.tn.mime;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;

import javax.activation.DataHandler;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.util.ByteArrayDataSource;

public class MimeData {

	public MimePart _thisPart;
	private MimeMultipart multipart;

	/** An empty multipart/mixed container. */
	public MimeData() throws ServiceException {
		this("mixed", null);
	}

	/**
	 * params is ignored in this stub, so no content-type parameters are taken from it; only the
	 * subtype is used.
	 */
	public MimeData(String subtype, IData params) throws ServiceException {
		_thisPart = new MimeBodyPart();
		multipart = new MimeMultipart(subtype);
		try {
			_thisPart.setHeader("Content-Type", multipart.getContentType());
		} catch (MessagingException e) {
			throw new ServiceException(e);
		}
	}

	/** Parses an entity: its headers, then its body. */
	public MimeData(InputStream in) throws ServiceException {
		try {
			_thisPart = new MimeBodyPart(in);
			open();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	private MimeData(MimeBodyPart part) throws Exception {
		_thisPart = part;
		open();
	}

	private void open() throws Exception {
		if (_thisPart.isMimeType("multipart/*")) {
			multipart = (MimeMultipart) _thisPart.getContent();
		}
	}

	public int getPartCount() throws ServiceException {
		try {
			return multipart == null ? 0 : multipart.getCount();
		} catch (MessagingException e) {
			throw new ServiceException(e);
		}
	}

	public MimeData getBodyPart(int i) throws ServiceException {
		try {
			return new MimeData((MimeBodyPart) multipart.getBodyPart(i));
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	public void setHeader(String name, String value) throws ServiceException {
		try {
			_thisPart.setHeader(name, value);
		} catch (MessagingException e) {
			throw new ServiceException(e);
		}
	}

	public IData getHeaders() throws ServiceException {
		IData headers = IDataFactory.create();
		try {
			IDataCursor cursor = headers.getCursor();
			for (Enumeration e = _thisPart.getAllHeaders(); e.hasMoreElements();) {
				Header header = (Header) e.nextElement();
				cursor.insertAfter(header.getName(), header.getValue());
			}
		} catch (MessagingException e) {
			throw new ServiceException(e);
		}
		return headers;
	}

	public String getContentType() throws ServiceException {
		try {
			return _thisPart.getContentType();
		} catch (MessagingException e) {
			throw new ServiceException(e);
		}
	}

	public void setContentType(String contentType) throws ServiceException {
		setHeader("Content-Type", contentType);
	}

	/** The content-type parameters (boundary among them). */
	public IData getParameterList() throws ServiceException {
		IData params = IDataFactory.create();
		try {
			ContentType type = new ContentType(getContentType());
			for (Enumeration e = type.getParameterList().getNames(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				ValuesEmulator.put(params, name, type.getParameter(name));
			}
		} catch (MessagingException e) {
			throw new ServiceException(e);
		}
		return params;
	}

	public void addBodyPart(InputStream in, boolean b1, boolean b2, IData headers, String contentType, String encoding)
			throws ServiceException {
		try {
			MimeBodyPart part = new MimeBodyPart();
			part.setDataHandler(new DataHandler(new ByteArrayDataSource(in, contentType)));
			IDataCursor cursor = headers == null ? null : headers.getCursor();
			while (cursor != null && cursor.next()) {
				part.setHeader(cursor.getKey(), String.valueOf(cursor.getValue()));
			}
			part.setHeader("Content-Type", contentType);
			if (encoding != null) {
				part.setHeader("Content-Transfer-Encoding", encoding);
			}
			multipart.addBodyPart(part);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	public void addBodyPart(MimeData data, boolean b1, boolean b2) throws ServiceException {
		try {
			data.close();
			multipart.addBodyPart((MimeBodyPart) data._thisPart);
		} catch (MessagingException e) {
			throw new ServiceException(e);
		}
	}

	public void addBodyPart(MimeData data, boolean b1, boolean b2, boolean b3) throws ServiceException {
		addBodyPart(data, b1, b2);
	}

	/** Puts the parts into the entity, keeping its content type's parameters. */
	private void close() throws MessagingException {
		if (multipart != null) {
			String type = _thisPart.getContentType();
			_thisPart.setContent(multipart);
			_thisPart.setHeader("Content-Type", type);
		}
	}

	public InputStream getInputStream() throws ServiceException {
		try {
			if (multipart == null) {
				return _thisPart.getInputStream();
			}
			close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			_thisPart.writeTo(out);
			return new ByteArrayInputStream(out.toByteArray());
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	public int getSize() throws ServiceException {
		try {
			return getInputStream().readAllBytes().length;
		} catch (java.io.IOException e) {
			throw new ServiceException(e);
		}
	}
}
