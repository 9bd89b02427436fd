/*
 * Pairs an integer id with a UserParameters object as a VirtualObject. Its callbacks ignore their
 * arguments and return true, and both fields are set only through their setters.
 */
package com.wm.estd.rosettaNet.tpa;

import com.wm.estd.common.virtualObjects.VirtualObject;
import com.wm.estd.common.virtualObjects.VirtualObjectException;

public class RequestParameters implements VirtualObject {
    /**
     * An int, so it reads 0 until setId is called.
     */
    private int id;
    /**
     * Null until setUserParameters is called, so callers of getUserParameters must handle null.
     */
    private UserParameters userParameters;


    /**
     * Default constructor
     */
    public RequestParameters() {
    }

    /**
     * @see com.wm.estd.common.virtualObjects.VirtualObject#errorOccured(java.lang.String, java.lang.Object, java.lang.Exception)
     */
    public boolean errorOccured(String complexFieldName, Object complexFieldNode, Exception e)
        throws VirtualObjectException {
        // Returns true for every field and exception and records nothing.
        return true;
    }

    /**
     * @see com.wm.estd.common.virtualObjects.VirtualObject#init()
     */
    public void init() {
    }

    /**
     * @see com.wm.estd.common.virtualObjects.VirtualObject#variableChanged(java.lang.String, java.lang.Object, java.lang.Object)
     */
    public boolean variableChanged(String fullyQualifiedName, Object valueNode, Object parentNode)
        throws VirtualObjectException {
        // Returns true for every name and node without changing any field.
        return true;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UserParameters getUserParameters() {
        return userParameters;
    }

    public void setUserParameters(UserParameters userParameters) {
        this.userParameters = userParameters;
    }
    
}
