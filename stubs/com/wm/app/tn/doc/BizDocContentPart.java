// Stand-in for the partner server's document content part (com.wm.app.tn.doc.BizDocContentPart); as an IData it shows PartName, MimeType and Bytes.
package com.wm.app.tn.doc;

import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.util.Values;
import com.wm.util.tspace.Reservation;

import java.io.IOException;
import java.io.InputStream;

public class BizDocContentPart implements com.wm.data.IData {

	private final String partName;
	private String mimeType;
	private byte[] bytes;
	private String storageType;
	private Object storageRef;
	private int length;
	private int partIndex;
	private boolean largePart;

	public BizDocContentPart(String partName, String mimeType, byte[] bytes) {
		this.partName = partName;
		this.mimeType = mimeType;
		this.bytes = bytes;
		this.length = bytes == null ? 0 : bytes.length;
	}

	public String getPartName() {
		return partName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/** The stored reference when held out of memory, else the bytes. */
	public Object getStorageRef() {
		return storageRef != null ? storageRef : bytes;
	}

	public void setStorageRef(Reservation ref) {
		this.storageRef = ref;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	public Object getContent() throws IOException {
		return getBytes();
	}

	public byte[] getBytes() throws IOException {
		if (bytes == null && storageRef instanceof Reservation) {
			try (InputStream in = ((Reservation) storageRef).getInputStream()) {
				return in.readAllBytes();
			}
		}
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
		this.storageRef = null;
	}

	public boolean isLargePart() {
		return largePart;
	}

	public void setLargePart(boolean largePart) {
		this.largePart = largePart;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setPartIndex(int partIndex) {
		this.partIndex = partIndex;
	}

	public IDataCursor getCursor() {
		Values view = new Values();
		ValuesEmulator.put(view, "PartName", partName);
		ValuesEmulator.put(view, "MimeType", mimeType);
		try {
			ValuesEmulator.put(view, "Bytes", getBytes());
		} catch (IOException e) {
			ValuesEmulator.put(view, "Bytes", null);
		}
		return view.getCursor();
	}

	public String toString() {
		return partName + " (" + mimeType + ", " + length + " bytes)";
	}
}
