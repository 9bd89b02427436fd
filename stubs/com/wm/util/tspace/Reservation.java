// Stand-in for the host server's temporary-space reservation (com.wm.util.tspace.Reservation): content kept in a temporary file.
package com.wm.util.tspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Reservation {

	final String id;
	final File file;
	private long size;

	Reservation(String id, File file, long size) {
		this.id = id;
		this.file = file;
		this.size = size;
	}

	public InputStream getInputStream() throws IOException {
		return new ReservationInputStream(new FileInputStream(file));
	}

	/** Appends to what the reservation already holds. */
	public OutputStream getOutputStream() throws IOException {
		return new FileOutputStream(file, true);
	}

	public long getUsed() {
		return file.length();
	}

	public long getReservationSize() {
		return size;
	}

	void setReservationSize(long size) {
		this.size = size;
	}

	public String getSoftReference() {
		return id;
	}

	public String toString() {
		return id;
	}
}
