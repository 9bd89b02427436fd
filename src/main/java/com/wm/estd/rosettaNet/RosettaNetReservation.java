/*
 * Holds document content either in memory or in a reservation from ReservationAgent.current(),
 * moving it to a reservation once its size reaches the configured large-document threshold.
 * createReservationIfRequired fills an instance from a stream. getInputStream and the
 * output-stream getters then read or write whichever store is active, and separate reservations
 * are created on demand for compressed and attachment-compressed content. In memory mode they all
 * share one ByteArrayOutputStream and one byte array. The static helpers copy a stream or a file
 * into a new reservation, and a reservation back out to a file.
 */
package com.wm.estd.rosettaNet;

import com.wm.app.tn.util.Config;
import com.wm.estd.common.log.EstdLog;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RosettaNetReservation {
	/**
	 * Read from Config when the class loads and read again on every createReservationIfRequired
	 * call; a value of -1 keeps all content in memory.
	 */
	private static int largeDocThreshold = Config.getLargeDocThreshold();
	
	/**
	 * Creates a reservation of the given size and copies the whole stream into it. The
	 * reservation's output stream is closed afterwards, and close errors are only logged; the
	 * content stream is left open for the caller.
	 */
	public static Reservation createReservation(InputStream contentStream,long size) throws RosettaNetException {
		EstdLog.methodStart("RosettaNet",8);
		Reservation reservation = null;
		ReservationAgent reserAgent = ReservationAgent.current();
		OutputStream outputStream = null;
		try {
			reservation = reserAgent.createReservation(size); 
		}
		catch(ReservationException e1)
		{
			EstdLog.log("Unable to create reservation. ",
					1, "RosettaNet", e1);
			throw new RosettaNetException(e1,"Please check if the file is locked by any other applications");			
		}
		try {
			outputStream = reservation.getOutputStream();
			Utils.writeStream(contentStream, outputStream);
		} catch (IOException ioex) {
			EstdLog.log("Unable to write to reservation. ",
					1, "RosettaNet", ioex);
			throw new RosettaNetException(ioex,"Please check if the file is locked by any other applications");	
		}finally
		{
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (Exception e) {
				EstdLog.log(e.getMessage(),
						1, "RosettaNet", e);
				
			}
		}		
		EstdLog.methodEnd("RosettaNet",8);			
		return reservation;		
	}
	public static Reservation putTheFileToReservation(File file) throws RosettaNetException {
		EstdLog.methodStart("RosettaNet",8);
		Reservation reservation = null;
		ReservationAgent reserAgent = ReservationAgent.current();
		try {
			// Whatever its type, the handlers below make this reach the caller wrapped in a
			// RosettaNetException.
			if(file.exists()==false){
				throw new RosettaNetFileNotFoundException(file.getAbsolutePath());
			}
			long fileLength=file.length();
			reservation = reserAgent.createReservation(fileLength);    // create a reservation

		} catch (ReservationException e1) {
			String message=" Error while creating reservation to a file '"+file.getAbsolutePath()+"'.";
			EstdLog.log("Unable to create reservation. "+message,
					1, "RosettaNet", e1);
			throw new RosettaNetException(e1,"Please check if the file is locked by any other applications");		
		}catch(Exception e1)
		{
			e1.printStackTrace();
			throw new RosettaNetException(e1,"Please check if the file is locked by any other applications");		
		}
		FileInputStream fis = null;
		OutputStream outputStream = null;
		// Each stream is closed in its own try, so a failure closing one still lets the other
		// close.
		try {

			fis = new FileInputStream(file);
			outputStream = reservation.getOutputStream();
			Utils.writeStream(fis, outputStream);
		} catch (IOException ioex) {
			String message="Error while writing reservation from file '"+file.getAbsolutePath()+"'.";
			EstdLog.log("Unable to create reservation. "+message,
					1, "RosettaNet", ioex);
			throw new RosettaNetException(ioex,"Please check if the file is locked by any other applications");	
		}finally
		{
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
				EstdLog.log(e.getMessage(),
						1, "RosettaNet", e);
				
			}
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (Exception e) {
				EstdLog.log(e.getMessage(),
						1, "RosettaNet", e);
			
			}
		}		
		
		EstdLog.methodEnd("RosettaNet",8);	
		return reservation;
		
	}
	
	private Reservation reservation = null;
	private Reservation compressedReservation = null;
	private Reservation attachmentCompressedReservation = null;
	private InputStream memoryInputStream = null;
	/**
	 * Running byte count across reads; it is never reset, so a second fill of the same instance
	 * keeps adding to it.
	 */
	private int totalSize = 0;

	/**
	 * Reads the stream in 256-byte chunks and buffers them in memory until the running total
	 * reaches the threshold. At that point it creates a reservation of the current total and
	 * copies the buffer into it; each later chunk first grows the reservation to the new total and
	 * is then written. With a threshold of 1000, the fourth chunk brings the total to 1024, so a
	 * 1024-byte reservation receives the buffer, and a fifth full chunk resizes it to 1280.
	 * Content that stays below the threshold ends up in inputStreamBytes and memoryInputStream
	 * instead.
	 */
	public void createReservationIfRequired(InputStream inputStream) throws RosettaNetException {
		EstdLog.methodStart("RosettaNet",8);
		int largeDocThreshold = getLargeDocumentThreshold();
		OutputStream reservationWriteStream = null;
		int count;
		byte[] data = new byte[256];		
		boolean largeDocument=false;
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		try {
			
			while ((count = inputStream.read(data)) != -1) {
				totalSize += count;
				if (largeDocument==true) {
					ReservationAgent reserAgent = ReservationAgent.current();
					reserAgent.resizeReservation(getReservation(), totalSize);
					reservationWriteStream.write(data, 0, count);
				} else {
					dataStream.write(data, 0, count);
					if (largeDocThreshold != -1 && totalSize >= largeDocThreshold) {
						ReservationAgent reserAgent = ReservationAgent.current();
						Reservation reservation = reserAgent.createReservation(totalSize);
						setReservation(reservation);
						reservationWriteStream = reservation.getOutputStream();
						reservationWriteStream.write(dataStream.toByteArray());
						largeDocument = true;
					}
				}
			}
			// Only the in-memory path sets the byte array; for large documents the content is in
			// the reservation, and inputStreamBytes keeps its earlier value.
			if (largeDocument==false) {
				inputStreamBytes = dataStream.toByteArray();
				memoryInputStream = new ByteArrayInputStream(inputStreamBytes);			
			}
			dataStream = null;
			data = null;
		} catch (ReservationException e1) {
			EstdLog.log("Unable to create reservation. ",
					1, "RosettaNet", e1);
			throw new RosettaNetException(e1,"Please check if the file is locked by any other applications");			
		} catch (IOException ioex) {
			EstdLog.log("Unable to create reservation. ",
					1, "RosettaNet", ioex);
			throw new RosettaNetIOException(ioex);
		}catch(Exception e)
		{
			EstdLog.log(e.getMessage(),
					1, "RosettaNet", e);
			throw new RosettaNetException(e);
		} finally {
			if (reservationWriteStream != null)
				try {
					reservationWriteStream.close();
				} catch (Exception e) {
					EstdLog.log(e.getMessage(),
							1, "RosettaNet", e);
				}
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	/**
	 * Refreshing the static field on each call lets a changed Config value apply to the next
	 * document.
	 */
	private int getLargeDocumentThreshold() {
		EstdLog.methodStart("RosettaNet",8);
		largeDocThreshold = Config.getLargeDocThreshold();
		EstdLog.methodEnd("RosettaNet",8);
		return largeDocThreshold;
	}

	private byte[] inputStreamBytes=null;
	
	public InputStream getMemoryInputStream() {
		return memoryInputStream;
	}

	public Reservation getReservation() {
		return reservation;
		
	}

	public Reservation getCompressedReservation() {
		return compressedReservation;
	}
	
	public Reservation getAttachmentCompressedReservation() {
		return attachmentCompressedReservation;
	}
	
	public void setMemoryInputStream(InputStream rawData) {
		memoryInputStream = rawData;
	}

	public void setReservation(Reservation reservation) {
		this.reservation = reservation;
	}

	/**
	 * Each call returns a new stream that starts at the first byte. Without a reservation, bytes
	 * written through a memory output stream take priority: they become inputStreamBytes and the
	 * buffer is dropped, so later calls reuse the array. Otherwise it wraps inputStreamBytes,
	 * which must be non-null because ByteArrayInputStream cannot wrap a null array.
	 */
	public InputStream getInputStream() throws IOException {
		EstdLog.methodStart("RosettaNet", 8);		
		Reservation tnReservation = getReservation();
		InputStream mainInputStream=null;
		if (tnReservation == null) {
			if(memoryOutputStream!=null)
			{
				inputStreamBytes=memoryOutputStream.toByteArray();
				mainInputStream = new ByteArrayInputStream(inputStreamBytes);
				memoryOutputStream=null;
			}
			mainInputStream=new ByteArrayInputStream(inputStreamBytes);
		} else {
			mainInputStream = tnReservation.getInputStream();
		}
		EstdLog.methodEnd("RosettaNet", 8);		
		return mainInputStream;
	}
	/**
	 * Works like getInputStream but on the compressed reservation. In memory mode it reads the
	 * same shared buffer and byte array, so compressed bytes written there replace the plain
	 * content that getInputStream returns.
	 */
	public InputStream getCompressedInputStream() throws IOException {
		EstdLog.methodStart("RosettaNet", 8);		
		Reservation tnReservation = getCompressedReservation();
		InputStream mainInputStream=null;
		if (tnReservation == null) {
			if(memoryOutputStream!=null)
			{
				inputStreamBytes=memoryOutputStream.toByteArray();
				mainInputStream = new ByteArrayInputStream(inputStreamBytes);
				memoryOutputStream=null;
			}
			mainInputStream=new ByteArrayInputStream(inputStreamBytes);
		} else {
			mainInputStream = tnReservation.getInputStream();
		}
		EstdLog.methodEnd("RosettaNet", 8);		
		return mainInputStream;
	}
	
	public InputStream getAttachmentCompressedInputStream() throws IOException {
		EstdLog.methodStart("RosettaNet", 8);		
		Reservation tnReservation = getAttachmentCompressedReservation();
		InputStream mainInputStream=null;
		if (tnReservation == null) {
			if(memoryOutputStream!=null)
			{
				inputStreamBytes=memoryOutputStream.toByteArray();
				mainInputStream = new ByteArrayInputStream(inputStreamBytes);
				memoryOutputStream=null;
			}
			mainInputStream=new ByteArrayInputStream(inputStreamBytes);
		} else {
			mainInputStream = tnReservation.getInputStream();
		}
		EstdLog.methodEnd("RosettaNet", 8);		
		return mainInputStream;
	}	

	public void clearReservation() {
		EstdLog.methodStart("RosettaNet", 8);		
		if (reservation != null) {

			ReservationAgent.current();
		}
		EstdLog.methodEnd("RosettaNet", 8);		
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * Without a reservation, each call starts a new memory buffer and discards anything written to
	 * the previous one that an input-stream getter has not yet read back.
	 */
	public OutputStream getOutputStream() throws IOException {
		EstdLog.methodStart("RosettaNet", 8);
		OutputStream outputStream=null;
		if(reservation!=null)
		{
			outputStream = reservation.getOutputStream();
		}
		else
		{
			memoryOutputStream=new ByteArrayOutputStream();
			outputStream=memoryOutputStream;
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return outputStream;
	}

	/**
	 * The branch depends on whether the main reservation exists, not the compressed one. Large
	 * documents get a compressed reservation that is created once and sized to the bytes used by
	 * the main reservation. If creating it fails, the error is only logged and null is returned.
	 */
	public OutputStream getCompressedOutputStream() throws IOException {
		EstdLog.methodStart("RosettaNet", 8);
		OutputStream outputStream=null;
		if(reservation!=null)
		{
			try
			{
				if(compressedReservation==null)
				{
					compressedReservation = ReservationAgent.current().createReservation(reservation.getUsed());
				}
			}
			catch(Exception e)
			{
				EstdLog.log(e.getMessage(),
						1, "RosettaNet", e);
			}
			if(compressedReservation!=null)
			{
				outputStream = compressedReservation.getOutputStream();
			}
		}
		else
		{
			memoryOutputStream=new ByteArrayOutputStream();
			outputStream=memoryOutputStream;
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return outputStream;
	}	
	
	public OutputStream getAttachmentCompressedOutputStream() throws IOException {
		EstdLog.methodStart("RosettaNet", 8);
		OutputStream outputStream=null;
		if(reservation!=null)
		{
			try
			{
				if(attachmentCompressedReservation==null)
				{
					// Created with 10000 bytes more than the main reservation currently uses.
					attachmentCompressedReservation = ReservationAgent.current().createReservation(reservation.getUsed()+10000L);
				}
			}
			catch(Exception e)
			{
				EstdLog.log(e.getMessage(),
						1, "RosettaNet", e);
			}
			if(attachmentCompressedReservation!=null)
			{
				outputStream = attachmentCompressedReservation.getOutputStream();
			}
		}
		else
		{
			memoryOutputStream=new ByteArrayOutputStream();
			outputStream=memoryOutputStream;
		}
		EstdLog.methodEnd("RosettaNet", 8);
		return outputStream;
	}		
	
	private ByteArrayOutputStream memoryOutputStream=null;

	public ByteArrayOutputStream getMemoryOutputStream() {
		return memoryOutputStream;
	}

	public void setMemoryOutputStream(ByteArrayOutputStream memoryOutputStream) {
		this.memoryOutputStream = memoryOutputStream;
	}	
	
	/**
	 * Creates the file's parent directory if needed and copies the whole reservation into the
	 * file. Each close runs in its own try. A stream left null because opening failed makes its
	 * close fail; that failure is logged like any other close error and does not replace the
	 * original exception.
	 */
	public static void putTheReservationToFile(Reservation reservation,File file) throws RosettaNetException
	{
		EstdLog.methodStart("RosettaNet", 8);
		FileOutputStream fos=null;
		InputStream inputStream=null;
		try
		{
			Utils.makeSureTheParentIsPresent(file);
			fos=new FileOutputStream(file);
			inputStream = reservation.getInputStream();
			Utils.writeStream(inputStream, fos);
		} catch (IOException ioex) {
			EstdLog.log("Unable to create reservation. ",
					1, "RosettaNet", ioex);
			throw new RosettaNetIOException(ioex);
		}
		finally
		{
			try
			{
				fos.close();
			}catch(Exception e){
				EstdLog.log(e.getMessage(),
						1, "RosettaNet", e);	
			}
			try
			{
				inputStream.close();
			}catch(Exception e)
			{
				EstdLog.log(e.getMessage(),
						1, "RosettaNet", e);	
			}
			
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	public byte[] getInputStreamBytes() {
		return inputStreamBytes;
	}

	public void setInputStreamBytes(byte[] inputStreamBytes) {
		this.inputStreamBytes = inputStreamBytes;
	}
}
