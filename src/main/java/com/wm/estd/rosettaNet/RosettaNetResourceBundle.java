/*
 * Supplies the RosettaNet module's user-visible texts as a Java ListResourceBundle. Each row of
 * the static contents table pairs a message key with its text, and getContents hands that table to
 * the ListResourceBundle base class, which builds a key-to-text lookup from it on the first
 * lookup. Keys of the form ESRN.000000.0000nn are error and status messages with numbered
 * placeholders; callers such as the exception classes fill these by passing arguments through
 * RosettaNetModule.localize. Keys of the form ESRN.000000.0100nn are short labels with no
 * placeholders. The public no-argument constructor lets ResourceBundle.getBundle create the bundle
 * by class name.
 */
package com.wm.estd.rosettaNet;

import java.util.ListResourceBundle;

/**
 * ListResourceBundle asks subclasses only for getContents. Lookup by key, key enumeration and
 * fallback to a parent bundle all come from the base class. The base class builds its lookup table
 * once per bundle instance and keeps it. After an instance's first lookup, edits to contents are
 * not seen by that instance; instances that have not yet looked anything up will still read the
 * changed array.
 */
public class RosettaNetResourceBundle extends ListResourceBundle {
/**
 * ResourceBundle.getBundle creates bundle classes reflectively and needs a public constructor with
 * no parameters, so this constructor must stay public and parameterless. getBundle also caches the
 * instance it creates, so normally one instance per class loader serves every lookup.
 */
public RosettaNetResourceBundle() {
	// This is the same call the compiler would insert anyway; no table is read here, because the
	// base class loads contents lazily.
	super();
}
/**
 * Returns the contents of this <code>ResourceBundle</code>.
 * <p>
 *
 * @return  the contents of this <code>ResourceBundle</code>.
 */
public Object[][] getContents() {
   	// Returns the shared static array itself rather than a copy, so every instance reads the same
   	// rows. The base class requires every key to be a non-null String and every text to be
   	// non-null; otherwise loading throws on first lookup. A repeated key makes the later row
   	// silently replace the earlier one.
   	return (contents);
};

/**
 * Each row is {key, text}, and ListResourceBundle reads only elements 0 and 1, so getString does
 * not return the extra third element in ESRN.000000.000001 or ESRN.000000.000014. Placeholders are
 * numbered by argument position, not by where they appear in the text. For example,
 * SchemaValidationFailedException passes docName, schema and errorMsgs to ESRN.000000.000048,
 * giving {0}=docName, {1}=schema, {2}=errorMsgs. In ESRN.000000.000035, {1} (model ID) appears
 * before {0} (document), so callers still pass the document first.
 */
public static Object[][] contents = {
    {"RosettaNet", "RosettaNet"},

    {"RosettaNet Core", "RosettaNet Core"},

    {"ESRN.000000.000001",
            "Cannot find the transport information definition file {0}. Please check the file system and ensure that the file exists in the specified location",
            "0"},

    {"ESRN.000000.000002",
            "Cannot find the MIME header '{0}' in '{1}'."},

    {"ESRN.000000.000003",
            "TPA cannot be null. Specify valid TPA."},

    {"ESRN.000000.000004",
            "{0} cannot be null. Specify a valid value"},

    {"ESRN.000000.000005",
            "Set the encryption algorithm in the TPA, from Trading Networks Console / My webMethods."},

    {"ESRN.000000.000006",
            "Missing security information {0}.Go to Trading Networks Console / My webMethods and set a valid security certificate in the trading partner's profile."},

    {"ESRN.000000.000007",
            "Error occurred while parsing the RNO MIME message."},

    {"ESRN.000000.010008",
            "About"},

    {"ESRN.000000.010009",
            "PIP Import"},

    {"ESRN.000000.010010",
            "PIP Export"},

    {"ESRN.000000.010011",
            "Sample Import"},

    {"ESRN.000000.000011",
            "The input document '{0}' must be an XML document."},

    {"ESRN.000000.000012",
            "Unknown input document. Define the document type using Trading Networks Console / My webMethods."},

    {"ESRN.000000.000013",
            "Unknown input document '{0}'. Define the document type using Trading Networks Console / My webMethods."},

    {"ESRN.000000.000014",
            "Cannot recognize the incoming payload with any xml doc type.",
            "Define document type for the payload data's root node using the Trading Networks Console / My webMethods."},

    {"ESRN.000000.000015",
            "Cannot find global business identifier."},

    {"ESRN.000000.000016",
            "Cannot load the TPA that has sender={0}, receiver={1}, and TPA ID = {2}."},

    {"ESRN.000000.000017",
            "Error occurred while loading ID types {0}."},

    {"ESRN.000000.000018",
            "Unknown global business identifier type {0}."},

    {"ESRN.000000.000019",
            "Trading Networks cannot encrypt the document. Check the certificate settings in the trading partner profile."},

    {"ESRN.000000.000020",
            "Cannot find the certificate '{0}'. Set the security certificate key in the trading partner profile using Trading Networks Console / My webMethods."},

    {"ESRN.000000.000021",
            "Cannot detect the RNIF transport protocol. Check if required RNIF headers are present in the incoming message, and the required RNIF packages are loaded and enabled."},

	{"ESRN.000000.000022",
            "Cannot initialize transport '{0}'. Ensure that the required package is activated. If the package is activated, then reload the package and check for any errors."},

	{"ESRN.000000.000023",
            "Checking if the received request belongs to transport '{0}'."},

	{"ESRN.000000.000024",
            "Cannot find the Estd queue container. Please reload the WmEstdCommonLib package and check for any errors."},

    {"ESRN.000000.000026",
	    "Cannot clone the request stream for asynchronous requests."},

    {"ESRN.000000.000027",
	    "Requested document type that has the conversation ID '{0}' is unknown. The document type for this document is not defined in the target Trading Networks."},

    {"ESRN.000000.000028",
	    "Cannot execute the asynchronous request"},

	{"ESRN.000000.000029",
	    "Payload is null. Error occurred while {0}."},

	{"ESRN.000000.000030",
	    "Data content(data or stream) is not defined for the attachment with Content ID:'{0}', Content Type:'{1}', and Content Disposition:'{2}'"},

	{"ESRN.000000.000031",
            "No specified delivery method for the trading partner. Define the delivery method in the trading partner's profile using Trading Networks Console / My webMethods."},

	{"ESRN.000000.000032",
            "Preferred protocol not set for the trading partner. Specify the preferred protocol in the trading partner's profile using Trading Networks Console / My webMethods."},

	{"ESRN.000000.000033",
            "The preferred protocol \u2018{0}\u2019 is not defined for the trading partner. Go to Trading Networks Console / My webMethods Server, and specify the preferred protocol in the trading partner\u2019s profile."},

	{"ESRN.000000.000034",
	    "Data integrity failure: Cannot find '{0}'."},

	{"ESRN.000000.000035",
	    "Cannot find the process model with model ID {1} for the TN document '{0}'. Ensure that the model is saved and active."},

	{"ESRN.000000.000036",
	    "Failed to load the input TPA. This may happen if the TPA is not in a 'Agreed' status or the conversation id to which this TPA belongs is not valid, the conversation id for this PIP is either expired or is not valid."},

	{"ESRN.000000.000037",
	    "Error occurred while checking transport '{0}'."},

	{"ESRN.000000.000038",
	    "Cannot find any input document for the wait step: Model name={0}, step number={1}, available inputs={2}."},

	{"ESRN.000000.000039",
			"Cannot find TPA that contains the sender {0}, receiver {1}, and agreement ID {2}. Define the TPA using Trading Networks Console / My webMethods."},

	{"ESRN.000000.000040",
			"The required attribute '{0}' is not defined for extraction in the TN document type '{1}'. Define the attribute '{0}' to extract using Trading Networks Console / My webMethods."},
    {"ESRN.000000.000041",
            "TPA '{0}' does not contain the required field 'IS Schema'. This error occurs when the schemaValidation parameter is not set to true and the 'IS Schema' value is not set in the TPA. Set the 'IS Schema' parameter for the TPA using Trading Networks Console / My webMethods Server."},

	{"ESRN.000000.000042",
			"Process model cannot recognize the instance identifier (conversation ID) of '{0}'. Error occurred due to an internal failure or an invalid conversation ID."},

	{"ESRN.000000.000043",
			"The protocol '{0}' does not support sending back synchronous responses. Go to Trading Networks Console / My webMethods Server, and change the preferred protocol in the trading partner profile."},

	{"ESRN.000000.000044",
			"Error occurred while sending the request. The number of retries has been exceeded."},

	{"ESRN.000000.000045",
			"Cannot find file '{0}'. Please ensure that the file exists."},

	{"ESRN.000000.000046",
		"Payload validation failed. Cannot find PIP '{0}' in package WmRNPIPs. Ensure that the required PIP schema or DTD has been imported."},

	{"ESRN.000000.000047",
		"The payload is a large document. Go to Trading Networks Console / My webMethods Server and define the validation service in the TPA which can handle the large payload validation."},

	{"ESRN.000000.000048",
		"Payload validation failed for document type '{0}' with schema {1}. The following errors occurred: {2}."},
	{"ESRN.000000.000049",
			"The incoming message contains an invalid signature."},

	{"ESRN.000000.000050",
			"Cannot migrate {0}. Error occurred is {1}. Please roll back file {2} from the backup location."},

	{"ESRN.000000.000051",
		"Cannot reload package '{0}'. Error occurred is: {1}. Reload the package manually."},

	{"ESRN.000000.000052",
			"Invalid extension '{0}' for the sample file. The file extension must be '.sample'."},

	{"ESRN.000000.000053",
			"Sample zip file entry {0} does not contain '{1}.par' file. "},

	{"ESRN.000000.000054",
			"Cannot activate process model '{0}'. Error occurred is: {1}"},
	{"ESRN.000000.000055",
			"Found invalid data type for the payload object in the input document in the pipeline. The invalid payload object is {0}. The acceptable payload objects are IData and Reservation."},
	{"ESRN.000000.000056",
			"Error occurred while decrypting the message."},
	{"ESRN.000000.000057",
	"Partner profile of '{0}' that has the partner ID '{1}' and partner name {2} is inactive. Activate the partner using Trading Networks Console / My webMethods."},
	{"ESRN.000000.000058",
	"TPA validation for the transport type failed. Received an invalid RNO {1} instead of RNO '{0}'. Update the transport type using Trading Networks Console / My webMethods."},
	{"ESRN.000000.000059",
		"The received request does not contain signature, but the TPA for this request requires that the request should contain signature. If you do not require that this partner sign the request, go to Trading Networks Console / My webMethods and update the required TPA parameter."},
	{"ESRN.000000.000060",
		"Send failed at '{0}' with error : '{1}'"},
	{"ESRN.000000.000061",
		"Send receipt acknowledgement failed at  '{0}' with error : '{1}'"},
	{"ESRN.000000.000062",
		"Acknowledgement verification failed at  '{0}' with error : '{1}'"},
	{"ESRN.000000.000063",
		"Send Notification failed at  '{0}' with error : '{1}'"},
	{"ESRN.000000.000064",
		"Send Exception failed at  '{0}' with error : '{1}'"},
	{"ESRN.000000.000065",
		"Send Failed at  '{0}' with unknown reason '{1}'"},
	{"ESRN.000000.000066",
		"Send Passed at  '{0}'"},
	{"ESRN.000000.000067",
		"Send Exception Failed at  '{0}' with unknown reason '{1}'"},
	{"ESRN.000000.000068",
		"Send Exception Passed at  '{0}'"},
	{"ESRN.000000.000069",
			"Send Notification Failed at  '{0}' with unknown reason '{1}'"},
	{"ESRN.000000.000070",
				"Send Notification Passed at  '{0}'"},
	{"ESRN.000000.000071",
			"Send receipt acknowledgement Failed at  '{0}' with unknown reason '{1}'"},
	{"ESRN.000000.000072",
				"Send receipt acknowledgement Passed at  '{0}'"},
	{"ESRN.000000.000073",
				"Acknowledgement verification Failed at  '{0}' with unknown reason"},
	{"ESRN.000000.000074",
				"Acknowledgement verification Passed at  '{0}'"},
	{"ESRN.000000.000075",
			"Send synchronous response at '{0}' with error : '{1}'"},
	{"ESRN.000000.000076",
			"Send synchronous response Failed at  '{0}' with unknown reason '{1}'"},
	{"ESRN.000000.000077",
				"Send synchronous response Passed at  '{0}'"},
	{"ESRN.000000.000078",
		"The received request is signed. However, the TPA for this request requires that the request should not be signed. If you require that this partner sign the request, go to Trading Networks Console / My webMethods Server and update the required TPA parameter for signing."},
	{"ESRN.000000.000079",
		"Validation service failed with following error '{0}'."},
	{"ESRN.000000.000080",
		"Found an invalid header at '{0}:{1}'. The invalid header value in the incoming stream is: '{3}'. Valid header value is: {2}."},
	{"ESRN.000000.000081",
		"Trading Networks cannot decrypt the document. Check for the certificate settings in the trading partner profile."},
	{"ESRN.000000.000082",
		"'{0}' Encoding not supported."},
	{"ESRN.000000.000083",
		"Found a header at '{0}:{1}' with invalid length. The invalid header value in the incoming stream is: '{3}'. Valid length is between: {2}."},
	{"ESRN.000000.000084",
		"Required payload encryption does not exist in the incoming document."},
	{"ESRN.000000.000085",
		"Required header encryption does not exist in the incoming document."},
	{"ESRN.000000.000086",
		"Insufficient MIME components. Expecting at least 3 mime components, but received only '{0}'."},
	{"ESRN.000000.000087",
		"MIME components are not in proper sequence. Ensure that sequence is as follows: Preamble Header, Service Header and Service Content."},
	{"ESRN.000000.000088",
		"MIME components are not in proper sequence. Ensure that sequence is as follows: Preamble Header, Delivery Header, Service Header and Service Content."},
	{"ESRN.000000.000089",
			"Unknown attachment data '{0}'"},
	{"ESRN.000000.000090",
			"RNIF 1.1 doesn't support synchronous response"},
	{"ESRN.000000.000091",
			"Transport Registry found null. Exception reason being - '{0}'"},
	{"ESRN.000000.000092",
			"RNIF 1.1 does not support Attachment with Payload. Remove attachment and retry."},
	{"ESRN.000000.000093",
			"Unable to make transport request. The response code was: {0} and status message was: {1}"},
	{"ESRN.000000.000094",
			"Unable to make transport request. Please check the host details."},
	{"ESRN.000000.000095",
			"Unable to read data stream"},
	{"ESRN.000000.000096",
			"Retries of large document payloads is not supported. Re-run the process."},
	{"ESRN.000000.000097",
		"Unknown global business identifier type '{0}' for external ID '{1}'."},
	{"ESRN.000000.000098",
		"Active process model not found for business document '{0}'. Ensure that the required process model is built and uploaded."},
	{"ESRN.000000.000099",
	    "No active process model found, Please check if the required process model is built and uploaded."},
	{"ESRN.000000.000100",
		"TPA '{1}' does not contain the required field '{0}'. Please go to Trading Networks Console / My webMethods Server, and set the '{0}' field for that TPA."},
	{"ESRN.000000.000101",
		"'{0}' defined in the TPA '{1}' does not match with the inbound '{2}'. Please go to Trading Networks Console / My webMethods Server, and update the '{3}' for that TPA."},
    {"ESRN.000000.000102",
			"Inbound stream content is null"},
    {"ESRN.000000.000103",
			"The converstaionID is not in webmethods format. Reason: {0}"},
};
}
