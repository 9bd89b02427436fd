package com.wm.estd.rosettaNet.transport;

import com.wm.estd.rosettaNet.RosettaNetRequest;
import com.wm.estd.rosettaNet.RosettaNetResponse;

/**
 * This interface provides the means to send and receive messages using a transport.
 * <p/>
 * An implementation of this interface must be thread-safe. Any particular transport properties 
 * must be stored in the request or the response object.
 * <p/>
 * The implementation must get the NetworkTransport object by calling: <br>
 * <code>
 * 	NetworkTransport transport = NetworkTransport.getNetworkTransport(rosettaNetRequest.getRequestContext());
 * </code><br>
 * and then calling the required method of the <this>NetworkTransport</this> object. <br>
 * <p/>
 * For example, 
 * <code>
 * 	transport.getLinkState();
 * 	transport.send(rosettaNetRequest.getOutputStream());
 * </code>
 * <br>
 * A Transport implementation must have a public default constructor that does not throw any exception.
 * 
 */

public interface Transport {

   /**
    * Determines whether the transport of the message matches with the transport associated with the 
    * message's process.
    * <p/>
    * If the result is <code>true</code>, then this method also sets the processName of the request
    * into the Link State of the associated <this>NetworkTransport</this> object.
    * 
    * @param rnRequest  The request object for the message.
    * @return           <code>true</code> if the protocol of the message objects matches.
    * @throws TransportException      Exception raised by the transport to indicate transport specific errors.
    */
   public boolean isType(RosettaNetRequest rnRequest) throws TransportException;


   /**
    * Receives a message (request or response) off the transport. Place the transport message in <code>rnRequest</code> and
    * the external party's message in <code>rnResponse</code>.
    * 
    * @param rnRequest     Representation of RosettaNet request.
    * @param rnResponse    Representation of RosettaNet response.
    * @return              <code>true</code> if the message was received successfully.
    * @throws TransportException      Exception raised by the transport to indicate transport specific errors.
    */
   public boolean receive(RosettaNetRequest rnRequest, RosettaNetResponse rnResponse) throws TransportException;


   /**
    * Sends a message over the transport.
    * 
    * @param rnRequest     Representation of RosettaNet request.
    * @param rnResponse    Representation of RosettaNet response.
    * @throws TransportException      Exception raised by the transport to indicate transport specific errors.
    */
   public void send(RosettaNetRequest rnRequest, RosettaNetResponse rnResponse) throws TransportException;


   /**
    * Validates the state of the client so that it can send a message.
    * 
    * @param request     Representation of RosettaNet request.
    * @param response    Representation of RosettaNet response.
    * @return              True if the client can be used for this conversation and the values passed in are correct.
    * @throws TransportException      Exception raised by the transport to indicate transport specific errors.
    */
   public boolean validateReceive(RosettaNetRequest request, RosettaNetResponse response) throws TransportException;

   /**
    * Returns <code>true</code> if the given combination requires synchronous response.
    * When this method returns true, the method <code>sendTransportResponse</code> can be 
    * used to send the response. If this method returns false, then the <code>send</code> 
    * method must be used to send the message.
    * 
    * @param rnRequest     Representation of RosettaNet request.
    * @param rnResponse    Representation of RosettaNet response.
    * @return              True if it allows synchronous response and the values passed in are correct.
    * @throws TransportException      Exception raised by the transport to indicate transport specific errors.
    */
   public boolean isSynchronous(RosettaNetRequest rnRequest, RosettaNetResponse rnResponse) throws TransportException;


   /**
    * Sends a transport response. Message content will be transferred from <code>rnRequest</code> to the external agent's 
    * message <code>rnResponse</code> .
    * 
	* @param rnRequest     Representation of RosettaNet request.
	* @param rnResponse    Representation of RosettaNet response.
	* @throws TransportException      Exception raised by the transport to indicate transport specific errors.
	*/
   public void sendTransportResponse(RosettaNetRequest rnRequest, RosettaNetResponse rnResponse) throws TransportException;

   /**
    * Sends any informational response (e.g. receipt acknowledgment, RNIF exception), if required by 
    * the transport. Message content will be transferred from <code>rnRequest</code> to the external 
    * agent's message <code>rnResponse</code>.
    * <p/>
    * If response can be sent using <tt>Transport.send</tt> or the protocol does not allow sending 
    * a informational response, then don't implement this method.
    * 
    * @param rnRequest     Representation of RosettaNet request.
    * @param rnResponse    Representation of RosettaNet response.
    * @throws TransportException      Exception raised by the transport to indicate transport specific errors.
    */
   public void sendReceiptAcknowledgment(RosettaNetRequest rnRequest, RosettaNetResponse rnResponse) throws TransportException;

   /**
    * Verifies the receipt acknowledgment received from the external agent.
    * This method is called only when looping back acception acknowledgment.
    * <p/>
    * This method represents an unsigned ack as a <code>java.lang.String</code>. When ack is signed, 
    * this method represents a "signed" ack as a <code>com.wm.estd.rosettaNet.general.ReceiptAcknowledgmentSignal</code>.
    * When looping back the acknowledgment that are reconstructed locally, the same need to be used.
    * <p/>
    * If the protocol does not allow sending a response, then don't implement this method.
    * 
    * @param rnRequest     Representation of RosettaNet request.
    * @param rnResponse    Representation of RosettaNet response.
    * @throws TransportException  Exception raised by the transport to indicate transport specific errors.
    */
   public void verifyReceiptAcknowledgment(RosettaNetRequest rnRequest, RosettaNetResponse rnResponse) throws TransportException;


   /**
    * Sends an exception.
    * This method is called either for PIP or a transport exception based on a received error. 
    * When request has no RN content, then it means a transport exception is required to be sent. 
    * Otherwise, a PIP exception is required to be sent.
    * <p/>
    * If the protocol does not allow sending an exception, then don't implement this method.
    * 
    * @param rnRequest     Representation of RosettaNet request.
    * @param rnResponse    Representation of RosettaNet response.
    * @param targetProcess The target process affected by this exception.
    * @throws TransportException  Exception raised by the transport to indicate transport specific errors.
    */
   public void sendException(RosettaNetRequest rnRequest, RosettaNetResponse rnResponse, String targetProcess) throws TransportException;

   /**
    * Sends a notification of failure.
    * 
    * @param rnRequest     Representation of RosettaNet request.
    * @param rnResponse    Representation of RosettaNet response.
    * @throws TransportException  Exception raised by the transport to indicate transport specific errors.
    */
   public void sendNof(RosettaNetRequest rnRequest, RosettaNetResponse rnResponse) throws TransportException;


   /**
    * Extracts the target process and transaction identifiers from a NOF message 
    * and puts them in a string array. When such information can not be extracted, 
    * this method must set the array slot values to null.
    * The 1st element of the array must be the target process.
    * The 2nd element of the array must be the transaction identifier.
    * 
    * @param processIdentity    String array to place the extracted values. 
    * Array size is fixed to 2 and is intialized with <code>null</code>.
    * @throws TransportException  Exception raised by the transport to indicate transport specific errors.
    */
   public void setNofProcessIdentity(String[] processIdentity) throws TransportException;


   /**
    * Extracts the targeted action out of a receive exception. This information 
    * is recorded in the MessageContext, so it can be retrieved through the
    * <code>RosettaNetRequest.getMessageContext</code> method. The action is
    * expected to be a value of SendMsgAction.
    * If protocol does not allow sending specific exception based on receive exception,
    * then a generic exception must be sent.
    * 
    * @param request    Request object.
    * @throws TransportException  Exception raised by the transport to indicate transport specific errors.
    */
   public void setReceiveExceptionContent(RosettaNetRequest request) throws TransportException;

}
