/*
 * Holds a doc type name and the sender and receiver trading partner records as a virtual object.
 * Its three callbacks do nothing with their arguments: errorOccured and variableChanged return
 * true and init is empty. So data gets in and out only through the plain getters and setters.
 */
package com.wm.estd.rosettaNet.prt;

import com.wm.estd.common.virtualObjects.VirtualObject;
import com.wm.estd.common.virtualObjects.VirtualObjectException;
import com.wm.estd.rosettaNet.tpa.TradingPartnerInfo;

public class FirstDocInformation implements VirtualObject
{
    /**
     * Null until setDocType is called; no callback in this class fills it from a variable.
     */
    private String docType = null;
    private TradingPartnerInfo sender = null;
    private TradingPartnerInfo receiver = null;


    /*
    *  Just ignore the exceptions
    */
    public boolean errorOccured( String fieldName, Object actualValue, Exception e )
        throws VirtualObjectException
    {
        return true;
    }

    /*
    *  Does nothing
    */
    public void init()
        throws VirtualObjectException{}

    public boolean variableChanged( String variableName, Object originalValue, Object value )
        throws VirtualObjectException
    {
        return true;
    }

    public String getDocType()
    {
        return docType;
    }

    public void setDocType( String docType )
    {
        this.docType = docType;
    }

    public TradingPartnerInfo getReceiver()
    {
        return receiver;
    }

    public void setReceiver( TradingPartnerInfo receiver )
    {
        this.receiver = receiver;
    }

    public TradingPartnerInfo getSender()
    {
        return sender;
    }

    public void setSender( TradingPartnerInfo sender )
    {
        this.sender = sender;
    }
}
