/*
 * A RosettaNetException whose message is localized from a fixed key, with the partner type, id and
 * name passed in as arguments in that order.
 */
package com.wm.estd.rosettaNet.tpa;

import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;

public class PartnerProfileIsInactiveException extends RosettaNetException {

    public PartnerProfileIsInactiveException( String partnerType, String partnerId,
            String partnerName ) {
        super( RosettaNetModule.localize( "ESRN.000000.000057", partnerType, partnerId,
                partnerName ) );
    }

}
