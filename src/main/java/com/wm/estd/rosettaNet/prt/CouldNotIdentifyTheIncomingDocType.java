package com.wm.estd.rosettaNet.prt;

import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;

/**
 * The exception that is thrown when the system could not identify the incoming doctype
 */
public class CouldNotIdentifyTheIncomingDocType extends RosettaNetException
{
    /**
     * Carries the model id, step id and list of expected document types into the localized message
     * so the failure names what was searched.
     */
    public CouldNotIdentifyTheIncomingDocType(String docName, String stepNo, String docTypeList )
    {
        super( RosettaNetModule.localize( "ESRN.000000.000038", docName, stepNo, docTypeList ) ) ;
    }
}
