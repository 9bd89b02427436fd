/*
 * Holds the result of importing one sample file as a virtual object: its file name, a success flag
 * and an error message. The error and change callbacks return true whatever they are given and
 * init does nothing, so these hooks add no checks of their own to the values set through the
 * accessors.
 */
package com.wm.estd.rosettaNet.sample;

/**
 * Outcome of importing one sample file. A file counts as imported until a failure is recorded,
 * since the import only ever records failures.
 */
public class SampleImportStatus implements com.wm.estd.common.virtualObjects.VirtualObject {

    private String fileName = null;
    private boolean success = true;
    /**
     * Stays null unless a caller sets it; a failed status does not fill it in by itself.
     */
    private String errorMessage = null;

    public boolean errorOccured(String variableName, Object value, Exception e) throws com.wm.estd.common.virtualObjects.VirtualObjectException {
        return true;
    }

    public void init() throws com.wm.estd.common.virtualObjects.VirtualObjectException {
    }

    public boolean variableChanged(String variableName, Object originalValue, Object value) throws com.wm.estd.common.virtualObjects.VirtualObjectException {
        return true;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
