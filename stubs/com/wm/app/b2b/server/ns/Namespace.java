// Stand-in for the host server's namespace (com.wm.app.b2b.server.ns.Namespace): the services run so far, and the folders and records under packages/*/ns of the server home.
package com.wm.app.b2b.server.ns;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Namespace extends com.wm.lang.ns.Namespace {

	private static Namespace current;

	/** The packages whose Java services this stand-in runs; other names are the host's own. */
	private static final String[][] SERVICE_PACKAGES = { { "wm.estd.rosettaNet", "WmRosettaNet" },
			{ "pub.estd.rosettaNet", "WmRosettaNet" }, { "wm.estd.common", "WmEstdCommonLib" } };

	private final Map<String, NSPackage> packages = new ConcurrentHashMap<String, NSPackage>();
	private final Map<String, File> recordFiles = new ConcurrentHashMap<String, File>();

	public static synchronized Namespace current() {
		if (current == null) {
			current = new Namespace();
			current.load(new File("packages"));
		}
		return current;
	}

	public static Object getService(NSName name) {
		NSNode node = current().getNode(name);
		return node instanceof NSService ? node : null;
	}

	public NSNode getNode(String name) {
		return getNode(NSName.create(name));
	}

	public NSPackage getPackage(String name) {
		return packages.get(name);
	}

	/** The node.ndf of a record, which holds its XML Schema. */
	public File getRecordFile(String name) {
		return recordFiles.get(name);
	}

	/** The node of a service being run, added in its package on first use. */
	public NSService service(NSName name) {
		return service(name, packageOf(name));
	}

	/** The node of a service of this package, added on first use. */
	public NSService service(NSName name, String pkg) {
		NSNode node = nodes.computeIfAbsent(name.getFullName(), n -> new NSService(name, packageNamed(pkg)));
		return node instanceof NSService ? (NSService) node : new NSService(name, packageNamed(pkg));
	}

	private static String packageOf(NSName name) {
		String folder = name.getInterfaceName();
		for (String[] entry : SERVICE_PACKAGES) {
			if (folder.equals(entry[0]) || folder.startsWith(entry[0] + ".")) {
				return entry[1];
			}
		}
		return "WmRoot";
	}

	private NSPackage packageNamed(String name) {
		return packages.computeIfAbsent(name, NSPackage::new);
	}

	/**
	 * Each packages/P/ns/a/b folder is the folder a.b of package P; one holding node.ndf is a
	 * record, whose node.ndf is its XML Schema. Loading again adds what is new.
	 */
	public synchronized void load(File home) {
		File[] dirs = home.listFiles(File::isDirectory);
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			NSPackage pkg = packageNamed(dirs[i].getName());
			File[] top = new File(dirs[i], "ns").listFiles(File::isDirectory);
			for (int j = 0; top != null && j < top.length; j++) {
				load(top[j], top[j].getName(), null, pkg);
			}
		}
	}

	private void load(File dir, String name, NSInterface parent, NSPackage pkg) {
		File ndf = new File(dir, "node.ndf");
		if (ndf.isFile() && parent != null) {
			String recordName = parent.getNSName().getFullName() + ":" + dir.getName();
			if (!nodes.containsKey(recordName)) {
				NSRecord record = new NSRecord(NSName.create(recordName), pkg, fields(ndf));
				nodes.put(recordName, record);
				recordFiles.put(recordName, ndf);
				parent.addNode(record);
			}
			return;
		}
		NSInterface folder = (NSInterface) nodes.get(name);
		if (folder == null) {
			folder = new Interface(NSName.create(name), pkg);
			nodes.put(name, folder);
			if (parent != null) {
				parent.addNode(folder);
			}
		}
		File[] children = dir.listFiles(File::isDirectory);
		for (int i = 0; children != null && i < children.length; i++) {
			load(children[i], name + "." + children[i].getName(), folder, pkg);
		}
	}

	/** The record's fields: its schema's top-level elements, in order. */
	private static NSField[] fields(File ndf) {
		List<NSField> fields = new ArrayList<NSField>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			for (Node child = factory.newDocumentBuilder().parse(ndf).getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
				if ("element".equals(child.getLocalName())) {
					fields.add(new NSField(((Element) child).getAttribute("name")));
				}
			}
		} catch (Exception e) {
			// not a schema: a record without fields
		}
		return fields.toArray(new NSField[0]);
	}
}
