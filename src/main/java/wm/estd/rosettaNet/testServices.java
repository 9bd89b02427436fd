/*
 * Test services that drive an outbound RosettaNet exchange and seed agreements. ping reads sender
 * and receiver ids from the pipeline and loads their agreement for the WmRNTestServiceDocument
 * type through loadTPA. It wraps the contents of a config-folder XML file from loadPayload as the
 * payload, records the agreement in the model session cache under a conversation id, and hands the
 * request to a RequestHandler. Any failure in ping surfaces as a ServiceException. createDummyTPA
 * stores an agreement between two ids if none exists yet.
 */
package wm.estd.rosettaNet;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.InstanceIdentifier;
import com.wm.estd.rosettaNet.Payload;
import com.wm.estd.rosettaNet.RequestHandler;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetRequest;
import com.wm.estd.rosettaNet.RosettaNetResponse;
import com.wm.estd.rosettaNet.Utils;
import com.wm.estd.rosettaNet.cache.MSCElements;
import com.wm.estd.rosettaNet.cache.ModelSessionCache;
import com.wm.estd.rosettaNet.networkTransport.NetworkTransport;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;
import com.wm.estd.rosettaNet.tpa.TradingPartnerInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class testServices
{

  public static final void ping(IData pipeline) throws ServiceException {

    EstdLog.methodStart ("RosettaNet", 8);

    String senderId = ValuesEmulator.getString(pipeline,"senderId");
    String senderIdType = ValuesEmulator.getString(pipeline,"senderIdType");
    // Id types default to DUNS when absent; the ids themselves have no default and are checked
    // below.
    if(senderIdType == null)
      senderIdType = "DUNS";
    String receiverId = ValuesEmulator.getString(pipeline,"receiverId");
    String receiverIdType = ValuesEmulator.getString(pipeline,"receiverIdType");
    if(receiverIdType == null)
      receiverIdType = "DUNS";
    if (senderId == null || receiverId == null) {
      String exceptionMsg = "Couldn't read sender or receiver id from the pipeline";
      EstdLog.log(exceptionMsg , 1, "RosettaNet");
      throw new ServiceException(exceptionMsg);
    }
    // populate request hander
    RequestHandler  requestHandler = new RequestHandler();
    requestHandler.setPipeLine(pipeline);
    // create Request
      try {
        TradingPartnerInfo receiver = new TradingPartnerInfo(receiverIdType , receiverId );
        TradingPartnerInfo sender = new TradingPartnerInfo(senderIdType,senderId);
        TradingPartnerAgreement tradingPartnerAggrement = loadTPA(sender,receiver);
        // A null agreement is requested once more with the same arguments before ping gives up
        // with the error below.
        if(tradingPartnerAggrement == null) {
          tradingPartnerAggrement = loadTPA(sender,receiver);
        }
        if(tradingPartnerAggrement != null) {
          RosettaNetRequest rosettaNetRequest = new RosettaNetRequest();
          Payload payload = new Payload();
          // loadPayload reads the whole file into memory first, so a missing file fails here
          // inside the try and is rewrapped by the catch below.
          payload.setActualPayloadStream(loadPayload());
          payload.replicateStream();
          rosettaNetRequest.setPayload(payload);
          rosettaNetRequest.setTradingPartnerAggrement(tradingPartnerAggrement);
          rosettaNetRequest.setRequestContext(pipeline);
          InstanceIdentifier myInstanceIdentifier = new InstanceIdentifier();
          // Each local role is the process's focal role, or its classification when no focal role
          // is set.
          String senderLocalRole = tradingPartnerAggrement.getProcess().getSenderFocalRole() == null?tradingPartnerAggrement.getProcess().getSenderClassification():tradingPartnerAggrement.getProcess().getSenderFocalRole();
          String receiverLocalRole = tradingPartnerAggrement.getProcess().getReceiverFocalRole() == null?tradingPartnerAggrement.getProcess().getReceiverClassification():tradingPartnerAggrement.getProcess().getReceiverFocalRole();
          // Both conversation ids come from senderId and the same generated conversation id and
          // differ only in the role. The request carries the sender one, while the cache entry is
          // keyed by the receiver one.
          String senderConversationId = Utils.createCIDFromPID(senderId, myInstanceIdentifier.getConversationId(), senderLocalRole);
          String receiverConversationId = Utils.createCIDFromPID(senderId, myInstanceIdentifier.getConversationId(), receiverLocalRole);
          myInstanceIdentifier.setConversationId(senderConversationId);
          RosettaNetResponse rosettaNetResponse = new RosettaNetResponse();
          rosettaNetRequest.setMyIdentifier(myInstanceIdentifier);
          NetworkTransport networkTransport = NetworkTransport.getNetworkTransport(tradingPartnerAggrement);
          rosettaNetResponse.setNetworkTransport(networkTransport);
          MSCElements modelSessionCache = ModelSessionCache.getModelSessionCache(receiverConversationId, true);
          modelSessionCache.setTradingPartnerAggrement(tradingPartnerAggrement);
          // The entry is stored back under its own conversation id after the agreement is
          // attached, so the cache holds the agreement before send runs.
          ModelSessionCache.updateCache(modelSessionCache.getConversationId(), modelSessionCache);
          requestHandler.send(rosettaNetRequest,rosettaNetResponse);
        } else {
          EstdLog.log("TPA not present or unable to read the TPA",1,"RosettaNet");
          throw new ServiceException("TPA not present or unable to read the TPA");
        }
      } catch (Exception e) {
         String exceptionMsg = "EXCEPTION: caught while executing the service"+e.getMessage();
         ServiceException ex = new ServiceException(exceptionMsg);
         EstdLog.log(exceptionMsg,1,"RosettaNet");
         throw ex;
      }
      // Reached only when the send completes; failures leave without a methodEnd log entry.
      EstdLog.methodEnd ("RosettaNet", 8);
  }

  /**
   * Creates the agreement agreementID between senderId and receiverId, with dataStatus,
   * dataSchema and description, unless the agreement store holds it already.
   */
  public static final void createDummyTPA(IData pipeline) throws ServiceException {

    EstdLog.methodStart ("RosettaNet", 8);
    String agreementID = ValuesEmulator.getString(pipeline,"agreementID");
    String senderId = ValuesEmulator.getString(pipeline,"senderId");
    String receiverId = ValuesEmulator.getString(pipeline,"receiverId");
    // An existing agreement for the same sender, receiver and id is left as it is and nothing is
    // logged; description is used only in the log line.
    if (TPAStore.get(senderId, receiverId, agreementID) == null) {
      TPAStore.add(new TPA(agreementID, senderId, receiverId, ValuesEmulator.getString(pipeline,"dataStatus"),
          ValuesEmulator.getString(pipeline,"dataSchema"), null));
      EstdLog.log("Created the agreement " + agreementID + ": " + ValuesEmulator.getString(pipeline,"description"), 5, "RosettaNet");
    }
    EstdLog.methodEnd ("RosettaNet", 8);
  }

  /**
   * The path is relative to the process working directory. Lines are rejoined with a newline after
   * each, so the last line also ends in one and carriage returns are dropped; the reader and
   * getBytes both use the platform default charset.
   */
  private static InputStream loadPayload () throws ServiceException{
    EstdLog.methodStart ("RosettaNet", 8);
    String filePath = "packages/WmRosettaNet/config/TestServicesPayload.xml";
    StringBuffer fileData = new StringBuffer();
    try {
      FileInputStream fin = new FileInputStream(filePath);
      BufferedReader reader = new BufferedReader
                    (new InputStreamReader(fin));
      String line;
        while((line = reader.readLine()) != null) {
        fileData.append(line);
        fileData.append("\n");
      }
      fin.close();
    } catch(Exception e){
        // Any failure, not only an IOException, yields this same message naming the path.
        String exceptionMsg = "EXCEPTION: IOException happened while reading Configuration file location:"+ filePath;
          EstdLog.log(exceptionMsg,1,"RosettaNet");
        throw new ServiceException(exceptionMsg);
    }
    EstdLog.methodEnd ("RosettaNet", 8);
    return new ByteArrayInputStream(fileData.toString().getBytes());
  }

  /**
   * Loads the agreement for the fixed document type WmRNTestServiceDocument. A RosettaNetException
   * is logged at level 3 and turned into a null return, which ping treats as a missing agreement.
   */
  private static TradingPartnerAgreement loadTPA (TradingPartnerInfo sender, TradingPartnerInfo receiver) {
    EstdLog.methodStart ("RosettaNet", 8);
    TradingPartnerAgreement aggrement = null;
    try {
      aggrement = TradingPartnerAgreement.loadTPA(sender,receiver,"WmRNTestServiceDocument");
    } catch (RosettaNetException e) {
      EstdLog.log("Unable to load TPA",3,"RosettaNet");
    }
    EstdLog.methodEnd ("RosettaNet", 8);
    return aggrement;
  }

}
