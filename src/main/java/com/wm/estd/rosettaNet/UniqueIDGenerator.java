package com.wm.estd.rosettaNet;

import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.net.UnknownHostException;

/**
 * Generates unique IDs as zero-padded hexadecimal strings.
 * 
 * Identifier structure
 * 
 * <hr>
 * <table width='100%'>
 * <tr>
 * <td width=30%>Host ID</td>
 * <td><u>4</u> Bytes</td>
 * </tr>
 * <tr>
 * <td>VM ID</td>
 * <td><u>2</u> Bytes</td>
 * </tr>
 * <tr>
 * <td>System Time</td>
 * <td><u>4</u> Bytes/<br>
 * <u>2</u> Bytes</td>
 * </tr>
 * <tr>
 * <td>Next Counter</td>
 * <td><u>4</u> Bytes</td>
 * </tr>
 * <tr>
 * <td>NOTE: System time is represented in 4 bytes if VM Id is not defined
 * otherwise it would be 2 bytes.</td>
 * </tr>
 * </table>
 * <hr>
 */
public class UniqueIDGenerator {

	public static final int TRXJOB0001 = 1;

	public static final int TRXJOB0006 = 6;

	private static int nextId = 0;

	private static String host;

	private static String vmId;

	static
	{
		// Creates an ID with a Host ID of this host (4 bytes).
		try
		{
			// The host hash is written as at least 8 hex characters. A negative hash already gives
			// exactly 8.
			host = (pad (4, Integer.toHexString(Config.getLocalHost().hashCode())).toString ());
		}
		catch (UnknownHostException ue)
		{
			// Log the error and use a fixed host ID.
			JournalLogger.logError (TRXJOB0006, 63, ue);
			// Fallback host ID, so the IDs keep their fixed 8-character host prefix.
			host = "ABABABAB";
		}

		try
		{
			// If the property is missing or not numeric, Integer.valueOf throws
			// NumberFormatException, and the VM part falls back to empty.
			String vm = Config.getProperty("watt.tx.vm.id");
			Integer vmInt = Integer.valueOf(vm);
			vmId = (pad (2, Integer.toHexString(vmInt)).toString ());
		}
		catch (NumberFormatException nfe)
		{
			// Log a (default) error 
			JournalLogger.log (9998, 63, nfe);
			// An empty VM part switches get() to the longer 8-character time field.
			vmId = "";
		}
	}

	/**
	 * Synchronized so that concurrent callers never read or increment nextId at the same time.
	 */
	public static synchronized String get()
	{
		StringBuffer time=null;
		// Keeps the total length consistent: 4 characters of VM ID plus 4 of time equals the 8
		// time characters used when there is no VM ID.
		if(vmId.length()==0)
		//  System time
		{
			// Keeps the low 31 bits of the millisecond clock, which gives up to 8 hex characters
			// and wraps about every 24.8 days.
			time = pad (4, Long.toHexString(System.currentTimeMillis() & 0x7FFFFFFFL));
		}
		else
		{
			// Time in units of 4096 ms, keeping 16 bits. For example, millis 0x18F2A3B4C5D shifted
			// by 12 gives 0x18F2A3B4, and masking leaves "a3b4". The value repeats about every 3.1
			// days.
			time = pad (2, Long.toHexString((System.currentTimeMillis()>>12) & 0xFFFFL));
		}


		StringBuffer tid = new StringBuffer (host).append (vmId);
		tid.append (time).append (pad (4, Integer.toHexString(nextId++)));

		// Wraps before overflow, so the counter never goes negative and stays within 8 hex
		// characters.
		if(nextId==Integer.MAX_VALUE)
			nextId = 0;
		return( tid.toString() );
	}

	public static void main(String[] args)
	{
		System.out.println("UNIQUE ID IS:"+UniqueIDGenerator.get());
	}

	/**
	 * Returns a string that is numerically 0 padded so as to be at least a
	 * specific number of bytes long. Ex. 2 with "4" will return a "0004".
	 */
	private static StringBuffer pad( 
		int bytes, 
		String s) 
	{
		// Each byte is 2 hex characters. A string that is already that long or longer is returned
		// unchanged, not cut.
		int len = bytes * 2, strlen = s.length();
		if( strlen>=len )
			return (new StringBuffer (s));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len-strlen; i++)
			sb.append ('0');
		sb.append (s);
		return( sb );
	}
}
