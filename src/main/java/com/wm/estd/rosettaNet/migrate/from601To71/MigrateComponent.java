package com.wm.estd.rosettaNet.migrate.from601To71;

import com.wm.app.b2b.server.ServiceSetupException;
import com.wm.app.b2b.server.ns.Interface;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetModule;
import com.wm.estd.rosettaNet.Utils;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * A list of MigrationSource entries, processed in insertion order by migrate(); each entry
 * rewrites files in place after backing each one up under backupPath.
 */
public class MigrateComponent extends Vector {
	
	private static final String FLOW_XML = "flow.xml";
	private static final String DOT_XML = ".xml";
	private static final String NODE_DOT_NDF = "node.ndf";
	private static final String NODE_DOT_IDF = "node.idf";
	private static final String FIND_UNRESOLVED_SERVICES = "wm.server.ns.dependency:getUnresolved";
	private static String PACKAGE_BASE_PATH = "packages/";
	public static String DEFAULT_BACKUP_PATH = "RNBackup/";
	private static String NS = "ns/";

	private String backupPath = DEFAULT_BACKUP_PATH;

	/**
	 * 
	 * This method migrates all the source components of this migration utility.<br/>
	 * All the errors and warning information are collected in the returned list.<br/>
	 *
	 * @return List
	 *
	 */
	public List migrate() throws ServiceSetupException {
		int size;
		List errors = new Vector();
		try {
			// Sources are cast to MigrationSource, so anything else added through the inherited
			// Vector methods fails here with a ClassCastException. A type outside the four known
			// constants (for example -1 from the no-arg constructor) is skipped silently.
			size = size();
			for (int i = 0; i < size; i++) {
				MigrationSource src = (MigrationSource) get(i);
				int type = src.getType();
				switch (type) {
					case MigrationSource.PACKAGE:
						migratePackage(src, errors);
						break;
					case MigrationSource.NS_NODE:
						migrateNsNode(src, errors);
						break;
					case MigrationSource.NS_FOLDER:
						migrateNSFolder(src, errors);
						break;
					case MigrationSource.DISK_LOCATION:
						migrateFile(src, errors);
						break;
				}
			}
		} finally {
			// The name map is cleared even when a source throws, so the next run rereads
			// nsMap.properties instead of reusing this run's table.
			MigrateNameSpaceLookup.clearContents();
		}
		return errors;
	}

	/**
	 * 
	 * This method migrates the package by calling migrateOnlyFlowDOTXMLFiles<br/>
	 * and reloads the package.<br/>
	 *
	 * @param src MigrationSource
	 * @param errors List
	 * @return void
	 *
	 */
	private void migratePackage(MigrationSource src, List errors) {
		String componentName = src.getComponentName();
		if (componentName != null) {
			String packageName = componentName;
			// Package-relative paths depend on the process working directory, e.g. package "Foo"
			// gives "packages/Foo/ns/".
			String packagePath = PACKAGE_BASE_PATH + packageName + "/" + NS;
			migrateOnlyFlowDOTXMLFiles(packagePath, errors);
			reloadPackage(packageName, errors);
		}
	}

	/**
	 * 
	 * This method migrates the component NameSpace Folder by<br/>
	 * calling the method migrateOnlyFlowDOTXMLFiles.<br/>
	 *
	 * @param src MigrationSource
	 * @param errors List
	 * @return void
	 *
	 */
	private void migrateNSFolder(MigrationSource src, List errors) {
		String componentName = src.getComponentName();
		if (componentName != null) {
			String packageName = src.getPackageName();
			if (packageName == null) {
				// find out the name of the package the componentName belongs to.
				NSName nsName = NSName.create(componentName);				
				Interface node = (Interface) Namespace.current().getNode(nsName);
				// Only the package of the first service found under the folder is used. If the
				// folder holds no services, packageName stays null and the path becomes
				// "packages/null/ns/".
				packageName = getPackageName(node);
			}
			String packagePath = PACKAGE_BASE_PATH + packageName + "/" + NS;
			String nameSpaceName = componentName;
			// Folder names map to disk folders, e.g. "a.b:c" becomes "a/b/c".
			nameSpaceName = nameSpaceName.replace('.', '/').replace(':', '/');
			String sourcePath = packagePath + nameSpaceName;
			migrateOnlyFlowDOTXMLFiles(sourcePath, errors);

			reloadPackage(packageName, errors);
		}
	}

	/**
	 * This is a depth-first search that returns the package of the first NSService reached; it
	 * returns null when the subtree has no services.
	 */
	private String getPackageName(Interface node) {
		String packageName = null;
		
		NSNode[] children = node.getNodes();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				Object child = children[i];
				if(child instanceof Interface) {
					Interface interfaceInner = (Interface) child;
					packageName = getPackageName(interfaceInner);
				} else if(child instanceof NSService) {
					NSService service = (NSService) child;
					packageName = service.getPackage().getName();
				}

				if(packageName != null) {
					return packageName;
				}
			} 
			return packageName;
		} else {
			return packageName;
		}
	}
	
	/**
	 * 
	 * This method migrates only the flow.xml, node.idf, node.ndf<br/>
	 * and other .xml files, walking through the folders<br/>
	 * below the given path.<br/>
	 *
	 * @param sourcePath String
	 * @param errors List
	 * @return void
	 *
	 */
	private void migrateOnlyFlowDOTXMLFiles(String sourcePath, List errors) {
		migrateOnlyFlowDOTXMLFiles(sourcePath, false, errors);
	}

	/**
	 * 
	 * This method migrates only the flow.xml, node.idf, node.ndf<br/>
	 * and other .xml files, walking through the folders<br/>
	 * below the given path.<br/>
	 *
	 * @param sourcePath String
	 * @param migrateAnyFile boolean
	 * @param errors List
	 * @return void
	 *
	 */
	private void migrateOnlyFlowDOTXMLFiles(String sourcePath, boolean migrateAnyFile, List errors) {
		File path = new File(sourcePath);
		if (path.isFile()) {
			// if migrateAnyFile is true we will take this file. otherwise we look for only flow.xml, node.idf, node.ndf or .xml
			boolean find = migrateAnyFile || sourcePath.endsWith(FLOW_XML) || sourcePath.endsWith(NODE_DOT_IDF) || sourcePath.endsWith(NODE_DOT_NDF) || sourcePath.endsWith(DOT_XML);
			if (find) {
				try {
					migrateFile(sourcePath);
				} catch (Exception e) {
					// A failing file is recorded and the walk continues with its siblings.
					errors.add(
						RosettaNetModule.localize("ESRN.000000.000050", new String[] { sourcePath, e.getMessage(), sourcePath }));
				}
			}
		} else if (path.isDirectory()) {
			File[] children = path.listFiles();
			// listFiles returns null on an I/O error, so such a directory is skipped without any
			// report.
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					File file = children[i];
					migrateOnlyFlowDOTXMLFiles(file.getPath(), migrateAnyFile, errors);
				}
			}
		}
	}

	/**
	 * 
	 * This method migrates the file located in the disk<br/>
	 *
	 * @param src MigrationSource
	 * @param errors List
	 * @return void
	 *
	 */
	private void migrateFile(MigrationSource src, List errors) {
		String componentName = src.getComponentName();
		if (componentName != null) {
			try {
				// Disk sources take every file under the path, not just xml and node files.
				migrateOnlyFlowDOTXMLFiles(componentName, true, errors);
			} catch (Exception e) {
				if (errors != null)
					errors.add(
						RosettaNetModule.localize("ESRN.000000.000050", new String[] { componentName, e.getMessage(), componentName }));
			}
		}
	}

	/**
	 * 
	 * This method migrate the NSNode which is either a service or a folder or a branch
	 *
	 * @param src MigrationSource
	 * @param errors List
	 * @return void
	 *
	 */
	private void migrateNsNode(MigrationSource src, List errors) {
		String componentName = src.getComponentName();
		if (componentName != null) {
			NSName nsName = NSName.create(componentName);
			Object service = Namespace.getService(nsName);
			if (service == null) {
				// the component name is not a service name. let's see if its a Namespace node
				service = Namespace.current().getNode(componentName);

			}

			// A name that is neither a service nor a namespace node is reported and skipped.
			if (service == null) {
				errors.add(RosettaNetModule.localize("ESRN.000000.000050", new String[] { componentName, "no such service or node", componentName }));
				return;
			}
			String packageName = ((NSNode) service).getPackage().getName();
			String packagePath = PACKAGE_BASE_PATH + packageName + "/" + NS;

			String nameSpaceName = nsName.toString();
			nameSpaceName = nameSpaceName.replace('.', '/').replace(':', '/');

			String sourcePath = null;
			
			try {
				sourcePath = packagePath + nameSpaceName + "/" + FLOW_XML;
				migrateFile(sourcePath);

			} catch (Exception e) {
				// Only a flow.xml failure is reported to the caller. The node.idf and node.ndf
				// failures below are only logged, because not every node has them.
				e.printStackTrace();
				errors.add(RosettaNetModule.localize("ESRN.000000.000050", new String[] { componentName, e.getMessage(), sourcePath }));
			}

			try {
				sourcePath = packagePath + nameSpaceName + "/" + NODE_DOT_IDF;
				migrateFile(sourcePath);
			} catch (Exception e) {
				EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
			}
			
			try {
				sourcePath = packagePath + nameSpaceName + "/" + NODE_DOT_NDF;
				migrateFile(sourcePath);

			} catch (Exception e) {
				EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
			}
			
			reloadPackage(packageName, errors);
		}
	}

	/**
	 * 
	 * This method migrates the Flow.xml file specified by the path<br/>
	 * and if something changed for that file it will be written to the same file.<br/>
	 *
	 * @param sourcePath String
	 * @return void
	 * @throws IOException
	 * @throws RosettaNetException
	 *
	 */
	private void migrateFile(String sourcePath) throws IOException, RosettaNetException {
		//we will check if the backup path is properly available in our backup path.
		backupPath = backupPath.replace('\\', '/');
		if (backupPath.endsWith("/") == false) {
			backupPath = backupPath + "/";
		}
		// destinationPath is the location of the file present in some different location.
		// copy the file from the sourcePath to backupPath before we proceed for migration
		String destinationPath = backupPath + sourcePath.replace(':', '/');
		copy(sourcePath, destinationPath);

		// we successfully backed up the filed.
		// now continue with the changes.

		FileInputStream fis = null;
		FileOutputStream fos = null;
		ByteArrayOutputStream outStream = null;
		try {
			fis = new FileInputStream(sourcePath);
			outStream = new ByteArrayOutputStream();
			Utils.writeStream(fis, outStream);
			fis.close();
			// Bytes are decoded and later re-encoded with the platform default charset.
			String flowXml = new String(outStream.toByteArray());
			String[][] oldToNewServiceMap = MigrateNameSpaceLookup.getContents();
			if (oldToNewServiceMap != null) {
				boolean fileChanged = false;

				for (int i = 0; i < oldToNewServiceMap.length; i++) {
					String[] oldNewMap = oldToNewServiceMap[i];
					String oldName = oldNewMap[0];
					String newName = oldNewMap[1];
					// trying to find the old name in the file contents
					if (flowXml.indexOf(oldName) != -1) {
						// The map entries are applied in HashMap order, and each replacement sees
						// the output of the earlier ones. An old name that occurs inside another
						// entry's new name can therefore be replaced again.
						flowXml = flowXml.replace(oldName, newName);
						fileChanged = true;
					}
				}

				if (fileChanged) {
					// we need to replace the old file instead of adding new line to it.
					fos = new FileOutputStream(sourcePath);
					fos.write(flowXml.getBytes());
				}
			}
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
				EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
			}
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
			}
			outStream = null;
		}
	}

	/**
	 * 
	 * This method reloads the specifed package<br/>
	 *
	 * @param packageName String
	 * @param errors List
	 * @return void
	 *
	 */
	private void reloadPackage(String packageName, List errors) {
		try {
			// The package is reloaded after the edit so the server picks up the rewritten files. A
			// failed reload is reported, not thrown.
			Utils.executeService("wm.server.packages.adminui:packageReload", "package", packageName);
		} catch (RosettaNetException e) {
			errors.add(RosettaNetModule.localize("ESRN.000000.000051", new String[] { packageName, e.getMessage() }));
		}
	}

	/**
	 * 
	 * This method adds the component which has to be migrated<br/>
	 *
	 * @param src MigrationSource
	 * @return void
	 *
	 */
	public void addMigrationSource(MigrationSource src) {
		this.add(src);
	}

	public void addComponent(String component) {
		this.add(new MigrationSource(component));
	}

	private void copy(String srcPath, String destinationPath) throws IOException {
		File src = new File(srcPath);
		File destination = new File(destinationPath);

		// getParentFile() returns null for a bare file name, which would throw here.
		if (destination.getParentFile().exists() == false) {
			destination.getParentFile().mkdirs();
		}

		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(src);
			fos = new FileOutputStream(destination);
			Utils.writeStream(fis, fos);
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
			}
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
				EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
			}
		}
	}

	public String getBackupPath() {
		return backupPath;
	}
	public void setBackupPath(String backupPath) {
		backupPath = backupPath.replace('\\', '/');
		Date now = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss_S");
		String date = simpleDateFormat.format(now);
		// A timestamp subfolder keeps each run's backups apart, e.g. "C:\\bk" becomes
		// "C:/bk/bk_2020_01_02__03_04_05_6".
		backupPath = backupPath + "/bk_" + date;
		this.backupPath = backupPath;
	}
}
