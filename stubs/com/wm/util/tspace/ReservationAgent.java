// Stand-in for the host server's temporary space (com.wm.util.tspace.ReservationAgent): one folder per reservation, <tspace>/<id>/DocRes.dat.
package com.wm.util.tspace;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReservationAgent {

	private static final ReservationAgent CURRENT = new ReservationAgent();
	private final Map<String, Reservation> reservations = new ConcurrentHashMap<String, Reservation>();
	private File base;

	public static ReservationAgent current() {
		return CURRENT;
	}

	public synchronized Reservation createReservation(long size) throws ReservationException {
		try {
			if (base == null) {
				base = Files.createTempDirectory("tspace").toFile();
				base.deleteOnExit();
			}
			File dir = Files.createTempDirectory(base.toPath(), "resv").toFile();
			File file = new File(dir, "DocRes.dat");
			file.createNewFile();
			Reservation reservation = new Reservation(dir.getName(), file, size);
			reservations.put(reservation.id, reservation);
			return reservation;
		} catch (IOException e) {
			throw new ReservationException("Cannot create a reservation", e);
		}
	}

	public void resizeReservation(Reservation reservation, long newSize) {
		reservation.setReservationSize(newSize);
	}

	public Reservation getReservation(String id) {
		return reservations.get(id);
	}

	public void removeReference(String id) {
		Reservation reservation = reservations.remove(id);
		if (reservation != null) {
			reservation.file.delete();
			reservation.file.getParentFile().delete();
		}
	}
}
