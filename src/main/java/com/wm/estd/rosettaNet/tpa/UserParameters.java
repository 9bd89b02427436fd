/*
 * Holds per-request user options as a VirtualObject: a schema-validation flag, a namespace folder
 * and a validation service name. RequestParameters holds one of these. Its callbacks ignore their
 * arguments and return true.
 */
package com.wm.estd.rosettaNet.tpa;

import com.wm.estd.common.virtualObjects.VirtualObject;
import com.wm.estd.common.virtualObjects.VirtualObjectException;

public class UserParameters implements VirtualObject {

    /**
     * A boolean starting false, unlike the String SchemaValidation field in ProcessInfo.
     */
    private boolean schemaValidation = false;
    private String NSFolder;
    /**
     * Null until setValidateService is called; the class never checks the name.
     */
    private String validateService;

    public UserParameters() {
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

    public String getNSFolder() {
        return NSFolder;
    }

    public void setNSFolder(String nsFolder) {
        this.NSFolder = nsFolder;
    }

    /**
     * Uses the is prefix, unlike the get-prefixed boolean getters in ProcessInfo.
     */
    public boolean isSchemaValidation() {
        return schemaValidation;
    }

    public void setSchemaValidation(boolean schemaValidation) {
        this.schemaValidation = schemaValidation;
    }

    public String getValidateService() {
        return validateService;
    }

    public void setValidateService(String validateService) {
        this.validateService = validateService;
    }

}
