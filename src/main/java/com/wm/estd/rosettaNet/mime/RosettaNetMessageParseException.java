/*
 * Adds no state or behavior to RosettaNetException: each of its four constructors passes its
 * message, cause and solution text straight to the matching parent constructor.
 */
package com.wm.estd.rosettaNet.mime;

import com.wm.estd.rosettaNet.RosettaNetException;

public class RosettaNetMessageParseException extends RosettaNetException {
public RosettaNetMessageParseException(String message, String solution) {
    super(message,solution);
    }

    public RosettaNetMessageParseException(String message, Throwable cause, String solution) {
    super(message,cause,solution);
    }

    public RosettaNetMessageParseException(String solution) {
    super(solution);
    }

    public RosettaNetMessageParseException(Throwable cause, String solution) {
    super(cause,solution);
    }
}
