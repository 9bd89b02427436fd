/*
 * Utility services for a RosettaNet package on Integration Server, each reading and writing named
 * keys of a pipeline IData. getLastDocuments maps event names to document ids, fetches each bizdoc
 * through wm.tn.doc:viewAs and returns them as events with a recordCount. formatErrorMessage
 * builds or extends an ipStack and turns it into a localized error text. writeI18NLog and
 * writeI18Logs localize a message, log it and pass it to pub.prt.log:logActivityMessages. Several
 * methods reload the shared static bundle res from pkgName. getCallingService and getPackageName
 * both read the second-to-last entry of the current invoke call stack.
 */
package wm.estd.rosettaNet;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.resources.Resources;
import com.wm.estd.common.util.BundleUtil;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSService;
import com.wm.util.Values;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public final class utils
{
  /**
   * A single shared instance plus factory and cast helpers; the methods shown here are all static
   * and need no instance.
   */
  static final utils _instance = new utils();

  static utils _newInstance() { return new utils(); }

  static utils _cast(Object o)
  {
    return (utils)o;
  }

    /**
     * Name of the resource bundle loaded into res; inside writeI18Logs the catch block sees this
     * field, because the local of the same name is declared inside the try.
     */
    static String pkgName = "WmEstdCommonLib";
    /**
     * Shared by all callers and reassigned on each load; a null value means the bundle could not
     * be loaded, and the methods then write a fixed localizedMessage and return instead of
     * throwing.
     */
    public static ResourceBundle res = null;


    /**
     * Expects parameters.lastEvents (String[]) and documents (event name to internal id); outputs
     * events, aligned by index with lastEvents, and recordCount. For lastEvents {"A","B"},
     * events[0] holds A's bizdoc with eventName "A", and recordCount is "2". Every
     * RosettaNetException thrown inside the try is caught below and rethrown as a ServiceException
     * carrying message 000001.
     */
    public static void getLastDocuments (IData pipeline) throws ServiceException {

    EstdLog.methodStart("RosettaNet", 8);
    IDataCursor cur = pipeline.getCursor();
    IDataCursor pCur = null;
    IDataCursor dCur = null;
    IDataCursor tempCur = null; 
    IDataCursor paramCur = null;
    IData parameters = null;
    IData documents = null;
    String getContent = "false";
    res = Resources.getResourceBundle(pkgName);
    String docNames[] = null;
    try

    {
      if (cur.first ("parameters")) {
        parameters = (IData) cur.getValue();
      }

      if (cur.first ("documents")) {
        documents = (IData) cur.getValue();
      }

      if (cur.first ("getContent")) {
        getContent = (String) cur.getValue();
      }

      if ((parameters != null) && (documents != null)) {
        pCur = parameters.getCursor();

        if (pCur.first ("lastEvents")) {
          docNames = (String[]) pCur.getValue();
        }

        if (docNames != null) {
          // One request document is reused for every viewAs call, so its input and output keys are
          // removed after each call to leave it empty for the next name.
          IData param = IDataFactory.create();
          paramCur = param.getCursor();
          dCur = documents.getCursor();

          if (docNames.length > 0) {
            IData docs[] = new IData[docNames.length];
            
            for (int i = 0; i < docs.length; i++) {
              IData data = IDataFactory.create();
              tempCur = data.getCursor();

              if (dCur.first (docNames[i])) {
                String docID = (String) dCur.getValue();

                // Moving to the end first makes insertAfter append internalId and getContent as
                // the last keys of the request.
                paramCur.last();
                paramCur.insertAfter ("internalId", docID);
                paramCur.insertAfter ("getContent", "true");
                // viewAs reads the request and writes its result, the bizdoc, back into the same
                // param document.
                Service.doInvoke ("wm.tn.doc", "viewAs", param);
                
                // insertAfter adds a key even when it already exists, so without these deletes the
                // next iteration would send duplicate internalId and getContent entries.
                if (paramCur.first ("internalId")) {
                  paramCur.delete();
                }

                if (paramCur.first ("getContent")) {
                  paramCur.delete();
                }

                // docs[i] is filled only when viewAs returned a bizdoc; otherwise that slot of
                // events stays null.
                if (paramCur.first ("bizdoc")) {
                  tempCur.last();
                  tempCur.insertAfter ("bizdoc", paramCur.getValue());
                  tempCur.insertAfter ("eventName", docNames[i]);
                  docs[i] = data;
                  // Removing bizdoc keeps a later event whose call returns no bizdoc from picking
                  // up this one.
                  paramCur.delete();
                }

                tempCur.destroy();
              }
              else {
            // An event name with no matching entry in documents stops the whole run; nothing is
            // written to events or recordCount.
            if (res == null) {
              ValuesEmulator.put(pipeline, "localizedMessage", "[ESIPRT.000000.000013], Could not load the EstdCommonLib resource bundle");
              return;
              }
              String msg = BundleUtil.format(res, "ESIPRT.000000.000013", new String[] {docNames[i]});
              throw new RosettaNetException(msg);

              }
            }

            // events is replaced or added only when lastEvents is non-empty; for an empty array
            // only recordCount "0" is written.
            if (cur.first ("events")) {
              cur.setValue (docs);
            }
            else {
              cur.insertAfter ("events", docs);
            }
          }

          if (cur.first ("recordCount")) {
            cur.setValue (String.valueOf (docNames.length));
          }
          else {
            cur.insertAfter ("recordCount",
            String.valueOf (docNames.length));
          }
        }
        else {
      if (res == null) {
        ValuesEmulator.put(pipeline, "localizedMessage", "[ESIPRT.000000.000003], Could not load the EstdCommonLib resource bundle");
        return;
      }
      String msg = BundleUtil.format(res, "ESIPRT.000000.000003", new String[] {"parameters", "lastEvents", null});
      throw new RosettaNetException(msg);

        }
      }
      else {
        if (res == null) {
             ValuesEmulator.put(pipeline, "localizedMessage", "[ESIPRT.000000.000002], Could not load the EstdCommonLib resource bundle");
            return;
            }
            String msg = BundleUtil.format(res, "ESIPRT.000000.000002", new String[] { "parameters", "documents", null });
                    throw new RosettaNetException(msg);
      }
    }
    catch (Throwable t) {
    // This branch also catches the errors thrown above, so callers only see a ServiceException
    // whose text starts with the original exception.
    if (res == null) {
    ValuesEmulator.put(pipeline, "localizedMessage", "[ESIPRT.000000.000001], Could not load the EstdCommonLib resource bundle");
    return;
    }
    String msg = BundleUtil.format(res, "ESIPRT.000000.000001", new String[] { "wm.estd.rosettaNet.utils:getLastDocuments" });
    throw new ServiceException(t + ". " + msg );
    }
    finally {
      // Cursors are destroyed here on success, failure or an early return.
      if (cur != null) {
        cur.destroy();
      }

      if (pCur != null) {
        pCur.destroy();
      }

      if (dCur != null) {
        dCur.destroy();
      }

      if (tempCur != null) {
        tempCur.destroy();
      }

      if (paramCur != null) {
        paramCur.destroy();
      }
    }

    EstdLog.methodEnd("RosettaNet", 8);
  }

  /**
   * Converts an exception stack trace into a string
   * @param pipeline
   */
  public static void exceptionToString(IData pipeline) throws ServiceException {
    EstdLog.methodStart("RosettaNet", 8);

    Exception e = null;
    IDataCursor cur = pipeline.getCursor();

    try {
      // With no Exception key, or a null value, the pipeline is left unchanged; otherwise
      // ExceptionMessage is overwritten or added with the full trace from convertException.
      if (cur.first("Exception")) {
        e = (Exception)cur.getValue();
      }

      if(e != null) {
        String msg = convertException(e);

        if (cur.first("ExceptionMessage")) {
          cur.setValue(msg);
        }
        else {
          cur.insertAfter("ExceptionMessage", msg);
        }
      }
    }
    finally {
      cur.destroy();
    }
    EstdLog.methodEnd("RosettaNet", 8);
  }

/**
 * Pull out the transport params from ContentParts
 * @param in
 */
  public static void getTransportParams(IData in)
  {
      EstdLog.methodStart("RosettaNet", 8);

      IDataCursor idh = in.getCursor();
      try {
        // Without ContentParts nothing is written.
        if (! idh.first("ContentParts")) return;
        IData cps[] = (IData[])idh.getValue();
        for (int i = 0; i < cps.length; i++) {
          // Each PartName of the form key:value becomes a top-level pipeline entry, overwriting an
          // existing key; for example "ack:true" sets ack to "true". Names with one token or three
          // or more, such as "a:b:c", are skipped. StringTokenizer drops empty tokens, so "a::b"
          // still counts as two.
          String partName = ValuesEmulator.getString( cps[i], "PartName" );
          StringTokenizer st = new StringTokenizer(partName, ":");
          if (st.countTokens() == 2) {
            String key = st.nextToken();
            String value = st.nextToken();
            if (idh.first(key)) {
              idh.setValue(value);
            }
            else {
              idh.insertAfter(key, value);
            }
          }
        }
      }
      finally {
        idh.destroy();
      }
      EstdLog.methodEnd("RosettaNet", 8);
   }

  /**
   * Reads errorMessage and writes formattedError, plus ipStack whenever errorMessage is present.
   * Without errorMessage the text is only message 000023.
   */
  public static void formatErrorMessage(IData pipeline) throws ServiceException {
    EstdLog.methodStart("RosettaNet", 8);

    // DECLARATIONS
      IDataCursor cur = pipeline.getCursor();
      IData theError = null;
      IData pipe = null;
      IData ipStack = null;
    if (cur.first("errorMessage")) {
        theError = (IData) cur.getValue();
      }
      StringBuffer msgBuffer = new StringBuffer();

      if(theError != null) {
          pipe = (IData) ValuesEmulator.get(theError, "pipeline");
          if(pipe != null)
          ipStack = (IData) ValuesEmulator.get(pipe, "ipStack");
          IDataCursor  eCur = theError.getCursor();
          String error = null;
          String time = null;
          String callingService = null;
          IData callStack[] = null;
          // Null when the call stack holds fewer than two entries; in that case an existing
          // ipStack stack is not extended.
          callingService = getCallingService();
          // A fresh ipStack copies error and time from the error document and records the caller
          // as both trapped and the only stack entry.
          if(ipStack == null) {
          ipStack = IDataFactory.create();
          ValuesEmulator.put(ipStack, "error", ValuesEmulator.getString(theError, "error"));
          ValuesEmulator.put(ipStack, "trapped", callingService);
          ValuesEmulator.put(ipStack, "time", ValuesEmulator.getString(theError, "time"));
          Vector stack = new Vector();
          stack.addElement(callingService);
          ValuesEmulator.put(ipStack, "stack",  stack);
          }
          else if(callingService != null && callingService.length() > 0) {
                  // The stack Vector is changed in place, so the ipStack held inside
                  // errorMessage's pipeline grows as well. Stack ["x:y"] called from "a.b:svc"
                  // becomes ["x:y","a.b:svc"].
                  Vector stack = (Vector)ValuesEmulator.get(ipStack, "stack"); 
                  stack.addElement(callingService);
                  ValuesEmulator.put(ipStack, "stack",  stack);
          }
         ValuesEmulator.put(pipeline, "ipStack", ipStack);
         error = ValuesEmulator.getString(ipStack, "error");
         time = ValuesEmulator.getString(ipStack, "time");
         Vector stack = (Vector)ValuesEmulator.get(ipStack, "stack");
          eCur.destroy();
          res = Resources.getResourceBundle(pkgName);
          if (res == null) {
                ValuesEmulator.put(pipeline, "localizedMessage", "Could not load the EstdCommonLib resource bundle");
                return;
          }
          // The text is built as trapped line, then error and time when present, then a stack
          // header and one tab-indented line per entry. The example stack above yields
          // "\tx:y\n\ta.b:svc\n".
          msgBuffer.append (BundleUtil.format(res, "ESIPRT.000000.000020", new String[] { ValuesEmulator.getString(ipStack, "trapped") }));
          if(error != null ) msgBuffer.append (BundleUtil.format(res, "ESIPRT.000000.000027", new String[] { error }));
          if(time != null ) msgBuffer.append(BundleUtil.format(res, "ESIPRT.000000.000021", new String[] { time }));

          if (stack != null) {
                msgBuffer.append (BundleUtil.format(res, "ESIPRT.000000.000019", null) );
           for (int i = 0; i < stack.size(); i++) {
            msgBuffer.append ("\t" + (String) stack.elementAt(i) + "\n");
            }
            }
      }

      else {
               res = Resources.getResourceBundle(pkgName);
               msgBuffer.append (BundleUtil.format(res,"ESIPRT.000000.000023", null));
    }
    if (cur.first ("formattedError"))  {
     cur.setValue (msgBuffer.toString() );
    }
      else {
        cur.insertAfter ("formattedError",msgBuffer.toString ()   );
     }
     cur.destroy();
     EstdLog.methodEnd("RosettaNet", 8);
   }
   

/**
*
* write i18n log messages.
* input: String key
* String parms[]
* String TNLevel, must have one of the specified EntryType values for pub.prt.log:logActivityMessages service.
* String relatedConversationId, optional field, if left null, will use the id in the parameters document in the pipeline 
*/
public static void writeI18NLog(IData in) throws Exception {
    
    EstdLog.methodStart("RosettaNet", 8);
	try {
		// The key is read before the bundle is loaded so that the fallback message can include it.
		String key = ValuesEmulator.getString(in, "key");
		res = Resources.getResourceBundle(pkgName);
		if (res == null) {
			ValuesEmulator.put(in, "localizedMessage", key + "Could not load EstdCommonLib resource bundle");
			return;
		}
		String parms[] = ValuesEmulator.getStringArray(in, "parms");
		
		
		String message = null;
		// A missing key becomes a RosettaNetException, which the outer catch rethrows as a
		// ServiceException.
		if (key == null) {
			throw new RosettaNetException("Key is required");
		}
		message = BundleUtil.format(res, key, parms);

		ValuesEmulator.put(in, "localizedMessage", message);
		String relatedConversationId = null;
		
		int debugLevel = 5;
		// The conversation id falls back to parameters.id when relatedConversationId is not given;
		// it may stay null.
		relatedConversationId = ValuesEmulator.getString(in, "relatedConversationId");//get id from relatedConversationId 
		
		if (relatedConversationId == null) {
			IData t = (IData) ValuesEmulator.get(in, "parameters");
			if (t != null) {
				relatedConversationId = ValuesEmulator.getString(t, "id");
			}
		}
		
		if (relatedConversationId ==null || relatedConversationId.length() == 0) {
			EstdLog.log(message, debugLevel, "RosettaNet");
		}
		else {
			EstdLog.log(message, debugLevel, "RosettaNet");
		}
		String TNLevel = ValuesEmulator.getString(in, "TNLevel");//get TNLevel from input
		// Only null and "OFF" map to MESSAGE here; an empty string is passed through as the entry
		// type.
		if (TNLevel == null  || TNLevel.equals("OFF")) {
			TNLevel = "MESSAGE";
		}
		// relatedConversationId stays in the caller's pipeline, while FullMessage and EntryType
		// are removed again after the log call.
		ValuesEmulator.put(in, "relatedConversationId", relatedConversationId);
		ValuesEmulator.put(in, "FullMessage", message);
		ValuesEmulator.put(in, "EntryType", TNLevel);
		
		// A failure in the activity log service is only logged at level 1 and does not fail this
		// service.
		try {
			Service.doInvoke("pub.prt.log", "logActivityMessages", in); //write the log
		} catch (Throwable t) {
    		EstdLog.log(t.getMessage(), 1, "RosettaNet", t);
     	} 
	
		ValuesEmulator.remove(in, "FullMessage");
		ValuesEmulator.remove(in, "EntryType");
	} 
	catch (Throwable t) {
		// Any other failure, including the missing key, is rethrown with message 000001 naming
		// this service.
		String msg = BundleUtil.format(res, "ESIPRT.000000.000001", new String[] {"wm.estd.rosettaNet.utils:writeI18NLog"});
		throw new ServiceException(t + ". " + msg );
  	}
  	
    EstdLog.methodEnd("RosettaNet", 8);
}



/**
 * Deletes the top-level String values in boundNode that are empty after trimming; for example " "
 * is removed and "a " is kept. Nested documents and other value types are left as they are.
 */
public static void removeEmptyStrings(IData pipeline)
 throws ServiceException {
    EstdLog.methodStart("RosettaNet", 8);

    IDataCursor idh = pipeline.getCursor();
   // Without a boundNode there is nothing to clean.
   if(! idh.first ("boundNode") ) {
     idh.destroy();
     EstdLog.methodEnd("RosettaNet", 8);
     return;
   }

   IData record = (IData)idh.getValue ();
   if (record != null) {
     IDataCursor idc = record.getCursor();
     while ( idc.hasMoreData() && idc.next()) {
       Object obj = idc.getValue();
       if(obj instanceof String) {
         String value = (String)obj;
         if(value.trim().length() <1 ) {
           idc.delete();
         }
       }
     }
     idc.destroy();
   }

   // The cleaned record is written back under boundNode; a null value is stored back as null.
   idh.setValue (record);
   idh.destroy();

   EstdLog.methodEnd("RosettaNet", 8);
 }

/**
* Copies an IData to another IData (its new or existing)
* @param pipeline
*/
  public static void copyIData(IData pipeline) throws ServiceException {

    EstdLog.methodStart("RosettaNet", 8);

    IDataCursor idc = pipeline.getCursor();
    IDataCursor srcC = null;
    IDataCursor dstC = null;

    try {
      // With no src the pipeline is not changed; with no dest a new empty document is filled. For
      // example, src {a:1,b:2} and dest {x:0,y:9} give {x:0,a:1,b:2,y:9}.
      IData src = (IData) IDataUtil.get(idc, "src");
      IData dest = (IData) IDataUtil.get(idc, "dest");
      if (src == null)
        return;

      if (dest == null)
        dest = IDataFactory.create();

      srcC = src.getCursor();
      dstC = dest.getCursor();

      // Entries are inserted, in their order, right after the first entry of dest, and keys
      // already in dest are duplicated, not replaced.
      for (dstC.first(); srcC.next();)
        dstC.insertAfter(srcC.getKey(), srcC.getValue());

      // dest is written back so that a newly created document appears in the pipeline.
      IDataUtil.put(idc, "dest", dest);
    }

    finally {
      if (idc != null)
        idc.destroy();

      if (srcC != null)
        srcC.destroy();

      if (dstC != null)
        dstC.destroy();
    }
    EstdLog.methodEnd("RosettaNet", 8);
  }

 /**
  * Returns the package name of the calling service, or null if there is no caller.
  */
 private static String getPackageName() {
     EstdLog.methodStart("RosettaNet", 8);

     // This local shadows the static pkgName field.
     String pkgName = null;
    InvokeState state = InvokeState.getCurrentState();
    Stack callStack  = state.getCallStack();
    int size = callStack.size();
   // the caller is the second-to-last entry on the call stack
   if( size >= 2) {
    NSService service = (NSService)callStack.elementAt(size-2);
    String callingService = service.getNSName().getFullName();

    // The caller's full service name is looked up in the current namespace, and the package that
    // owns that node is returned.
    Namespace ns = Namespace.current();
    //   get the node from the callingService
       NSNode nd = ns.getNode(callingService);
    pkgName = nd.getPackage().getName();
    }

    EstdLog.methodEnd("RosettaNet", 8);

    return  pkgName;
  }

    // key map for I18N
    public static Values keyMap = new Values();
    private static EstdLog estdLog = null;
    static SimpleDateFormat ISO8601 = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS");
    static TimeZone GMT = TimeZone.getTimeZone("GMT");
    public static final String THIS_PKG = "WmIPRoot";
    static final String LOG_FILENAME = "IPRoot.log";

    /**
     * Returns the fully qualified name of the caller. With three entries on the stack, element 1
     * is read; with zero or one entries the result is null.
     */
    public static String getCallingService() {
   		EstdLog.methodStart("RosettaNet", 8);

   		InvokeState state = InvokeState.getCurrentState();
   		Stack callStack  = state.getCallStack();
   		int size = callStack.size();
   		// the caller is the second-to-last entry on the call stack
  		String retval = null;
   		if( size >= 2) {
   			NSService service = (NSService)callStack.elementAt(size-2);
   			retval = service.getNSName().getFullName();
   		}

      	EstdLog.methodEnd ("RosettaNet", 8);
 
   		return retval;
   	} 
    

    /**
     * Returns the exception's class, message, stack frames and any cause chain, as printStackTrace
     * writes them.
     */
    public static String convertException(Exception e) {
       EstdLog.methodStart("RosettaNet", 8);
	   StringWriter sw = new StringWriter();
	   PrintWriter pw = new PrintWriter(sw);
	   e.printStackTrace(pw);
           
       EstdLog.methodEnd ("RosettaNet", 8);
           
	   return sw.toString();
   }

    /**
     * Java-level counterpart of writeI18NLog. key and parms are stored in the pipeline and left
     * there. Localization goes through RosettaNetModule.localize rather than the bundle, and an
     * empty TNLevel also maps to MESSAGE.
     */
    public static void writeI18Logs(IData pipeline, String key,
    final String parms[], String id, String TNLevel)
    throws ServiceException {
        EstdLog.methodStart("RosettaNet", 8);

        ValuesEmulator.put(pipeline,"key", key);
        ValuesEmulator.put(pipeline,"parms", parms);
        if (TNLevel == null || TNLevel.equals("OFF") || TNLevel.equals("")) {
            TNLevel = "MESSAGE";
        }
        try {
            String pkgName = getPackageName();
            // With no caller package, meaning a call stack shorter than two, the raw key is
            // returned as localizedMessage and nothing is logged.
            if(pkgName == null) {
                ValuesEmulator.put(pipeline, "localizedMessage", key);
                EstdLog.methodEnd ("RosettaNet", 8);

                return;
            }
            String message = RosettaNetModule.localize( key, parms);
            ValuesEmulator.put(pipeline, "localizedMessage", message);
                int debugLevel = 5;
            // A null id falls back to parameters.id, and the result is published as
            // relatedConversationId for the activity log service.
            if (id == null) {
                IData t = (IData) ValuesEmulator.get(pipeline,"parameters");
                if (t != null) {
                    id = ValuesEmulator.getString(t, "id");
                }
            }
            ValuesEmulator.put(pipeline,"relatedConversationId", id);
            if (id == null || id.length() == 0) {
            EstdLog.log(message, debugLevel, "RosettaNet");
        }
            else {
                EstdLog.log(message, debugLevel, "RosettaNet");
            }
                ValuesEmulator.put(pipeline, "FullMessage", message);
                ValuesEmulator.put(pipeline,"EntryType", TNLevel);
            // A failure of the activity log service is logged at level 1 and not rethrown, so the
            // method still completes.
            try {
        Service.doInvoke("pub.prt.log", "logActivityMessages", pipeline);
            } catch (Throwable t) {
                EstdLog.log(t.getMessage(), 1, "RosettaNet", t);
            }
            ValuesEmulator.remove(pipeline, "FullMessage");
            ValuesEmulator.remove(pipeline, "EntryType");
        }
        catch(Throwable t) {
            // This reload uses the static pkgName field, because the local of the same name is out
            // of scope in this catch.
            res = Resources.getResourceBundle(pkgName);
            if(res == null) {
                ValuesEmulator.put(pipeline, "localizedMessage", "[ESIPRT.000000.000001], Could not load EstdCommonLib resource bundle");
                return;
            }
            String msg = BundleUtil.format(res, "ESIPRT.000000.000001", new String[] { "wm.estd.rosettaNet.utils:writeI18Logs" });
            throw new ServiceException(t + ". " + msg );
        }

        EstdLog.methodEnd ("RosettaNet", 8);


}

}
