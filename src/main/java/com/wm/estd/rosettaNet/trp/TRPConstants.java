/*
 * Shared string constants for the RosettaNet transport layer. They cover error texts, transport
 * service names per protocol, display labels for primary and secondary transports, default retry
 * settings held as strings, pipeline and map keys, MIME header names, cache names and placeholders
 * for failure recovery. The interface has no methods, and every field is a static final String set
 * from a literal, so each value is a compile-time constant that Java copies into the classes that
 * use it. handlers.inboundValidation, for example, reads the TPA key to find the trading partner
 * agreement in the pipeline.
 */
package com.wm.estd.rosettaNet.trp;

public interface TRPConstants {
	//Exceptions messages
	public static final String ERR_INVALID_CONTENT_TYPE			="Invalid content type";
	/**
	 * Both "not found" messages end in a colon and a space so a type name can be appended, giving
	 * for example "Transport not found for the type : smtp".
	 */
	public static final String ERR_INVALID_CONTENT_HANDLER			="Content handler not found for the type : ";
	public static final String ERR_INVALID_TRANSPORT_TYPE 			= "Invalid transport type";
	public static final String ERR_INVALID_TRANSPORT				= "Transport not found for the type : ";

	public static final String PROCESS_VERSION 	= "processVersion";
	public static final String TRANSPORT_VERSION = "transportVersion";

	//Service parameters
   public static final String PRIMARY_HTTP_SERVICE   = "wm.ip.trp:http";
   public static final String SECONDARY_HTTP_SERVICE = "";  //no such service
   public static final String PRIMARY_HTTPS_SERVICE = "wm.ip.trp:https";
   public static final String SECONDARY_HTTPS_SERVICE = "";  //no such service
   public static final String PRIMARY_SMTP_SERVICE = "wm.ip.trp:smtp";
   public static final String SECONDARY_SMTP_SERVICE = "";  //no such service
   public static final String PRIMARY_FTP_SERVICE = "wm.ip.trp:ftp";
   public static final String SECONDARY_FTP_SERVICE = "";  //no such service

	/**
	 * The two spellings differ only by the "e" after "Acknowledg". Code that must accept both,
	 * such as the signal check in handlers.inboundValidation, matches the shared prefix
	 * "ReceiptAcknowledg".
	 */
	public static final String ACK_DOC_TYPE = "ReceiptAcknowledgement";
	public static final String ACK_DOC_TYPE20 = "ReceiptAcknowledgment";	// 2.0 doc type, spelled differently.

	public static final String ACK_MESSAGE_DIGEST = "ackMessageDigest";
	public static final String RESPONSE_MESSAGE_DIGEST = "responseMessageDigest";

	/**
	 * Display labels pairing each protocol with primary or secondary; SMTP is labelled as E-mail
	 * rather than by its protocol name.
	 */
	public static final String PRIMARY_HTTP = "Primary HTTP";
	public static final String SECONDARY_HTTP = "Secondary HTTP";
	public static final String PRIMARY_HTTPS = "Primary HTTPS";
	public static final String SECONDARY_HTTPS = "Secondary HTTPS";
	public static final String PRIMARY_SMTP = "Primary E-mail";
	public static final String SECONDARY_SMTP = "Secondary E-mail";
	public static final String PRIMARY_FTP = "Primary FTP";
	public static final String SECONDARY_FTP = "Secondary FTP";

	/**
	 * The defaults are held as strings, a retry count of 5 and a wait of 20, so callers must parse
	 * them before doing arithmetic.
	 */
	public static final String DEFAULT_RETRY_COUNT = "5";
	public static final String DEFAULT_RETRY_WAIT = "20";

	public static final String TRANSPORT_NAME = "transportName";
	public static final String PARTNERS_ID = "partnersId";
	public static final String PARAMETERS = "parameters";
	/**
	 * The local identifier key is the bare "id", while the instance identifier keys below use
	 * longer camel-case names.
	 */
	public static final String MY_ID = "id";
	public static final String MY_INSTANCE_IDENTIFIER = "myInstanceIdentifier";
	public static final String PARTNER_INSTANCE_IDENTIFIER = "partnerInstanceIdentifier";
   public static final String ROSETTANET_OBJECT = "RosettaNet Object";
	/**
	 * largeDocument uses the same text as the pipeline key for the reservation it writes and
	 * reads.
	 */
	public static final String RESERVATION = "reservation";
	/**
	 * Same text as the content part name that handlers.inboundValidation looks up in the business
	 * document envelope.
	 */
	public static final String PAYLOAD = "Payload";
	public static final String MESSAGEDIGEST = "Message Digest";
	public static final String TN_PARAMS = "TN_parms";
	public static final String DOCUMENTS = "documents";
	public static final String ATTACHMENTS = "Attachments";
	public static final String ATTACHMENT = "Attachment";
	/**
	 * Pipeline key under which handlers.inboundValidation reads the trading partner agreement.
	 */
	public static final String TPA = "TPA";
	public static final String USER_PARAMETERS = "userParameters";
	public static final String USER_DOCUMENT = "userDocument";
	public static final String BASE_64 = "base64";
	/**
	 * The value is "synch", with an h, which differs from the constant's name.
	 */
	public static final String SYNC = "synch";
	public static final String BIZ_ENV = "bizEnv";

	/**
	 * The key text is "isResponse" although the constant is called RESPONSE_TYPE.
	 */
	public static final String RESPONSE_TYPE = "isResponse";


	public static final String SENDER_FOCAL_ROLE = "senderFocalRole";
	public static final String RECEIVER_FOCAL_ROLE = "receiverFocalRole";

	public static final String MESSAGE_DIGEST = "messageDigest";
	public static final String MESSAGE_IS_SIGNED = "messageIsSigned";

	/**
	 * CONTENT_TYPE_KEY and CONTENT_TYPE below hold the same lowercase value, while the length
	 * header is spelled "Content-length"; where headers are matched case-sensitively, these exact
	 * spellings matter.
	 */
	public static final String CONTENT_TYPE_KEY = "content-type";
	public static final String CONTENT_TYPE_VAL = "multipart/related";
	public static final String TYPE_KEY = "type";
	public static final String VERSION_KEY = "version";
	public static final String BOUNDARY_KEY = "boundary";
	public static final String CONTENT_LENGTH_KEY = "Content-length";
   public static final String CHARSET_KEY = "charset";
   public static final String CONTENT_INFO = "contentInfo";
   public static final String CONTENT_TYPE = "content-type";

   public static final String PROTOCOL_INFO = "protocolInfo";
	public static final String PROTOCOL_TYPE = "protocol_type";
	public static final String PROTOCOL_HTTP = "http";
	public static final String PROTOCOL_SMTP = "smtp";
	public static final String PROTOCOL_FTP = "ftp";

	public static final String DATASTREAM = "stream";
   public static final String CONTENT_STREAM = "contentStream";
   public static final String RESPONSE_CODE = "responseCode";
	public static final String STATUS = "status";

	public static final String FULLY_QUALIFIED_TRANSPORT_NAME = "RNIF 1.1";

	/**
	 * Cache identifiers: a cache name, a session cache name, a cache manager file name and an
	 * application name.
	 */
	public static final String RN_EHCACHE_NAME = "SoftwareAG.IS.RosettaNet";	
	public static final String RN_MODEL_SESSION_CACHE = "RNModelSessionCache";
	public static final String CACHE_MGR_FILENAME = "SoftwareAG-IS-RosettaNet";
	public static final String CACHE_APP_NAME = "WmRosettaNet Module";
	/**
	 * Server property that names the cluster cache type; the next two constants are the two values
	 * of it that are named here.
	 */
	public static final String WATT_CACHE_SWITCH_PROPERTY = "watt.server.cluster.cacheType";
	public static final String COHERENCE_WATT_VALUE = "coherence";
	public static final String EHCACHE_WATT_VALUE = "ehcache";
	
	//fail recovery constants
	public static final String FAILED_DOC_ID_RNIF11 = "RN11BizDocType----------";
	/**
	 * Placeholder IDs for failed documents. Each one is the matching name below padded with
	 * dashes, with one pair for RNIF 1.1 and one for RNIF 2.0.
	 */
	public static final String FAILED_DOC_ID_RNIF20 = "RN20BizDocType----------";
	public static final String FAILED_DOC_NAME_RNIF11 = "RN11BizDocType";
	public static final String FAILED_DOC_NAME_RNIF20 = "RN20BizDocType";
	public static final String UNKNOWN_ID = "000000000000000000000000";
}
