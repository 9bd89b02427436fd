/*
 * Two services that move data between a file and a reservation through RosettaNetReservation.
 * fileToReservation passes the named file to putTheFileToReservation and puts the returned
 * Reservation under "reservation". reservationToFile takes the Reservation from that same key and
 * passes it, with the named file, to putTheReservationToFile.
 */
package wm.estd.rosettaNet;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.exceptions.InvalidInputException;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetReservation;
import com.wm.util.tspace.Reservation;

import java.io.File;

public final class largeDocument

{
	// ---( internal utility methods )---

	final static largeDocument _instance = new largeDocument();

	static largeDocument _newInstance() { return new largeDocument(); }

	static largeDocument _cast(Object o) { return (largeDocument)o; }

	// ---( server methods )---




	public static void fileToReservation (IData pipeline)
		throws ServiceException
	{
		EstdLog.methodStart("RosettaNet", 8);
		// get the filename from the pipeline
		String fileName     = ValuesEmulator.getString( pipeline, "fileName" );
		// A missing fileName fails with InvalidInputException before any file is opened, and the
		// exception is given the null name itself.
		if( fileName == null )
			throw new InvalidInputException( fileName );
		try
		{
			Reservation reservation = RosettaNetReservation.putTheFileToReservation( new File(fileName) );
			ValuesEmulator.put( pipeline, "reservation", reservation );
		}
		catch( RosettaNetException e )
		{
			EstdLog.log( "Error in 'processDocument'", 1, "RosettaNet", e );
			throw new ServiceException( e );
		}			
			EstdLog.methodEnd("RosettaNet", 8);
	}



	public static void reservationToFile (IData pipeline)
		throws ServiceException
	{
		EstdLog.methodStart("RosettaNet", 8);
		// get the filename from the pipeline
		String fileName     = ValuesEmulator.getString( pipeline, "fileName" );
		
		if( fileName == null )
			throw new InvalidInputException( fileName );
		try
		{
			// The pipeline value is cast to Reservation and passed on as it is. RosettaNet
			// failures are logged and thrown on as a ServiceException.
			Reservation reservation = (Reservation)ValuesEmulator.get( pipeline, "reservation" );
			RosettaNetReservation.putTheReservationToFile( reservation, new File( fileName ) );
		}
		catch( RosettaNetException e )
		{
			EstdLog.log( "Error in 'processDocument'", 1, "RosettaNet", e );
			throw new ServiceException( e );
		}			
			EstdLog.methodEnd("RosettaNet", 8);
	}
}
