// Stand-in for the host server's reservation stream (com.wm.util.tspace.ReservationInputStream), readable once.
package com.wm.util.tspace;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public class ReservationInputStream extends FilterInputStream {

	ReservationInputStream(FileInputStream in) {
		super(in);
	}
}
