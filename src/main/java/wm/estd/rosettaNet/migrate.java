/*
 * Runs the migration of the named components: each name from listOfComponents is added to one
 * MigrateComponent, a backup path is set, and migrate() is called once for the whole list. The
 * returned error objects are turned into strings and written to the pipeline as errors.
 */
package wm.estd.rosettaNet;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ServiceSetupException;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.migrate.from601To71.MigrateComponent;

import java.util.List;

/* migrate is used to update the 6.0.1 RosettaNet packages to 7.1 */
public final class migrate
{
	static final migrate _instance = new migrate();
	static migrate _newInstance() { return new migrate(); }

	static migrate _cast(Object o) { return (migrate)o; }

	// --- <<IS-START-IMPORTS>> ---
	// --- <<IS-END-IMPORTS>> ---

	// This updates 6.0.1 RosettaNet packages to 7.1

	public static void migrateComponents (IData pipeline)
	throws ServiceException, ServiceSetupException
	{
		// --- <<IS-START(migrateComponents)>> ---
		// @subtype unknown
		// [i] field:1:optional listOfComponents
		// [i] field:0:optional backupLocation
		// [o] field:1:optional errors
		// pipeline in variables
	   EstdLog.methodStart ("RosettaNet", 8);
	   String [] listOfComponents = (String [])ValuesEmulator.get (pipeline, "listOfComponents");
	   // Without a component list no migration runs and nothing is written to errors.
	   if(listOfComponents != null) {
	       MigrateComponent migrateComponent = new MigrateComponent ();
	       for(int i = 0 ; i < listOfComponents.length ; i++) {
	           String component = listOfComponents[i];
	           migrateComponent.addComponent (component);
	       }
	       // backup location
	       String backupLocation = ValuesEmulator.getString (pipeline, "backupLocation");
	       // A missing backupLocation falls back to MigrateComponent.DEFAULT_BACKUP_PATH, so a
	       // backup path is set on every run.
	       if(backupLocation != null) {
	           migrateComponent.setBackupPath (backupLocation);
	       } else {
	           migrateComponent.setBackupPath (MigrateComponent.DEFAULT_BACKUP_PATH);
	       }
	       List errors = migrateComponent.migrate();
	       // errors is written only for a non-empty list, so a run with no errors leaves that key
	       // untouched.
	       if(errors != null && !errors.isEmpty()) {
	           int size  = errors.size ();
	           String[] errorResult = new String[size];
	           for(int i = 0 ; i < errorResult.length ; i++) {
	               // Each error becomes its string form by concatenation; a null entry becomes the
	               // text "null".
	               errorResult [i] = errors.get (i) + "";
	           }
	           ValuesEmulator.put (pipeline, "errors", errorResult);
	       }
	   }
	   EstdLog.methodEnd ("RosettaNet", 8);
		// --- <<IS-END>> ---
	}
}
