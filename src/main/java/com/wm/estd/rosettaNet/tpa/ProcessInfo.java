/*
 * Holds the settings of one process in a trading partner agreement: transport, process and action
 * codes, validation, signing, encryption, partner roles and payload details.
 * TradingPartnerAgreement keeps one of these in its Process field, and its
 * getFullyQualifiedTransportName joins Transport and TransportVersion with a single space, so "T"
 * and "2.0" give "T 2.0". Every member is a plain field with a getter and setter and no
 * cross-field checks. The three VirtualObject callbacks ignore their arguments and return true.
 * The class is Serializable, so the field types must stay serializable.
 */
package com.wm.estd.rosettaNet.tpa;

import com.wm.estd.common.virtualObjects.VirtualObject;
import com.wm.estd.common.virtualObjects.VirtualObjectException;

import java.io.Serializable;

public class ProcessInfo implements VirtualObject, Serializable {
	/**
	 * Read and written through getSync and setSync; like the other boolean fields here it starts
	 * false.
	 */
	private boolean sync = false;
	/**
	 * Read by TradingPartnerAgreement.getFullyQualifiedTransportName together with
	 * TransportVersion.
	 */
	private String Transport;
	private String TransportVersion;
	private String ProcessCode;
	private String ProcessVersion;
	private String ProcessDescription;
	private String TransactionCode;
	private String ActionCode;
	private String DTD;
	private String NSFolder;
	/**
	 * Typed as Object, so any value can be stored and callers must cast what getNSDecls returns; a
	 * non-serializable value would break serializing this object.
	 */
	private Object NSDecls;
	/**
	 * The boolean flags all start false, so a fresh ProcessInfo has validation, signing,
	 * encryption and compression switched off until set.
	 */
	private boolean ValidateOutput = false;
	private String ValidationService;
	private String UsageCode;
	private boolean Sign = false;
	private boolean SignatureRequired = false;
	private boolean UseProfileCerts = false;
	private String HashAlgorithm;
	private boolean Encryption = false;
	private boolean EncryptHeader = false;
	private String EncryptionAlgorithm;
	/**
	 * An int with no explicit default, so it reads 0 until set; setEncryptionKeyLength accepts any
	 * int without a range check.
	 */
	private int EncryptionKeyLength;
	private String Encoding;
	private String SenderClassification;
	private String ReceiverClassification;
	private String SenderRole;
	private String ReceiverRole;
	private String ThirdPartyPayloadType;
	private String ThirdPartyPayloadVersion;
	private String ThirdPartyReferenceId;
	private String AlternateProtocol;
	private boolean CompressContent = false;
	private String ISSchema;
	private String SchemaValidation;
	/**
	 * The explicit null gives the same result as the default for an object field.
	 */
	private String SenderFocalRole = null;
	private String ReceiverFocalRole = null;

	/**
	 * @see com.wm.estd.common.virtualObjects.VirtualObject#errorOccured(java.lang.String, java.lang.Object, java.lang.Exception)
	 */
	public boolean errorOccured(String complexFieldName, Object complexFieldNode, Exception e)
		throws VirtualObjectException {
		// Returns true for every field name, node and exception and records nothing.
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

	public String getActionCode() {
		return ActionCode;
	}

	public void setActionCode(String actionCode) {
		ActionCode = actionCode;
	}

	public String getAlternateProtocol() {
		return AlternateProtocol;
	}

	public void setAlternateProtocol(String alternateProtocol) {
		AlternateProtocol = alternateProtocol;
	}

	/**
	 * The boolean getters here use the get prefix, while UserParameters uses isSchemaValidation
	 * for its boolean.
	 */
	public boolean getCompressContent() {
		return CompressContent;
	}

	public void setCompressContent(boolean compressContent) {
		CompressContent = compressContent;
	}

	public String getDTD() {
		return DTD;
	}

	public void setDTD(String dtd) {
		DTD = dtd;
	}

	public String getEncoding() {
		return Encoding;
	}

	public void setEncoding(String encoding) {
		Encoding = encoding;
	}

	public boolean getEncryptHeader() {
		return EncryptHeader;
	}

	public void setEncryptHeader(boolean encryptHeader) {
		EncryptHeader = encryptHeader;
	}

	public boolean getEncryption() {
		return Encryption;
	}

	public void setEncryption(boolean encryption) {
		Encryption = encryption;
	}

	public String getEncryptionAlgorithm() {
		return EncryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(String encryptionAlgorithm) {
		EncryptionAlgorithm = encryptionAlgorithm;
	}

	/**
	 * Returns 0 when setEncryptionKeyLength was never called.
	 */
	public int getEncryptionKeyLength() {
		return EncryptionKeyLength;
	}

	public void setEncryptionKeyLength(int encryptionKeyLength) {
		EncryptionKeyLength = encryptionKeyLength;
	}

	public String getHashAlgorithm() {
		return HashAlgorithm;
	}

	public void setHashAlgorithm(String hashAlgorithm) {
		HashAlgorithm = hashAlgorithm;
	}

	public String getISSchema() {
		return ISSchema;
	}

	public void setISSchema(String schema) {
		ISSchema = schema;
	}

	public String getNSFolder() {
		return NSFolder;
	}

	public void setNSFolder(String folder) {
		NSFolder = folder;
	}

	public String getProcessCode() {
		return ProcessCode;
	}

	public void setProcessCode(String processCode) {
		ProcessCode = processCode;
	}

	public String getProcessDescription() {
		return ProcessDescription;
	}

	public void setProcessDescription(String processDescription) {
		ProcessDescription = processDescription;
	}

	public String getProcessVersion() {
		return ProcessVersion;
	}

	public void setProcessVersion(String processVersion) {
		ProcessVersion = processVersion;
	}

	public String getReceiverClassification() {
		return ReceiverClassification;
	}

	public void setReceiverClassification(String receiverClassification) {
		ReceiverClassification = receiverClassification;
	}

	public String getReceiverRole() {
		return ReceiverRole;
	}

	public void setReceiverRole(String receiverRole) {
		ReceiverRole = receiverRole;
	}

	/**
	 * SchemaValidation is a String here, while UserParameters keeps schemaValidation as a boolean;
	 * this class does no conversion between them.
	 */
	public String getSchemaValidation() {
		return SchemaValidation;
	}

	public void setSchemaValidation(String schemaValidation) {
		SchemaValidation = schemaValidation;
	}

	public String getSenderClassification() {
		return SenderClassification;
	}

	public void setSenderClassification(String senderClassification) {
		SenderClassification = senderClassification;
	}

	public String getSenderRole() {
		return SenderRole;
	}

	public void setSenderRole(String senderRole) {
		SenderRole = senderRole;
	}

	public boolean getSign() {
		return Sign;
	}

	public void setSign(boolean sign) {
		Sign = sign;
	}

	public boolean getSignatureRequired() {
		return SignatureRequired;
	}

	public void setSignatureRequired(boolean signatureRequired) {
		SignatureRequired = signatureRequired;
	}

	public String getThirdPartyPayloadType() {
		return ThirdPartyPayloadType;
	}

	public void setThirdPartyPayloadType(String thirdPartyPayloadType) {
		ThirdPartyPayloadType = thirdPartyPayloadType;
	}

	public String getThirdPartyPayloadVersion() {
		return ThirdPartyPayloadVersion;
	}

	public void setThirdPartyPayloadVersion(String thirdPartyPayloadVersion) {
		ThirdPartyPayloadVersion = thirdPartyPayloadVersion;
	}

	public String getThirdPartyReferenceId() {
		return ThirdPartyReferenceId;
	}

	public void setThirdPartyReferenceId(String thirdPartyReferenceId) {
		ThirdPartyReferenceId = thirdPartyReferenceId;
	}

	public String getTransactionCode() {
		return TransactionCode;
	}

	public void setTransactionCode(String transactionCode) {
		TransactionCode = transactionCode;
	}

	/**
	 * May return null if never set; the transport name joined in TradingPartnerAgreement then
	 * contains the text "null".
	 */
	public String getTransport() {
		return Transport;
	}

	public void setTransport(String transport) {
		Transport = transport;
	}

	public String getTransportVersion() {
		return TransportVersion;
	}

	public void setTransportVersion(String transportVersion) {
		TransportVersion = transportVersion;
	}

	public String getUsageCode() {
		return UsageCode;
	}

	public void setUsageCode(String usageCode) {
		UsageCode = usageCode;
	}

	public boolean getUseProfileCerts() {
		return UseProfileCerts;
	}

	public void setUseProfileCerts(boolean useProfileCerts) {
		UseProfileCerts = useProfileCerts;
	}

	public boolean getValidateOutput() {
		return ValidateOutput;
	}

	public void setValidateOutput(boolean validateOutput) {
		ValidateOutput = validateOutput;
	}

	public String getValidationService() {
		return ValidationService;
	}

	public void setValidationService(String validationService) {
		ValidationService = validationService;
	}

	public boolean getSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		// The this prefix is needed because the parameter has the same name as the field.
		this.sync = sync;
	}

	public String getSenderFocalRole() {
		return SenderFocalRole;
	}

	public void setSenderFocalRole(String focalRole) {
		// Sets only the sender focal role; the receiver focal role is kept separately through
		// setReceiverFocalRole.
		this.SenderFocalRole = focalRole;
	}

	public String getReceiverFocalRole() {
		return ReceiverFocalRole;
	}

	public void setReceiverFocalRole(String receiverFocalRole) {
		ReceiverFocalRole = receiverFocalRole;
	}

	public void setNSDecls(Object NSDecls) {
		// Stores the reference as given, so later changes to that object show up through
		// getNSDecls.
		this.NSDecls = NSDecls;
	}

	public Object getNSDecls() {
		return NSDecls;
	}

}
