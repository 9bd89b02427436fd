package pub.estd;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.estd.common.log.EstdLog;

/**
 * The public services of the package, which partners reach under the access group that start-up
 * gives them.
 */
public final class rosettaNet
{
	/**
	 * Receives a RosettaNet message: the request is handed as it is to
	 * wm.estd.rosettaNet.transportHandlers:receive.
	 */
	public static void receive (IData pipeline)
		throws ServiceException
	{
		EstdLog.methodStart("RosettaNet", 8);
		try
		{
			Service.doInvoke("wm.estd.rosettaNet.transportHandlers", "receive", pipeline);
		} catch( ServiceException e )
		{
			// Rethrown as it is, so callers see the receive handler's own ServiceException.
			throw e;
		} catch( Exception e )
		{
			// Wrapped because this method may only throw ServiceException.
			throw new ServiceException(e);
		}
		// Reached only when the invoke returns normally.
		EstdLog.methodEnd("RosettaNet", 8);
	}
}
