// Stand-in for the host server's namespace folder (com.wm.lang.ns.NSInterface).
package com.wm.lang.ns;

import java.util.ArrayList;
import java.util.List;

public class NSInterface extends NSNode {

	private final List<NSNode> nodes = new ArrayList<NSNode>();

	public NSInterface(NSName name, NSPackage pkg) {
		super(name, pkg, INTERFACE);
	}

	public void addNode(NSNode node) {
		nodes.add(node);
	}

	public NSNode[] getNodes() {
		return nodes.toArray(new NSNode[0]);
	}

	public NSNode[] getNodesByType(int type) {
		return nodes.stream().filter(n -> n.getNodeType() == type).toArray(NSNode[]::new);
	}
}
