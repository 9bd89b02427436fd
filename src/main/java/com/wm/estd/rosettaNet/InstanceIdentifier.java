/*
 * A HashMap that carries a conversation id under the key "conversationId" and converts to and from
 * IData through Utils. The constructors differ only in how that id is set: generated, generated
 * and then passed through Utils.createCIDFromPID with a DUNS and role, copied from IData entries,
 * or given directly.
 */
package com.wm.estd.rosettaNet;

import com.wm.data.IData;
import com.wm.estd.common.log.EstdLog;

import java.io.Serializable;
import java.util.HashMap;

public class InstanceIdentifier extends HashMap implements Serializable{

	private static final long serialVersionUID = -4501068658158706835L;
	private final static String CONVERSATION_ID ="conversationId";
	
	/**
	 * The id is the generator's value followed by the current time in milliseconds, e.g. "abc" and
	 * 123456 give "abc123456".
	 */
	public static String createConversationId(){

		EstdLog.methodStart("RosettaNet", 8);
		StringBuffer processId = new StringBuffer(UniqueIDGenerator.get());
		processId=processId.append(System.currentTimeMillis());
		
		EstdLog.methodEnd("RosettaNet", 8);
		return processId.toString();
	}

	public InstanceIdentifier() {
		super();
		String convId=createConversationId();
		setConversationId(convId);
	}
	
	public InstanceIdentifier(String duns,String role) {
		super();
		String convId=createConversationId();
		convId=Utils.createCIDFromPID(duns,convId,role);
		setConversationId(convId);
	}
	
	public InstanceIdentifier(com.wm.data.IData partnerInstanceIdentifierIdata) {
		super();
		setIData(partnerInstanceIdentifierIdata);
	}

	/**
	 * A null id leaves the key absent, so getConversationId returns null.
	 */
	public InstanceIdentifier(String conversationId) {
		super();
		EstdLog.methodStart("RosettaNet", 8);
		if (conversationId != null) {
			setConversationId(conversationId);
		}
		
		EstdLog.methodEnd("RosettaNet", 8);
	}

	public String getConversationId() {
		return (String)get(CONVERSATION_ID);
	}
	
	public IData getIdata(){
		return Utils.getIdata(this);
	}
	
	public void setConversationId(String conversationId) {
		put(CONVERSATION_ID, conversationId);
	}

	public void setIData(com.wm.data.IData idata) {
		if(idata !=null)
			Utils.convertIdataToHashMap(idata,this);
	}
}
