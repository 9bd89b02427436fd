package com.wm.estd.rosettaNet.mime;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.mime.MimeData;
import com.wm.app.tn.mime.SMime;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.exceptions.InvalidInputException;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.Payload;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;
import com.wm.estd.rosettaNet.Utils;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParameterList;
import javax.mail.internet.ParseException;

public class RNMimeMessage {

	public static final String CONTENT_TYPE = "Content-Type";

	public static final String CONTENT_ID = "Content-ID";

	private static final String BOUNDARY = "boundary";

	public static final String SMIME_TYPE = "smime-type";

	public static final String CONTENT_DISPOSITION = "Content-Disposition";

	private static final String EXCEPTION_MESSAGE = "This may be a internal service call error";

	private MimeData mimeData = null;

	private TradingPartnerAgreement tradingPartnerAggrement;

	private Payload payload;

	private ContentType contentType = null;

	private HashMap headers = new HashMap();

	private Vector rnMimeBodies = new Vector();

	private InputStream mimeMessageStream = null;

	private boolean largeDocument = false;

	private String encoding = null;

	private String messageDigest = null;

	public RNMimeMessage() {
		EstdLog.methodStart("RosettaNet", 8);

		try {
			// set content Id to all the mime header.
			addHeader(CONTENT_ID, generateRandomContentId());
		}
		catch (RosettaNetException e) {
			EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * 
	 * @return a globall unique contentID in correct format.
	 */
	public static String generateRandomContentId() {
		EstdLog.methodStart("RosettaNet", 8);
		// The two random segments plus the millisecond time make collisions unlikely; angle
		// brackets give the <id> form used in Content-ID headers.
		String contentId = "<" + Utils.getRandomName(20) + "-" + System.currentTimeMillis() + "-" + Utils.getRandomName(10) + ">";
		EstdLog.methodEnd("RosettaNet", 8);
		return contentId;
	}

	public RNMimeMessage(InputStream inputStream) throws RosettaNetException {
		this(inputStream, false);
	}

	/**
	 * constructor to initialise the mime oject with input stream
	 */
	public RNMimeMessage(InputStream inputStream, boolean largeDocument) throws RosettaNetException {
		// this() runs first, so the generated Content-ID is set before parsing. setMimeData then
		// replaces the header map, so that Content-ID is not kept.
		this();
		EstdLog.methodStart("RosettaNet", 8);
		setMimeMessageStream(inputStream);
		setLargeDocument(largeDocument);
		parseInputStream();
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * constructor to extract the inner mime data objects
	 */
	public RNMimeMessage(MimeData mimeData) throws RosettaNetException {
		// The delegated constructor only stores the data and reads the headers; body parts are
		// extracted here afterwards, so the largeDocument value is false for every part.
		this(mimeData, false);
		EstdLog.methodStart("RosettaNet", 8);
		extractMimeData();
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * extracts the mime data objects
	 */
	private void extractMimeData() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);

		try {

			int partCount = mimeData.getPartCount();

			for(int i = 0; i < partCount; i++) {
				MimeData mimeBodyParts = mimeData.getBodyPart(i);
				RNMimeBody rnMimeBody = new RNMimeBody(mimeBodyParts, largeDocument);
				rnMimeBody = getMimeMessage(rnMimeBody);
				// add the message to the mime vector
				rnMimeBodies.add(rnMimeBody);
			}

		}
		catch (ServiceException e) {
			EstdLog.log(e.getLocalizedMessage(), 1, "RosettaNet", e);
			throw new RosettaNetException(RosettaNetModule.localize("ESRN.000000.000007"), e, e.getLocalizedMessage());
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * constructor to extract the inner mime data objects
	 */
	public RNMimeMessage(MimeData mimeData, boolean largeDocument) throws RosettaNetException {
		// Setting the MimeData immediately rebuilds the headers from it, replacing the generated
		// Content-ID.
		this();
		EstdLog.methodStart("RosettaNet", 8);
		setMimeData(mimeData);
		setLargeDocument(largeDocument);

		EstdLog.methodEnd("RosettaNet", 8);
	}

	public RNMimeMessage(Payload payload, TradingPartnerAgreement tpa) {
		this();
		EstdLog.methodStart("RosettaNet", 8);

		this.setPayload(payload);
		this.setTradingPartnerAggrement(tpa);
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * the constructor creates the MIME object from the presented MIME message.
	 */
	public RNMimeMessage(RNMimeMessage presentMessage, boolean largeDocument) {
		this();
		EstdLog.methodStart("RosettaNet", 8);

		// The collections, stream and MimeData are shared with presentMessage rather than
		// copied, so later changes through either object affect both. The message digest is
		// not carried over.
		rnMimeBodies = presentMessage.rnMimeBodies;
		mimeData = presentMessage.mimeData;
		headers = presentMessage.headers;
		contentType = presentMessage.contentType;
		encoding = presentMessage.encoding;
		this.largeDocument = largeDocument;
		payload = presentMessage.payload;
		tradingPartnerAggrement = presentMessage.tradingPartnerAggrement;
		mimeMessageStream = presentMessage.mimeMessageStream;

		EstdLog.methodEnd("RosettaNet", 8);
	}

	public void addBodyPart(RNMimeMessage mimeMessage) {
		// This list holds both RNMimeBody and RNMimeMessage entries, and createMimeData casts
		// every entry to RNMimeMessage.
		rnMimeBodies.add(mimeMessage);
	}

	public void addHeader(String headerName, String headerValue) throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		// The Content-Type name is matched without regard to case, and the parsed value
		// replaces contentType. A value that cannot be parsed is rejected before any header is
		// stored.
		if(headerName.equalsIgnoreCase(CONTENT_TYPE)) {
			// the mime data contentType is overwritten with this new value.
			try {
				setContentType(new ContentType(headerValue));
			}
			catch (ParseException e) {
				EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
				throw new RosettaNetException(e);
			}
		}

		if(mimeData != null) {
			// set the value to Mime data as well.
			try {
				// The header is written to the underlying MimeData first, so the two stay
				// consistent; if this call fails, the map is left unchanged.
				mimeData.setHeader(headerName, headerValue);
			}
			catch (ServiceException e) {
				EstdLog.log(e.getLocalizedMessage(), 0, "RosettaNet", e);
				throw new RosettaNetException(e, EXCEPTION_MESSAGE);
			}
		}
		headers.put(headerName, headerValue);

		EstdLog.methodEnd("RosettaNet", 8);

	}

	/**
	 * 
	 *  1.) by going through all the mime message objects, add the mime object
	 * to a new mime bodies ( mimeData.addBodyPart(mime) )
	 * 
	 *  2.) set all the mime headers to the new
	 * mime data object ( but exclude the CONTENT_TYPE )
	 * 
	 *  3.) set all the internal headers to the new
	 * mime data object ( but exclude the CONTENT_TYPE )
	 * 
	 *  4.) merge the original content type header into the generated content type
	 *      and set the result as the content type header.
	 */
	private void createMimeData() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		try {
			// create a new mime data instance with type multipart/related
			MimeData mimeData = new MimeData("related", null);
			// get the number of mime messages
			int size = rnMimeBodies.size();
			if(size == 0) {
				// With no child bodies and no existing data, the message content is read from
				// the message's own stream, else from its payload, and wrapped as the single
				// body part, using this message's own headers, Content-Type and encoding.
				if(this.mimeData == null) {
					// create mime data object from the InputStream
					MimeData externalMimeData = new MimeData();
					InputStream inputStream = mimeMessageStream != null ? mimeMessageStream : getPayload().getInputStream();
					externalMimeData.addBodyPart(inputStream, true, false, Utils.getIdata(getHeaders()), getHeader(CONTENT_TYPE, null, false), getEncoding());
					// get the mime data at the zero location
					mimeData = externalMimeData.getBodyPart(0);
				}
			}
			else {
				// set all the headers (which are derived when parsing the input stream)
				HashMap headers = getHeaders();
				if(headers != null) {
					Iterator iterator = headers.entrySet().iterator();
					while(iterator.hasNext()) {
						Map.Entry entry = (Map.Entry) iterator.next();
						String key = (String) entry.getKey();
						String value = (String) entry.getValue();
						// Content-Type is skipped here because it is merged separately
						// below, after the multipart boundary has been generated.
						if(key.equalsIgnoreCase(CONTENT_TYPE)) {
							continue;
						}
						mimeData.setHeader(key, value);
					}
				}
				// get all the inner mime headers and create mime bodies
				for(int i = 0; i < size; i++) {
					RNMimeMessage rnMimeMessage = (RNMimeMessage) rnMimeBodies.get(i);
					// add the message to the mimeData object
					ContentType contentType = rnMimeMessage.getContentType();
					String contentTypeString = null;
					if(contentType != null) {
						contentTypeString = contentType.toString();
					}
					else {
						// the content-type of the body part can not be null
						contentTypeString = getHeader(CONTENT_TYPE, "creating mime message", true);
					}
					// Children parsed from a stream already hold MimeData and are added as
					// they are; children built in memory are serialized through their own
					// getInputStream(), which builds their MimeData recursively.
					if(rnMimeMessage.mimeData == null) {
						// get the input stream from mime message
						InputStream bodyStream = rnMimeMessage.getInputStream();
						// create mime data object from the InputStream
						mimeData.addBodyPart(bodyStream, true, false, Utils.getIdata(rnMimeMessage.getHeaders()), contentTypeString, rnMimeMessage.getEncoding());
					}
					else
						// add the mime data to the mime body of the main mime message
						mimeData.addBodyPart(rnMimeMessage.mimeData, true, false);
				}

				mimeData.getContentType();
				// set the headers to the newly created mime data (derived from rnMimeBodies)
				if(headers != null) {
					Iterator iterator = headers.entrySet().iterator();
					while(iterator.hasNext()) {
						Map.Entry entry = (Map.Entry) iterator.next();
						String key = (String) entry.getKey();
						// This check is case-sensitive, unlike the loop above, so a
						// "content-type" key in another case is written to the part here.
						if(key.equals(CONTENT_TYPE))continue;
						String value = (String) entry.getValue();
						mimeData.setHeader(key, value);
					}
				}

			}
			// The original header keeps the caller's primary type, subtype and parameters,
			// while the generated value supplies the boundary. Parameters from the original
			// are copied over the generated ones, so an original boundary parameter overrides
			// the generated one.
			String originalContentType = (String) headers.get(CONTENT_TYPE);
			String mimeContentType = (String) mimeData.getContentType();
			try {
				if(originalContentType != null) {
					ContentType original = new ContentType(originalContentType);
					ContentType mime = new ContentType(mimeContentType);

					mime.setPrimaryType(original.getPrimaryType());
					ParameterList list = original.getParameterList();
					Enumeration enumeration = list.getNames();
					while(enumeration.hasMoreElements()) {
						String paramName = enumeration.nextElement() + "";
						String paramValue = original.getParameter(paramName);
						mime.setParameter(paramName, paramValue);
					}
					mime.setSubType(original.getSubType());
					mimeContentType = mime.toString();
				}
				else {
					EstdLog.log("The Content-type in the header is null", 3, "RosettaNet");
				}
			}
			catch (Exception e) {
				EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
			}

			if(mimeContentType != null) {
				// remove the CR LF
				if(mimeContentType.contains("\r\n")) {
					ContentType tempMime = null;
					try {
						tempMime = new ContentType(mimeContentType);
					}
					catch (ParseException e) {
						EstdLog.log(e.getLocalizedMessage(), 0, "RosettaNet", e);
						throw new RosettaNetException(e, EXCEPTION_MESSAGE);
					}
					mimeContentType = tempMime.getBaseType() + "; " + BOUNDARY + "=\"" + tempMime.getParameter(BOUNDARY) + "\"" + "; type=\"" + tempMime.getParameter("type") + "\"";
				}
				// add it to header ( conentTypeString)
				addHeader(CONTENT_TYPE, mimeContentType);
			}
			// set the content type directly to the mime data
			this.mimeData = mimeData;
			this.mimeData.setContentType(this.contentType.toString());

		}
		catch (ServiceException e) {
			EstdLog.log(e.getLocalizedMessage(), 0, "RosettaNet", e);
			throw new RosettaNetException(e, EXCEPTION_MESSAGE);
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * gives the content of the mime body
	 */
	public InputStream getBodyContentStream() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		MimeData mimeData = getMimeData();
		if(mimeData == null) {
			throw new InvalidInputException("Mime data is null");
		}
		try {
			InputStream is = mimeData.getInputStream();
			EstdLog.methodEnd("RosettaNet", 8);
			EstdLog.methodEnd("RosettaNet", 8);
			return is;
		}
		catch (ServiceException e) {
			EstdLog.log(e.getLocalizedMessage(), 0, "RosettaNet", e);
			throw new RosettaNetException(e, EXCEPTION_MESSAGE);
		}

	}

	/**
	 * 
	 * @return RNMimeMessage - returns the mime boyd part
	 */

	public RNMimeMessage getBodyPart(int index) {
		return (RNMimeMessage) rnMimeBodies.get(index);
	}

	/**
	 * 
	 * @return number of mime body parts.
	 */

	public int getBodyPartSize() {
		return rnMimeBodies.size();
	}

	public ContentType getContentType() {
		return contentType;
	}

	/**
	 * 
	 * finds the content type for a mime message.
	 */
	public ContentType getContentType(String context, boolean throwError) throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		ContentType contentType = null;
		try {
			String contentTypeString = getHeader(CONTENT_TYPE, context, throwError);
			contentType = new ContentType(contentTypeString);
		}
		catch (ParseException e) {
			EstdLog.log(e.getLocalizedMessage(), 4, "RosettaNet", e);
			throw new RosettaNetException(e, e.getLocalizedMessage());
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return contentType;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * retrives the header from presented header list.
	 */
	public String getHeader(String key, String context, boolean throwError) throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		String headerValue = (String) headers.get(key);
		if(headerValue != null) {
			EstdLog.methodEnd("RosettaNet", 8);
			return headerValue;
		}
		Set<String> keySet = headers.keySet();
		// Non-short-circuit & is harmless here because headers is never null at this point.
		// The exact-case lookup runs first; this loop then finds keys that differ only in
		// case.
		boolean isHeaderPresent = (keySet != null) & !keySet.isEmpty();
		if(isHeaderPresent) {
			Iterator<String> itr = keySet.iterator();
			while(itr.hasNext()) {
				String newKey = itr.next();
				if(newKey.equalsIgnoreCase(key)) {
					headerValue = (String) headers.get(newKey);
					break;
				}
			}
			// No error is raised when the map is empty, even if throwError is true; null is
			// returned instead.
			if(headerValue == null && throwError) {
				throw new IllegalHeaderException(RosettaNetModule.localize("ESRN.000000.000002", key, context));
			}
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return headerValue;
	}

	public HashMap getHeaders() {
		return headers;
	}

	/**
	 * create the mime data if null and returns the input stream from the mimeData.
	 */
	public InputStream getInputStream() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		InputStream inputStream = null;
		try {
			if(mimeData != null) {
				inputStream = mimeData.getInputStream();
			}
			else {
				createMimeData();
				inputStream = mimeData.getInputStream();
			}
		}
		catch (ServiceException e) {
			EstdLog.log(e.getLocalizedMessage(), 0, "RosettaNet", e);
			throw new RosettaNetException(e, EXCEPTION_MESSAGE);
		}

		EstdLog.methodEnd("RosettaNet", 8);
		return inputStream;

	}

	/**
	 * <P>
	 * returns mimeData object
	 */

	public MimeData getMimeData() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);

		if(mimeData == null) {
			createMimeData();
		}

		EstdLog.methodEnd("RosettaNet", 8);

		return mimeData;
	}

	public RNMimeBody getMimeMessage(RNMimeBody rnMessage) {
		return rnMessage;
	}

	public int getMimeMessageSize() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		try {
			EstdLog.methodEnd("RosettaNet", 8);
			// The MimeData is built first when none has been set, as the other accessors do.
			return getMimeData().getSize();
		}
		catch (ServiceException e) {
			EstdLog.log(e.getLocalizedMessage(), 0, "RosettaNet", e);
			throw new RosettaNetException(e, EXCEPTION_MESSAGE);
		}
	}

	public InputStream getMimeMessageStream() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		// A stream that was supplied is returned as it is, whether or not it has already been
		// read; the MimeData is used only when no stream was set.
		if(mimeMessageStream != null) {
			EstdLog.methodEnd("RosettaNet", 8);
			return mimeMessageStream;
		}
		else {
			if(getMimeData() != null) {

				try {
					EstdLog.methodEnd("RosettaNet", 8);
					InputStream is = getMimeData().getInputStream();
					return is;
				}
				catch (ServiceException e) {
					throw new RosettaNetException(e, "");
				}
			}

		}
		EstdLog.methodEnd("RosettaNet", 8);
		return null;
	}

	public Payload getPayload() {
		return payload;
	}

	public InputStream getRawInputStream(HashMap parameterList) throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);

		try {
			MimeData finalMimeData = new MimeData();
			if(mimeData == null) {
				createMimeData();
			}
			// The existing data is wrapped one level deeper so that serializing the wrapper
			// generates an outer boundary.
			finalMimeData.addBodyPart(mimeData, true, false, false);
			if(parameterList != null) {
				IData data = finalMimeData.getParameterList();
				String boundary = ValuesEmulator.getString(data, BOUNDARY);
				// With no boundary, all wrapper parameters are copied into the caller's map.
				// When a boundary exists, it is only appended to a Content-Type entry the
				// caller already supplied.
				if(boundary == null) {
					// copies the mime parameters into the given map
					Utils.convertIdataToHashMap(data, parameterList);
				}
				else {
					String contentTypeString = (String) parameterList.get("Content-Type");
					if(contentTypeString != null) {
						contentTypeString = contentTypeString + "; " + BOUNDARY + "=\"" + boundary + "\"";
						parameterList.put("Content-Type", contentTypeString);
					}
				}
			}
			InputStream result = finalMimeData.getInputStream();
			EstdLog.methodEnd("RosettaNet", 8);
			return result;
		}
		catch (ServiceException e) {
			EstdLog.log(e.getLocalizedMessage(), 0, "RosettaNet", e);
			throw new RosettaNetException(e, EXCEPTION_MESSAGE);
		}

	}

	/**
	 * returns the mime body parts in a vector object
	 */

	public Vector getRnMimeBodies() {
		return rnMimeBodies;
	}

	/**
	 * The Trading Partner Agreement used to determine validity of this mime object.
	 */
	public TradingPartnerAgreement getTradingPartnerAggrement() {
		return tradingPartnerAggrement;
	}

	public boolean isLargeDocument() {
		return largeDocument;
	}

	/**
	 * returns boolean true if the message is signed; else false.
	 */

	public boolean isSigned() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		boolean result = RNSmimeBody.isSigned(this);
		EstdLog.methodEnd("RosettaNet", 8);
		return result;
	}

	/**
	 * method parses the inputStream provide by the client.
	 */
	private void parseInputStream() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);

		try {
			InputStream inputStream = getMimeMessageStream();
			MimeData mimeData = new MimeData(inputStream);
			setMimeData(mimeData);
			int partCount = mimeData.getPartCount();
			// A single part is treated as a multipart wrapper: the level below is used, and
			// its headers replace the ones read from the outer level.
			if(partCount == 1) {
				// has a multipart mime message.
				// create the new mime object from the next level.
				mimeData = mimeData.getBodyPart(0);
				setMimeData(mimeData);
				partCount = mimeData.getPartCount();
				for(int i = 0; i < partCount; i++) {
					MimeData mimeBodyParts = mimeData.getBodyPart(i);
					RNMimeBody rnMimeBody = new RNMimeBody(mimeBodyParts, largeDocument);
					rnMimeBody = getMimeMessage(rnMimeBody);
					// add the message to the mime vector
					rnMimeBodies.add(rnMimeBody);
				}
			}
			else {
				// create the mime object from the current level

				for(int i = 0; i < partCount; i++) {
					MimeData mimeBodyParts = mimeData.getBodyPart(i);
					RNMimeBody rnMimeBody = new RNMimeBody(mimeBodyParts, largeDocument);
					rnMimeBody = getMimeMessage(rnMimeBody);
					// add the message to the mime vector
					rnMimeBodies.add(rnMimeBody);
				}
			}

		}
		catch (ServiceException e) {
			EstdLog.log(e.getLocalizedMessage(), 1, "RosettaNet", e);
			throw new RosettaNetException(RosettaNetModule.localize("ESRN.000000.000007"), e, e.getLocalizedMessage());
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * retives all the headers from the mime data object
	 */

	private void retriveAllHeaders() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		MimeData mimeData = getMimeData();
		if(mimeData != null) {
			try {
				// Headers are rebuilt from the MimeData on each setMimeData call, so earlier
				// entries, including the generated Content-ID, are dropped. Content-Type is added
				// explicitly so that setHeaders can parse it.
				HashMap map = Utils.convertIdataToHashMap(mimeData.getHeaders());
				map.put(CONTENT_TYPE, mimeData.getContentType());
				setHeaders(map);
			}
			catch (ServiceException e) {
				EstdLog.log(e.getLocalizedMessage(), 1, "RosettaNet", e);
				throw new RosettaNetException(RosettaNetModule.localize("ESRN.000000.000007"), e, e.getLocalizedMessage());
			}
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setHeaders(HashMap headers) throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		// remove the old content type and set this one
		Object contentTypeObject = headers.get(CONTENT_TYPE);
		if(contentTypeObject instanceof String) {
			String contentTypeString = (String) contentTypeObject;
			try {
				setContentType(new ContentType(contentTypeString));
			}
			catch (ParseException e) {
				EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
				throw new RosettaNetException(e);
			}
		}
		this.headers = headers;
		EstdLog.methodEnd("RosettaNet", 8);
	}

	public void setLargeDocument(boolean largeDocument) {
		this.largeDocument = largeDocument;
	}

	public void setMimeData(MimeData mimeData) throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		this.mimeData = mimeData;

		// retrive all the headers
		retriveAllHeaders();

		EstdLog.methodEnd("RosettaNet", 8);
	}

	public void setMimeMessageStream(InputStream mimeMessageStream) {
		this.mimeMessageStream = mimeMessageStream;
	}

	public void setPayload(Payload payload) {
		this.payload = payload;
	}

	/**
	 * resets this mime object to the mime data and headers of the given mime message.
	 */
	public void setPresentMimeMessage(RNMimeMessage mimeMessage) throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		setMimeData(mimeMessage.getMimeData());
		setHeaders(mimeMessage.getHeaders());
		EstdLog.methodEnd("RosettaNet", 8);
	}

	public void setRnMimeBodies(Vector rnMimeBodies) {
		this.rnMimeBodies = rnMimeBodies;
	}

	/**
	 * Sets the Trading Partner Agreement for this mime object.
	 */
	public void setTradingPartnerAggrement(TradingPartnerAgreement tpa) {
		tradingPartnerAggrement = tpa;
	}

	public RNMimeMessage sign() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		// sign this mime message.
		RNSmimeBody rnSmimeBody = new RNSmimeBody(this.getMimeData(), isLargeDocument());
		// The signer receives this message's header map itself rather than a copy.
		rnSmimeBody.setHeaders(this.getHeaders());
		rnSmimeBody.setTradingPartnerAggrement(this.getTradingPartnerAggrement());
		EstdLog.methodEnd("RosettaNet", 8);
		return rnSmimeBody.sign();
	}

	public RNMimeMessage unSign(SMime.InternalCertCallback parser) throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		// unsign this mime message and keep its message digest.
		RNSmimeBody rnSmimeBody = new RNSmimeBody(this.getMimeData(), isLargeDocument());
		RNMimeMessage result = rnSmimeBody.unSign(parser);
		// The digest is taken from the S/MIME body after unsigning, so getMessageDigest
		// returns null until this method has run.
		this.messageDigest = rnSmimeBody.getMessageDigest();
		EstdLog.methodEnd("RosettaNet", 8);
		return result;
	}

	public void validateDataIntegrity() {

	}

	/**
	 * @return the messageDigest
	 */
	public String getMessageDigest() {
		return messageDigest;
	}

	/**
	 * @param messageDigest the messageDigest to set
	 */
	public void setMessageDigest(String messageDigest) {
		this.messageDigest = messageDigest;
	}

}
