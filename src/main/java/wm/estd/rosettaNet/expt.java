/*
 * Three pipeline services: picking items out of an array by string indexes, listing the PIP record
 * interfaces under the wm.b2b.rn.rec.PIPs namespace folder together with the names of their
 * children, and copying all trading partner agreements from the TPA store into the pipeline. Each
 * one reads its inputs from the IData pipeline it is given and writes its outputs back to it. Each
 * is bracketed by entry and exit log calls.
 */
package wm.estd.rosettaNet;

import com.wm.app.b2b.server.ErrorManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

public final class expt

{
	// ---( internal utility methods )---

	final static expt _instance = new expt();

	static expt _newInstance() { return new expt(); }

	static expt _cast(Object o) { return (expt)o; }

	// ---( server methods )---




	public static void extractFromArray (IData pipeline)
		throws ServiceException
	{
		EstdLog.methodStart("RosettaNet", 8);
		// toExtract holds indexes, as strings, into the Items array. With toExtract {"2","0"},
		// NewList becomes {Items[2], Items[0]}, so order and repeats follow toExtract.
		String[] toExtract = (String[]) ValuesEmulator.get(pipeline, "toExtract" );
		Object[] src = (Object[]) ValuesEmulator.get(pipeline, "Items" );
		
		if( toExtract != null )
		{
			// Any of these raises an exception here: a non-numeric index, an index outside Items,
			// a missing Items, or an element that is not IData. The exception is caught, the error
			// document from ErrorManager is copied into the pipeline, and NewList is not written.
			try {			
				IData[] dest = new IData[toExtract.length];
				for( int i = 0 ; i < toExtract.length ; i++ )
				{
					int index = Integer.parseInt(toExtract[i]);
					dest[i] = (IData)src[index];
				}
				ValuesEmulator.put(pipeline, "NewList", dest);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				IDataUtil.copy(ErrorManager.handleError(e), pipeline);
			}
		} else
		{
			// Without toExtract, NewList is an empty array rather than absent.
			ValuesEmulator.put(pipeline, "NewList", new IData[0]);
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}



	public static void getPipRecords (IData pipeline)
		throws ServiceException
	{
		EstdLog.methodStart("RosettaNet", 8);
		try
		{
			NSName n = NSName.create(PIP_REC_BASE);
			NSInterface node = (NSInterface)NS.getNode(n);

			// node type 1 is an interface
			NSNode[] nodes = node.getNodesByType(1);
			IData[] pipInfo = new IData[nodes.length];
			for( int i = 0 ; i < pipInfo.length ; i++ )
			{
				pipInfo[i] = IDataFactory.create();
				IDataCursor cur = pipInfo[i].getCursor();
				// Moving to the end makes each insertAfter append, so the keys appear in the order
				// interfaceName, contents, index.
				cur.last();
				cur.insertAfter("interfaceName", nodes[i].getNSName().getFullName());
			
        		if( nodes[i].getNodeType() == 1 )
        		{
				NSInterface subInterface = (NSInterface)nodes[i];
        			NSNode[] subNodes = subInterface.getNodes();
        			// The array has one slot more than there are children. Slot 0 holds the
        			// interface's own name and slots 1 to n hold the children, so an interface
        			// with two children gives a three-element contents array.
        			String[] vals = new String[subNodes.length + 1];
				vals[0] = nodes[i].getNSName().getFullName(); //first is the interface name
        			for( int j = 1; j < vals.length ; j++ )
        			{
        				vals[j] = subNodes[j - 1].getNSName().getFullName();
        			}
        			cur.insertAfter("contents", vals);
        			// index is the position in PIPInfo written as a string, for example "0" for
        			// the first entry.
        			cur.insertAfter("index",String.valueOf(i));
        		}
        		
        		cur.destroy();
			}
			ValuesEmulator.put(pipeline, "PIPInfo", pipInfo);
			ValuesEmulator.put(pipeline, "count", pipInfo.length);
		}
		catch (Exception e)
		{
			// Any failure, including a node at PIP_REC_BASE that is not an interface, aborts the
			// whole listing as a ServiceException. Neither PIPInfo nor count is written in that
			// case.
			throw new ServiceException(e);
		}
			EstdLog.methodEnd("RosettaNet", 8);
	}



	public static void getTPAs (IData pipeline)
		throws ServiceException
	{
		EstdLog.methodStart("RosettaNet", 8);
		try
		{
			// Get all TPAs
			com.wm.app.tn.tpa.TPA[] list = com.wm.app.tn.tpa.TPAStore.getAllTPAs();
			// Put the TPAs to the pipeline
			if( list != null )
			{
				// When the store returns null, neither tpas nor tpaCount is set, so callers must
				// treat an absent tpaCount as no agreements.
				ValuesEmulator.put(pipeline, "tpas", list);
				ValuesEmulator.put(pipeline, "tpaCount", list.length);
			}
		}
		catch (Exception e)
		{
			// Error message for exception
			EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
			throw new ServiceException(e);
		}
	EstdLog.methodEnd("RosettaNet", 8);
	}

	public static final String PIP_REC_BASE = "wm.b2b.rn.rec.PIPs";
  /**
   * The namespace is looked up once when the class is initialised and reused by every call to
   * getPipRecords.
   */
  private static com.wm.lang.ns.Namespace NS = Namespace.current();
}
