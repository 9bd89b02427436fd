package com.wm.estd.rosettaNet.sample;

import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;

/**
 *
 * Exception thrown when the auto enabling of the fragment through
 * enableModels in SampleImport fails.
 *
 */
public class ProcessEnableFailedException extends RosettaNetException {

    /**
     * Constructor.
     * Creates a localized message for this type of exception.
     *
     * @param actualModelName   name of the fragment which is to be enabled
     * @param errorMessage   Message from server
     */
    public ProcessEnableFailedException(String actualModelName, String errorMessage) {
        // The fragment name and the server's message are both inserted into the localized text.
        super(RosettaNetModule.localize("ESRN.000000.000054", actualModelName, errorMessage));
    }

}
