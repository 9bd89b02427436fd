/*
 * Runs the RosettaNet package's lifecycle on the integration server and provides its localization
 * helpers. startUp loads the resource bundle, adds the admin UI menu and registers the module's
 * configuration. It then sets the ACL group on the receive services, creates a dummy TPA and
 * document types for the test service, initializes the model session cache and, for an ehcache
 * cluster, writes the cache configuration file. shutDown only removes the menu again. localize and
 * format turn bundle keys into display text with positional {n} placeholders filled in.
 */
package com.wm.estd.rosettaNet;

import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.JournalLog;
import com.wm.app.b2b.server.ServiceManager;
import com.wm.app.log.JournalLogHandler;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.app.tn.util.TNSecurity;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.estd.common.config.EstdConfig;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.cache.ModelSessionCache;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.Map;

public class RosettaNetModule {
	
	private static final String PACKAGE_NAME = "WmRosettaNet";
	public static final String MODULE_NAME = "RosettaNet";
	public static final String ROSETTANET_CORE = "RosettaNet Core";
	/**
	 * Set only through setConfig and returned by getConfig. It stays null until a caller sets it.
	 */
	private static EstdConfig config = null;
	
	//RosettaNet localization resource bundle
	private static RosettaNetResourceBundle rosettaNetResourceBundle = null;
	
	//a dummy rosetta net document type
	public static final String DOC_ROOT_NAME = "WmRNTestServiceDocument";	
	private static String DUMMY_DOC_ROOT_NAME = "RosettaNetDummyDocType";	
	private static String DUMMY_DOC_TYPE_NAME = "RosettaNet Dummy DocType";	
	
	/**
	 * Builds four tabs, each as a Values made from name/url/help pairs with localized names. It
	 * registers them through the wm.server.ui:addMenu service under the localized module name,
	 * highlighting the first tab. A service failure is logged and startup continues.
	 */
	public static void addToUIMenu(){
	
		EstdLog.methodStart(MODULE_NAME, 8);

		int tabCount = 4;
		
		Object[][][] tabData = new String[tabCount][][];

		int i = 0;

		tabData[i++] = new String[][] {{"name", localize("ESRN.000000.010008")}, {"url","/WmRosettaNet/rn-about.dsp"}, {" "}};
		tabData[i++] = new String[][] {{"name", localize("ESRN.000000.010009")}, {"url","/WmRosettaNet/rn-import-par.dsp"}, {"help","/WmRosettaNet/rn-pips-help.html"}};
		tabData[i++] = new String[][] {{"name", localize("ESRN.000000.010010")}, {"url","/WmRosettaNet/rn-export.dsp"}, {"help","/WmRosettaNet/rn-pips-help.html"}};
		tabData[i++] = new String[][] {{"name", localize("ESRN.000000.010011")}, {"url","/WmRosettaNet/rn-import-sample.dsp"}, {"help","/WmRosettaNet/rn-pips-help.html"}};

		Values[] tabs = new Values[tabData.length];
		
		for (i=0; i<tabData.length; i++){
		
			tabs[i] = new Values(tabData[i]);
		
		}

		Object[][] menuData = {{"name", localize(MODULE_NAME)}, {"url","/WmRosettaNet/rn-about.dsp"},
			{"tabs", tabs}, {"highlight", localize("ESRN.000000.010008")}};
			
		try {
			Utils.executeService("wm.server.ui:addMenu",
					"name", localize(MODULE_NAME),
					"url","/WmRosettaNet/rn-about.dsp",
					"tabs", tabs, "highlight",
					localize("ESRN.000000.010008"));
		} catch (RosettaNetException e) {
			
			EstdLog.log(e.getMessage(), 1, MODULE_NAME, e);
		}
		EstdLog.methodEnd(MODULE_NAME, 8);
	}
	
	public static EstdConfig getConfig() {
		return config;
	}
	
	/**
	 * The bundle is loaded first because addToUIMenu and later steps call localize. Without it,
	 * localize fails internally and returns raw keys instead of text. All steps log their own
	 * failures except createEhcacheConfigFile, whose rethrown exception aborts startup.
	 */
	public static void startUp() throws Exception{
		
		EstdLog.methodStart(MODULE_NAME, 8);

		//initialize localization resource bundle
		initRosettaNetResourceBundle();
		
		addToUIMenu();
		
		createRosettaNetConfig();
		
		activateRNReceiveService();
		
		// Both calls share one try, so a failure while creating the dummy TPA or document types
		// also skips the cache initialization.
		try {
			
			createTpaAndDocTypeForTestService();
			
			//This call initializes caches
			ModelSessionCache.getModelSessionCache(ROSETTANET_CORE, false);
			
		} catch (RosettaNetException e) {
			
			EstdLog.log(e.getMessage(), 1, MODULE_NAME, e);
		
		}
		
		createEhcacheConfigFile();
		
		EstdLog.methodEnd(MODULE_NAME, 8);
	
	}

	/**
	 * Creates the cache manager file only when the watt.server.cluster.cacheType property, falling
	 * back to "coherence" through Utils.convertNulls, equals "ehcache" in any case. Any failure is
	 * logged twice, the second time with its full stack trace, then rethrown.
	 */
	private static  void createEhcacheConfigFile() throws Exception {
		try{
			String cacheType=System.getProperty("watt.server.cluster.cacheType");
			cacheType=Utils.convertNulls(cacheType,"coherence");
			EstdLog.log("In startup createEhcacheConfigFile(), cacheType is:"+cacheType,8,MODULE_NAME);
				if(cacheType.equalsIgnoreCase("ehcache")){
				      Utils.createCacheManagerFile();
				      EstdLog.log("Created file during startup",8,MODULE_NAME);
			}
		}
		catch(Exception e){
			EstdLog.log("Unable to create ehCache configuration file",1 , MODULE_NAME, e);
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			EstdLog.log("Exception in createEhcacheConfigFile():"+sw.toString() );
			throw e;
		}
	}
		
	/**
	 * Applies the configured group, "Administrators" by default, through both ACLManager and
	 * ServiceManager to each receive service. The loop sits inside the try, so a failure on the
	 * first service leaves the second unchanged.
	 */
	private static void activateRNReceiveService(){
	
		EstdLog.methodStart(MODULE_NAME, 8);
	
		try{
			String[] receiveServices = {"wm.ip.rn:receive",
										"pub.estd.rosettaNet:receive"};
			
			//get agent receive service access control group from config file
			String receiveAccess = EstdConfig.getValue(MODULE_NAME,"RosettaNet.receive.acl", "Administrators");
			for(int i = 0; i <receiveServices.length; i++){
				
				String serviceName = receiveServices[i];
				
				ACLManager.setAclGroup(serviceName,receiveAccess);
				
				ServiceManager.setAclGroup(serviceName,receiveAccess);
			
			}
			
		}catch (Exception e){
		
			EstdLog.log(e.getMessage(), 1, MODULE_NAME, e);
		
		}
		EstdLog.methodEnd(MODULE_NAME, 8);
	
	}
	
	private static void createRosettaNetConfig() {

		EstdLog.methodStart(MODULE_NAME, 8);

		try {

			EstdConfig.addEstdConfig(MODULE_NAME,PACKAGE_NAME);

		} catch (Exception ex) {

			EstdLog.log(ex.getMessage(), 1,
					MODULE_NAME, ex);

		}

		EstdLog.methodEnd(MODULE_NAME, 8);

	}
	
	//Initializes RosettaNetResourceBundle 
	public static void initRosettaNetResourceBundle() {
		rosettaNetResourceBundle = new RosettaNetResourceBundle();
	}
	
	/**
	 * A String[] bundle value is joined with tabs, e.g. {"a","b"} becomes "a\tb"; other values are
	 * converted with + "". Placeholders are then filled by format. A missing value, or any
	 * exception during lookup, returns the key itself, so callers always get a non-null string
	 * when the key is non-null.
	 */
	public static String localize(String key, String... params) {
		EstdLog.methodStart(RosettaNetModule.MODULE_NAME, 8);
		try {
			//get localized string from the bundle
			Object obj = rosettaNetResourceBundle.getObject(key);
			String value = key;
			if (obj != null) {
				String msg = null;
				if (obj instanceof String[]) {
					String[] messages = (String[]) obj;
					StringBuffer stringBuffer = new StringBuffer();
					for (int i = 0; i < messages.length; i++) {
						String message = messages[i];
						stringBuffer.append(message);
						if (i != messages.length - 1) {
							stringBuffer.append("\t");
						}
					}
					msg = stringBuffer.toString();
				} else {
					msg = obj + "";
				}
				//call utility function to replace values
				value = format(msg, params);

			} else {
				EstdLog.log("Could not find localisationString for the key:"
						+ key);
			}
			EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
			return value;
		} catch (Exception e) {
			EstdLog.log("Error while Finding key :" + key);
			EstdLog.log(e.getMessage(), 1,
					RosettaNetModule.MODULE_NAME, e);
			EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
			return key;
		}
	}
	//This function is used to replace any values in localized string
		public static String format(String message, String... params) {
			EstdLog.methodStart(RosettaNetModule.MODULE_NAME, 8);
			String result = message;
			// Replaces every literal "{i}" with the i-th parameter, e.g. "Sender={0}" with
			// "123456789" becomes "Sender=123456789". A null parameter becomes "null", and a
			// placeholder with no matching parameter is left as is.
			if (params != null && params.length > 0) {
				for (int i = 0; i < params.length; i++) {
					String value = params[i] + "";
					result = result.replace("{" + i + "}", value);
				}
			}
			EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
			return result;
		}
		
		/**
		 * Stand-alone check of format that prints the filled sample message to standard output.
		 */
		public static void main(String args[]) {
			String message = "Failed to load TPA. Sender={0}, Receiver={1}, TPA ID = {2}";
			String result = format(message, "123456789", "987654321", "POA");
			System.out.println(result);
		}
	
	/**
	 * Registers the RosettaNet journal component only when the handler exists and its product-id
	 * map holds no facility array under the module name. Calling it again after a successful
	 * registration therefore changes nothing.
	 */
	public static void registerRosettaNetLogger(){
		
		EstdLog.methodStart(RosettaNetModule.MODULE_NAME, 8);
		
		JournalLogHandler handler = JournalLog.getHandler();
		
		if( handler == null ){
			
			EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
			
		    return;
		    
		}
		
		// get the list of product ids
		Map prods = handler.getFilterProductIds();
		
		// determine if RosettaNet logger is already registered
		int[] facilities = null;
		
		if(prods != null){
			
			facilities = (int[]) prods.get(RosettaNetModule.MODULE_NAME);
		
		}
		
		if( facilities == null ) {
			
			String moduleName = localize(RosettaNetModule.MODULE_NAME);
			
			String componentName = localize(RosettaNetModule.ROSETTANET_CORE);
			
			// journal logger not registered yet, so register it
			JournalLogger.registerComponent(RosettaNetModule.MODULE_NAME, moduleName);
		
			// register the logger as a facility (subcomponent) just for core
			// RosettaNet component.
			DecimalFormat fixedFormatter = 
			new DecimalFormat("0000");
		
			// The facility code is zero padded by the "0000" pattern to "0000" and is labeled with
			// the localized core component name.
			JournalLogger.registerFacility(RosettaNetModule.MODULE_NAME, 
		   						fixedFormatter.format(0L), 
		   						componentName);
		
		}
		
		EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
		
	}
	
	/**
	 * Removes the menu by its localized name, which must match the name addToUIMenu used. A
	 * failure is only logged.
	 */
	public static final void removeTabs(){
	
		EstdLog.methodStart(MODULE_NAME, 8);
	
		try{
		
			Utils.executeService("wm.server.ui:removeMenu", "name", localize(MODULE_NAME), "subMenu", "");
		
		}catch (RosettaNetException e){
		
			EstdLog.log(e.getMessage(), 1, MODULE_NAME, e);
			
		}
		
		EstdLog.methodEnd(MODULE_NAME, 8);
	
	}
	
	public static void setConfig(EstdConfig config) {
		
		RosettaNetModule.config = config;
		
	}
	
	public static final void shutDown(){

		removeTabs();
	
	}
	
	/**
	 * Builds an XML document type and returns it wrapped in an IData
	 * under the key "type".
	 */
	private static final IData constructXMLDocType(String typeId,
			String typeName, String typeDesc, String docType, String varValue) {

		EstdLog.methodStart(MODULE_NAME, 8);

		// A null or empty typeId is replaced by an ID from UniqueIDGenerator. The pipeline-match
		// IData carries processVersion set to varValue.
		XMLDocType xmlDocType = new XMLDocType(); // construct basic document type
		
		if (typeId == null || typeId.length() == 0) {
			typeId = UniqueIDGenerator.get();
		}
		xmlDocType.setId(typeId);
		xmlDocType.setName(typeName);
		xmlDocType.setDescription(typeDesc);
		xmlDocType.setDocType(docType);

		// set pipeline match id
		IData temp = IDataFactory.create(1);
		IDataCursor idc = temp.getCursor();
		IDataUtil.put(idc, "processVersion", varValue); //$NON-NLS-1$
		idc.destroy();
		xmlDocType.setPipelineMatchIData(temp);

		temp = IDataFactory.create(1);
		idc = temp.getCursor();
		IDataUtil.put(idc, "type", xmlDocType); //$NON-NLS-1$
		idc.destroy();

		EstdLog.methodEnd(MODULE_NAME, 8);

		return temp;
	}

	/**
	 * With forceUpdate the type is sent to wm.tn.doctype:update whether or not it already exists.
	 * Without it, the type is added only when the lookup found nothing, and an existing type is
	 * left untouched. The cursor is opened on the wrapper returned by constructXMLDocType, so the
	 * OEM "$ip" flag lands next to "type" in the same IData sent to the add service.
	 */
	public static final void insertRNSignalDocType(String typeId,
			String typeName, String typeDesc, String docType, String varValue,
			boolean forceUpdate) throws RosettaNetException {

		EstdLog.methodStart(MODULE_NAME, 8);

		boolean found = false;

		// first check if we already have the document type defined
		Object obj = BizDocTypeStore.get(typeId, true, true); // includeExpanding
																// & useCache
		found = (obj != null);

		IDataCursor idc = null;

		try {

			IData doc = constructXMLDocType(typeId, typeName, typeDesc,
					docType, varValue);

			idc = doc.getCursor();

			// insert or update document type accordingly
			if (forceUpdate) {

				Utils.executeService("wm.tn.doctype:update", doc); //$NON-NLS-1$ // direct call to service

			} else if (!found) {
				// we don't have the document type, let's insert it; on OEM
				// installs it is marked as internal
				if (TNSecurity.isOEM()) {
					IDataUtil.put(idc, "$ip", "true"); //$NON-NLS-1$
				}

				Utils.executeService("wm.tn.doctype:add", doc); //$NON-NLS-1$ // direct call to service
			}

		} finally {

			if (idc != null) {
				idc.destroy();
			}
		}

		EstdLog.methodEnd(MODULE_NAME, 8);

	}

	/**
	 * The dummy TPA uses DOC_ROOT_NAME as its agreement ID with "Unknown" sender and receiver. The
	 * first exception from any of the three calls skips the remaining ones and propagates to
	 * startUp.
	 */
	private static void createTpaAndDocTypeForTestService()
			throws RosettaNetException {

		EstdLog.methodStart(MODULE_NAME, 8);

		// create dummy test tpa and doctype used for test service execution
		Utils.executeService("wm.estd.rosettaNet.testServices:createDummyTPA",
				"agreementID", RosettaNetModule.DOC_ROOT_NAME, // agreementID
				"senderId", "Unknown", // senderID
				"receiverId", "Unknown", // recevierID
				"dataStatus", "Agreed", // data status
				"dataSchema",	"wm.ip.rn.rec:UserParameters",
				"description", "Dummy TPA for RosettaNet ping test service");

		// forceUpdate is false for both types, so a restart keeps any edits made to these existing
		// document types. The second type uses DUMMY_DOC_TYPE_NAME as both its ID and its name.
		insertRNSignalDocType("WmRNTSTSRV--------------",
				"WmRNTestServiceDocument Test Service",
				"Dummy document used by RosettaNet ping test service", RosettaNetModule.DOC_ROOT_NAME,
				"1.1", false);

		//create dummy rosettanet document type for all template process modules
		insertRNSignalDocType(RosettaNetModule.DUMMY_DOC_TYPE_NAME,
				RosettaNetModule.DUMMY_DOC_TYPE_NAME,
				"Dummy DocType to be used in RosettaNet template process models", RosettaNetModule.DUMMY_DOC_ROOT_NAME,
				"1.1", false);
		
		EstdLog.methodEnd(MODULE_NAME, 8);

	}

}
