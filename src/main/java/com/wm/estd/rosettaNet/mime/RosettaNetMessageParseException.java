package com.wm.estd.rosettaNet.mime;

import com.wm.estd.rosettaNet.RosettaNetException;

/**
 * Carries the same caption and root-cause forms as RosettaNetException for message parse errors.
 */
public class RosettaNetMessageParseException extends RosettaNetException {
public RosettaNetMessageParseException(String busCaption, String msgUseCaption) {
    super(busCaption,msgUseCaption);
    }

    public RosettaNetMessageParseException(String busCaption, Throwable rootCause, String msgUseCaption) {
    super(busCaption,rootCause,msgUseCaption);
    }

    public RosettaNetMessageParseException(String msgUseCaption) {
    super(msgUseCaption);
    }

    public RosettaNetMessageParseException(Throwable aRootCause, String msgUseCaption) {
    super(aRootCause,msgUseCaption);
    }
}
