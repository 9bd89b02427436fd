/*
 * Holds one message attachment: descriptive values (content id, type, disposition, description,
 * encoding, compression flag) and its content, which can come from a data object, a reservation id
 * or an input stream. getInputStream turns whichever source is set into a stream, trying the
 * reservation id first, then data, then the stream. checkValidaty rejects an attachment that has
 * none of the three. extractContentDisposition can fill the stream from a local file named in the
 * disposition, so such an attachment has content only after that call.
 */
package com.wm.estd.rosettaNet;

import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.virtualObjects.VirtualObject;
import com.wm.estd.common.virtualObjects.VirtualObjectException;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.internet.ContentDisposition;

public class Attachment implements VirtualObject{

	private boolean compression=false;
	private String contentDisposition=null;
	private String contentID= null;
	private String contentType =null;
	/**
	 * The accepted content types are byte[], Reservation, String and StringBuffer; any other type
	 * makes getInputStream throw UnknownAttachmentTypeException.
	 */
	private Object data=null;
	private String description=null;
	private String encoding=null;
	
	// streamed attachment content
	private InputStream stream=null;

	/**
	 * Reservation id that getInputStream looks up through the current ReservationAgent; it is
	 * cleared after one successful lookup, so it yields a stream at most once.
	 */
	private String resvId=null;
	
	
	/**
	 * Passes when at least one content source is set; the exception carries the content id, type
	 * and disposition for its message.
	 */
	public void checkValidaty() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		if(data == null && resvId ==null && stream==null)
			throw new AttachmentNotValidException(getContentID(),getContentType(),getContentDisposition());
		EstdLog.methodEnd("RosettaNet", 8);
	}
	
	/**
	 * Returns true for every field and exception without inspecting them; variableChanged below
	 * does the same.
	 */
	public boolean errorOccured(String fieldName, Object actualValue, Exception e) throws VirtualObjectException {
		return true;
	}
	
	public boolean getCompression() {
		return compression;
	}
	
	public String getContentDisposition() {
		return contentDisposition;
	}
	
	public String getContentID() {
		return contentID;
	}
	
	public String getContentType() {
		return contentType;
	}
	
	public Object getData() {
		return data;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getEncoding() {
		return encoding;
	}
	
	public InputStream getInputStream() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		InputStream result= null;
		// The reservation id takes precedence over data and stream; if the agent no longer holds
		// the reservation, null is returned and the id stays set.
		if(resvId != null){
			Reservation streamReservation = 
				ReservationAgent.current().getReservation(resvId);
			if(streamReservation != null){
				try{
					result = streamReservation.getInputStream();
					resvId = null; //non-null only once
				}catch(IOException ioe){
					EstdLog.log(ioe.getMessage(),1,"RosettaNet",ioe);
					throw new RosettaNetIOException(ioe);
				}
			}
		}else if (data==null){
			// With no data, the bytes returned by Utils.readStream are wrapped, so the caller gets
			// a new ByteArrayInputStream rather than the stored stream object.
			if (stream!=null){
				try {
					result = new ByteArrayInputStream(Utils.readStream(stream));
				} catch (IOException ioe) {
					EstdLog.log("Error while reading the stream:"
							+ ioe.getMessage(),1,"RosettaNet",ioe);
					throw new RosettaNetIOException(ioe);
				}
			} else
				result=null;
		} else {
			if (data instanceof byte[]) {
				byte[] dataStream = (byte[]) data; 
				result= new ByteArrayInputStream(dataStream);
			} else if (data instanceof Reservation) {
				Reservation reservation = (Reservation) data;
				try {
					result= reservation.getInputStream();
				} catch (IOException e) {
					EstdLog.log(e.getMessage(),1,"RosettaNet",e);
					throw new RosettaNetIOException(e);
				}
			} else if (data instanceof String) {
				String dataString = (String) data;
				// getBytes() uses the platform default charset, so the bytes for non-ASCII text
				// depend on the JVM setting.
				result= new ByteArrayInputStream(dataString.getBytes());
			} else if (data instanceof StringBuffer) {
				StringBuffer dataBuffer = (StringBuffer) data;
				result= new ByteArrayInputStream(dataBuffer.toString().getBytes());
			} else {
				throw new UnknownAttachmentTypeException(data);
			}
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return result;
	}
	
	public InputStream getStream() {
		return stream;
	}
	
	public void init() throws VirtualObjectException {
	}
	
	public void setCompression(boolean compression) {
		this.compression = compression;
	}
	
	public void setContentDisposition(String contentDisposition) throws RosettaNetException {

		this.contentDisposition = contentDisposition;
	}
	
	public void setContentID(String contentID) {
		this.contentID = contentID;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public void setData(Object data) {
		this.data = data;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
	public void setStream(InputStream stream) {
		this.stream = stream;
	}
	
	/**
	 * With a non-blank filename parameter, opens that file as the attachment's stream and rewrites
	 * the parameter to the bare name, e.g. "out/po.xml" becomes "po.xml". A null disposition or a
	 * missing or blank filename changes nothing.
	 */
	public void extractContentDisposition() throws VirtualObjectException {
		EstdLog.methodStart("RosettaNet", 8);
		FileInputStream stream=null;
		try{
			if(contentDisposition != null){
				ContentDisposition disposition = new ContentDisposition(contentDisposition);
				String fileName = disposition.getParameter("filename");
				if(fileName != null && fileName.trim().length()!=0){
					File file = new File(fileName);
					// A missing path or a directory fails here, and the error is wrapped below
					// like every other failure.
					if(!file.isFile())
						throw new RosettaNetFileNotFoundException(file.getAbsolutePath());
					stream= new FileInputStream(file);
					setStream(stream);
					// keep only the file name in the header
					disposition.setParameter("filename", file.getName());
					setContentDisposition(disposition.toString());
					// the attachment reads the stream later; it is closed here only on failure
					stream = null;
				}
			}
		}catch(Exception ioe){
			// Any failure, including a header that cannot be parsed, is logged and rethrown as
			// VirtualObjectException carrying only the message text.
			EstdLog.log(ioe.getMessage(),1,"RosettaNet",ioe);
			throw new VirtualObjectException(ioe.getMessage());
		}finally{
			// The local stream is non-null here only when the file was opened but a later step
			// threw.
			if(stream != null){
				try{
					stream.close();
				}catch(IOException ioe){
					EstdLog.log(ioe.getMessage(),8,"RosettaNet",ioe);
				}
			}
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}
	
	public boolean variableChanged(String variableName, Object originalValue, Object value) throws VirtualObjectException {
		return true;
	}

	public String getResvId() {
		return resvId;
	}

	public void setResvId(String resvId) {
		this.resvId = resvId;
	}
}
