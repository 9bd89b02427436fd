/*
 * Carries the outcome of one RosettaNet send or receive: a numeric status, a response code, error
 * text, the stage reached, the transport, and the response stream and content type. Callers fill
 * it through setResponse or the setters, then checkFailures turns any non-zero status into a
 * RosettaNetException. Exception code, description and origin component can be copied into an
 * IData pipeline under fixed keys and read back with extractExceptionFromPipeline.
 */
package com.wm.estd.rosettaNet;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.networkTransport.NetworkTransport;

import java.io.InputStream;

import javax.mail.internet.ContentType;

public class RosettaNetResponse {

	/**
	 * Status values share numbers: FAILED_TO_SEND and ERROR_WHILE_RECEIVE are both 1, and
	 * ERROR_AT_RECEIVER and ERROR_WHILE_RECOGNIZE are both 2, so a stored status cannot tell which
	 * of a pair was set.
	 */
	public static final int SUCCESS = 0;
	public static final int FAILED_TO_SEND = 1;

	public static final int ERROR_WHILE_RECEIVE = 1;

	public static final int ERROR_AT_RECEIVER = 2;

    public static final int ERROR_WHILE_RECOGNIZE = 2;

	public static final int ERROR_WHILE_VALIDATE_RECEIVE = 3;

	public static final int SYNCHRONOUS_TRANSPORT_RESPONSE = 4;

	public static final int ASYNCRONIOUS_RESPONSE = 5;

	public static final String UNKNOWN_DOC_TYPE = "UNKNOWN_DOC_TYPE";

	private NetworkTransport networkTransport = null;

	/**
	 * Stays -1 until a caller sets a stage.
	 */
	private int presentStage = -1;

	private String errorDescription;

	private  String responseCode;
    /**
     * Starts at 0, which equals SUCCESS, so checkFailures passes on an object whose status was
     * never set.
     */
    private  int responseStatus;
    private ContentType responseContentType = null;
    private boolean responseSent;
    private String inreplyToGBCode = null;
    /**
     * These key names are shared by populatePipelineWithException and
     * extractExceptionFromPipeline; renaming one breaks the round trip.
     */
    private static final String EXCEPTION_CODE = "exceptionCode";
    private static final String EXCEPTION_DESCRIPTION = "exceptionDescription";
    private static final String EXCEPTION_COMPONENT_ORIGIN = "exceptionComponentOrigin";
    private String exceptionCode;
    private String exceptionOriginComponent;

    private InputStream inputStream;

    public String getInreplyToGBCode() {
        return inreplyToGBCode;
    }

    public void setInreplyToGBCode(String inreplyToGBCode) {
        this.inreplyToGBCode = inreplyToGBCode;
    }

    /**
     * Any status other than 0 throws, using the stored description as the message, which is null
     * if none was set. When it throws, the end-of-method log is skipped.
     */
    public void checkFailures() throws RosettaNetException {
		EstdLog.methodStart("RosettaNet", 8);
		if (responseStatus != SUCCESS) {
			throw new RosettaNetException(getErrorDescription());
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}
    public String getErrorDescription() {
		return errorDescription;
	}
	public InputStream getInputStream() {
		return inputStream;
	}
	public NetworkTransport getNetworkTransport() {
		return networkTransport;
	}

	public int getPresentStage() {
		return presentStage;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public ContentType getResponseContentType() {
		return responseContentType;
	}

	public int getResponseStatus() {
		return responseStatus;
	}

	public boolean isResponseSent() {
		return responseSent;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void setNetworkTransport(NetworkTransport networkTransport) {
		this.networkTransport = networkTransport;
	}

	public void setPresentStage(int presentStage) {
		this.presentStage = presentStage;
	}

	/**
	 * Each of the three values overwrites the previous one, including with null, so pass all
	 * three.
	 */
	public void setResponse(int responseStatus, String responseCode,
			String errorDescription) {
		EstdLog.methodStart("RosettaNet", 8);
		setResponseStatus(responseStatus);
		setResponseCode(responseCode);
		setErrorDescription(errorDescription);
		EstdLog.methodEnd("RosettaNet", 8);
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseContentType(ContentType responseContentType) {
		this.responseContentType = responseContentType;
	}

	public void setResponseSent(boolean responseSent) {
		this.responseSent = responseSent;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

    public String getExceptionCode() {
		return exceptionCode;
	}

    public void setExceptionCode(String exceptionCode) {
		this.exceptionCode = exceptionCode;
	}

    public String getExceptionOriginComponent() {
		return exceptionOriginComponent;
	}

    public void setExceptionOriginComponent(String exceptionOriginComponent) {
		this.exceptionOriginComponent = exceptionOriginComponent;
	}

    /**
     * Writes each of the three fields only when it is non-null; otherwise the pipeline keeps
     * whatever it already held under that key.
     */
    public void populatePipelineWithException(IData pipeline, Exception e) {
		EstdLog.methodStart("RosettaNet", 8);
		if(getExceptionCode()!=null)
			ValuesEmulator.put(pipeline, EXCEPTION_CODE, getExceptionCode());
		if(getErrorDescription()!=null)
			ValuesEmulator.put(pipeline, EXCEPTION_DESCRIPTION, getErrorDescription());
		if(getExceptionOriginComponent()!=null)
			ValuesEmulator.put(pipeline, EXCEPTION_COMPONENT_ORIGIN, getExceptionOriginComponent());
		EstdLog.methodEnd("RosettaNet", 8);
	}

    /**
     * Assigns all three fields unconditionally from the pipeline, replacing any error description
     * set earlier on this object.
     */
    public void extractExceptionFromPipeline(IData pipeline) {
		EstdLog.methodStart("RosettaNet", 8);
		setExceptionCode(ValuesEmulator.getString(pipeline, EXCEPTION_CODE));
		setErrorDescription(ValuesEmulator.getString(pipeline, EXCEPTION_DESCRIPTION));
		setExceptionOriginComponent(ValuesEmulator.getString(pipeline, EXCEPTION_COMPONENT_ORIGIN));
		EstdLog.methodEnd("RosettaNet", 8);
	}
}
