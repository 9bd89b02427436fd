/*
 * Reports that a business document lacks a needed attribute value, passing the attribute name and
 * the doc type name into a localized RosettaNet message.
 */
package com.wm.estd.rosettaNet.prt;

import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;

public class DocTypeAttributeNotDefinedException extends RosettaNetException
{
    public DocTypeAttributeNotDefinedException( String attributeName, String docTypeName )
    {
        super( RosettaNetModule.localize( "ESRN.000000.000040", attributeName, docTypeName ) ) ;
    }
}
