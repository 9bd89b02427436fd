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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public class Namespace extends com.wm.lang.ns.Namespace {

	private static Namespace current;

	/** The packages whose Java services this stand-in runs; other names are the host's own. */
	private static final String[][] SERVICE_PACKAGES = { { "wm.estd.rosettaNet", "WmRosettaNet" },
			{ "pub.estd.rosettaNet", "WmRosettaNet" }, { "wm.estd.common", "WmEstdCommonLib" } };

	private final Map<String, NSPackage> packages = new ConcurrentHashMap<String, NSPackage>();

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

	/** The node of a service being run, added in its package on first use. */
	public NSService service(NSName name) {
		NSNode node = nodes.computeIfAbsent(name.getFullName(), n -> new NSService(name, packageNamed(packageOf(name))));
		return node instanceof NSService ? (NSService) node : new NSService(name, packageNamed(packageOf(name)));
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

	/** Each packages/P/ns/a/b folder is the folder a.b of package P; one holding node.ndf is a record. */
	void load(File home) {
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
		NSNode node;
		File ndf = new File(dir, "node.ndf");
		if (ndf.isFile() && parent != null) {
			node = new NSRecord(NSName.create(parent.getNSName().getFullName() + ":" + dir.getName()), pkg, fields(ndf));
		} else {
			NSInterface folder = (NSInterface) nodes.computeIfAbsent(name, n -> new Interface(NSName.create(n), pkg));
			File[] children = dir.listFiles(File::isDirectory);
			for (int i = 0; children != null && i < children.length; i++) {
				load(children[i], name + "." + children[i].getName(), folder, pkg);
			}
			node = folder;
		}
		nodes.put(node.getNSName().getFullName(), node);
		if (parent != null) {
			parent.addNode(node);
		}
	}

	/** The record's fields: the name attributes of the ndf's field elements, in order. */
	private static NSField[] fields(File ndf) {
		try {
			NodeList found = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ndf).getElementsByTagName("field");
			NSField[] fields = new NSField[found.getLength()];
			for (int i = 0; i < fields.length; i++) {
				fields[i] = new NSField(((org.w3c.dom.Element) found.item(i)).getAttribute("name"));
			}
			return fields;
		} catch (Exception e) {
			return new NSField[0];
		}
	}
}
