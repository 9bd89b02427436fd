package com.wm.estd.rosettaNet.migrate.from601To71;

import com.sun.mail.util.LineInputStream;
import com.wm.estd.common.log.EstdLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the old-to-new name table shared statically by every migration in the JVM.
 */
public class MigrateNameSpaceLookup {
	// this lookup is used by migration process to get the old name and its replacement
	private static String path = "packages/WmRosettaNet/migrate/nsMap.properties";
	/**
	 * Package-private and static, so a load replaces the table for all callers. Null means it is
	 * not loaded yet.
	 */
	static String[][] contents = null;

	public MigrateNameSpaceLookup() {
	}
	
	public static void clearContents() {
		contents = null;
	}

	public static String[][] getContents() {
		if (contents == null) {
			loadResourceBundle();
		}
		// If the file cannot be read, the error is only logged and this returns null, which
		// callers treat as nothing to migrate.
		return contents;
	}

	// loads the resource bundle from the default path
	public static void loadResourceBundle() {
		EstdLog.methodStart("RosettaNet", 8);
		try {
			loadResourceBundle(path);
		} catch (IOException e) {
			EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}
	
	public static void main(String[] args) throws IOException {
		EstdLog.methodStart("RosettaNet", 8);
		System.out.println("----------------");
		loadResourceBundle("D:/webMethods71/IntegrationServer/packages/WmRosettaNet/migrate/nsMap.properties");
		for (int i = 0; i < contents.length; i++) {
			String[] data = contents[i];
			System.out.println(data[0] + "=" + data[1]);
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

	public static void loadResourceBundle(String path) throws IOException {
		EstdLog.methodStart("RosettaNet", 8);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			Map properties = new HashMap();
			LineInputStream lineInputStream = new LineInputStream(fis);
			while (true) {
				String lineData = lineInputStream.readLine();
				if (lineData == null) {
					//we are done.
					break;
				}
				if (lineData.length() == 0 || lineData.charAt(0) == '#') {
					continue;
				} else {
					// Only lines with exactly one '=' are used. Lines with an '=' inside a value,
					// or with an empty value, are dropped without notice.
					String[] props = lineData.split("=");
					if (props != null && props.length == 2) {
						// The first occurrence of a key wins, and later duplicates are ignored.
						String original = (String) properties.get(props[0]);
						if (original == null) {
							// the key is not present. add to the collection
							properties.put(props[0], props[1]);
						} else {
							System.out.println("-");
						}
					}
				}
			}
			int size = properties.size();
			// The table is rebuilt only after the whole file has been read, so a read failure
			// leaves the previous contents in place; it is shared only once its rows are filled.
			String[][] table = new String[size][2];
			Iterator iterator = properties.entrySet().iterator();
			for (int i = 0; iterator.hasNext(); i++) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				table[i][0] = key;
				table[i][1] = value;
			}
			contents = table;
		} finally {
			if (fis != null)
				fis.close();
		}
		EstdLog.methodEnd("RosettaNet", 8);
	}

}
