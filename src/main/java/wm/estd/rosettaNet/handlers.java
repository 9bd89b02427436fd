/*
 * Two steps of RosettaNet processing on the pipeline. waitStepInit reads the process data object
 * from the ProcessData entry, choosing the 7.x class by server version, then calls
 * loadActiveBizDoc and populatePipeLineWithDocuments on it. inboundValidation reads the trading
 * partner agreement and the payload, and validates the payload against the agreement unless it is
 * a signal that is not held in a reservation. On a validation failure it fills in exception
 * details and calls transportHandlers.sendException before failing. Each handled failure puts its
 * message under sendErrorMessage and is thrown on as a ServiceException.
 */
package wm.estd.rosettaNet;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.virtualObjects.VirtualObject;
import com.wm.estd.common.virtualObjects.VirtualObjectException;
import com.wm.estd.common.virtualObjects.VirtualObjectFactory;
import com.wm.estd.rosettaNet.Payload;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;
import com.wm.estd.rosettaNet.SchemaValidationFailedException;
import com.wm.estd.rosettaNet.Utils;
import com.wm.estd.rosettaNet.ValidationServiceException;
import com.wm.estd.rosettaNet.prt.PRTProcessData;
import com.wm.estd.rosettaNet.prt.PRTProcessDataFor7x;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;
import com.wm.estd.rosettaNet.trp.TRPConstants;

public final class handlers

{
	// ---( internal utility methods )---

	final static handlers _instance = new handlers();

	static handlers _newInstance() { return new handlers(); }

	static handlers _cast(Object o) { return (handlers)o; }

	// ---( server methods )---




	public static void waitStepInit (IData pipeline)
		throws ServiceException
	{
		EstdLog.methodStart("RosettaNet", 8);
		String isVersion = Utils.getISVersion();

		try
		{
			PRTProcessData processData = null;

			// Only the first character is compared. Version "7.1" selects PRTProcessDataFor7x,
			// while "10.5" starts with '1' and takes the general PRTProcessData.
			if( isVersion.charAt(0) == '7')
			{
				processData = (PRTProcessDataFor7x) VirtualObjectFactory.readObject(pipeline, "ProcessData", PRTProcessDataFor7x.class);
			}else 
			{
				processData = (PRTProcessData) VirtualObjectFactory.readObject(pipeline, "ProcessData", PRTProcessData.class);
			}

			// Both calls go to the object just read and receive the same pipeline.
			// loadActiveBizDoc runs before populatePipeLineWithDocuments.
			processData.loadActiveBizDoc(pipeline);
			processData.populatePipeLineWithDocuments(pipeline);
		} 
		catch (VirtualObjectException e)
		{
			ValuesEmulator.put(pipeline, "sendErrorMessage", e.getMessage());
			EstdLog.log("Error in 'waitStepInit'", 1, "RosettaNet", e);
			throw new ServiceException(e);
		}
		catch (RosettaNetException e)
		{
			ValuesEmulator.put(pipeline, "sendErrorMessage", e.getMessage());
			EstdLog.log("Error in 'waitStepInit'", 1, "RosettaNet", e);
			throw new ServiceException(e);
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}



	public static void inboundValidation (IData pipeline)
		throws ServiceException
	{
		EstdLog.methodStart("RosettaNet", 8);
		try
		{
			// Read TPA from pipeline
			VirtualObject virtualObject = VirtualObjectFactory.readObject(pipeline, TRPConstants.TPA, TradingPartnerAgreement.class);
			boolean done = false;
			// This check also rejects a null result, because instanceof is false for null. The
			// localized message goes to sendErrorMessage before the throw.
			if( !(virtualObject instanceof TradingPartnerAgreement))
			{
				String message = RosettaNetModule.localize("ESRN.000000.000036");
				ValuesEmulator.put(pipeline, "sendErrorMessage", message);
				throw new ServiceException(message);
			}

			TradingPartnerAgreement tpa = (TradingPartnerAgreement) virtualObject;
			Payload payload;
			// Get the payload from the pipeline
			payload = Payload.extractPayloadFromDocument(pipeline);
			// A large Payload part sets reservation to true. The three checks run in order, so a
			// missing envelope or a missing Payload part leaves reservation false instead of
			// failing.
			boolean reservation = false;
			if( payload.getBizDocEnvelope() != null &&
				payload.getBizDocEnvelope().getContentPart("Payload") != null &&
				payload.getBizDocEnvelope().getContentPart("Payload").isLargePart() )
				reservation = true;
			// Signals (acknowledgements in either spelling, exceptions) skip validation unless held in a reservation
			if ( !reservation && (payload.getRootNode().contains("ReceiptAcknowledg") || payload.getRootNode().contains( "Exception" ) ) )
			{
                // Reached for any root node name containing "ReceiptAcknowledg", a prefix that
                // covers both acknowledgement spellings in TRPConstants, or containing
                // "Exception".
                EstdLog.log( "Bypassed the signals payload validation", 8, "RosettaNet" );
            }else{
				// Validation is switched on for this payload before it is checked against the
				// agreement with the current pipeline.
				payload.setValidatePayloadRequired( true );
				payload.validatePayload( tpa, pipeline );
			}
			// sendFailed is written only when validation returns normally, and then it is "false";
			// the failure paths below leave it untouched.
			done = true;
			if (!done)			
				ValuesEmulator.put(pipeline, "sendFailed", "true");
			else
				ValuesEmulator.put(pipeline, "sendFailed", "false");
		}
		catch (VirtualObjectException e) {
			ValuesEmulator.put(pipeline, "sendErrorMessage", e.getMessage());
			EstdLog.log("Error while 'inboundValidation'", 1, "RosettaNet", e);
			throw new ServiceException(e);
		}
		catch(SchemaValidationFailedException e)
		{
			// Schema and validation-service failures are handled the same way. The exception
			// fields are written first because sendException receives this same pipeline, and then
			// the step still fails by rethrowing.
			EstdLog.log("Error while 'inboundValidation'", 1, "RosettaNet", e);
			ValuesEmulator.put(pipeline, "sendErrorMessage", e.getMessage());
			ValuesEmulator.put(pipeline, "reason", e.getMessage());
			ValuesEmulator.put(pipeline, "exceptionDescription", e.getMessage());
			ValuesEmulator.put(pipeline, "exceptionComponentOrigin", "ServiceContent");
			// Both failure kinds are reported with code UNP.SCON.VALERR, origin ServiceContent and
			// type ReceiptAcknowledgementException.
			ValuesEmulator.put(pipeline, "exceptionCode", "UNP.SCON.VALERR");
			ValuesEmulator.put(pipeline, "exceptionType", "ReceiptAcknowledgementException");
			transportHandlers.sendException(pipeline);
			throw new ServiceException(e);
		}
		catch(ValidationServiceException e)
		{
			EstdLog.log("Error while 'inboundValidation'", 1, "RosettaNet", e);
			ValuesEmulator.put(pipeline, "sendErrorMessage", e.getMessage());
			ValuesEmulator.put(pipeline, "reason", e.getMessage());
			ValuesEmulator.put(pipeline, "exceptionDescription", e.getMessage());
			ValuesEmulator.put(pipeline, "exceptionComponentOrigin", "ServiceContent");
			ValuesEmulator.put(pipeline, "exceptionCode", "UNP.SCON.VALERR");
			ValuesEmulator.put(pipeline, "exceptionType", "ReceiptAcknowledgementException");
			transportHandlers.sendException(pipeline);
			throw new ServiceException(e);
		} 
		catch (RosettaNetException e) {
			// Other RosettaNet failures only record the message and rethrow; sendException is not
			// called for them.
			EstdLog.log("Error while 'inboundValidation'", 1, "RosettaNet", e);
			ValuesEmulator.put(pipeline, "sendErrorMessage", e.getMessage());
			throw new ServiceException(e);
		}
		
		EstdLog.methodEnd("RosettaNet", 8);
	}
}
