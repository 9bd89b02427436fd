package wm.estd.rosettaNet;

import com.wm.app.b2b.server.ServiceException;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.RosettaNetModule;
import com.wm.util.Values;

/**
 * This class contains the start up and shut down services.
 */
public class bootStrap {

	/**
	 * Is called upon startup of the integration server with the package
	 * 
	 */
	public static final Values startUp(Values in) throws ServiceException {
		EstdLog.methodStart("RosettaNet", 8);
		Values out = in;

		// Throwable is caught so that a failing module start is printed and logged instead of
		// failing this service. The pipeline is returned unchanged.
		try {
			RosettaNetModule.startUp();
		} catch (Throwable e) {
			e.printStackTrace();
			EstdLog.log(e.getLocalizedMessage(), 0,
					"RosettaNet", e);
		}

		EstdLog.methodEnd("RosettaNet", 8);
		return out;
	}

	/**
	 * Is called upon shutdown of the integration server with the package
	 */
	public static final Values shutDown(Values in) throws ServiceException {

		EstdLog.methodStart("RosettaNet", 8);
		Values out = in;
		// Only Exception is caught here, so an Error during shutdown still propagates.
		try {
			RosettaNetModule.shutDown();
		} catch (Exception e) {
			e.printStackTrace();
			EstdLog.log(e.getLocalizedMessage(), 0,
					"RosettaNet", e);
		}

		EstdLog.methodEnd("RosettaNet", 8);
		return out;
	}
}
