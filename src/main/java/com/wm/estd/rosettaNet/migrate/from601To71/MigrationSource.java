/*
 * Holds one component to migrate and classifies it from its name, so the migration loop can pick a
 * per-type handler. The string constructor splits an optional package suffix off the name, then
 * sets the type from that name alone.
 */
package com.wm.estd.rosettaNet.migrate.from601To71;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSPackage;

import java.io.File;

public class MigrationSource {
	private String packageName = null;
	private String componentName = null;
	public static final int PACKAGE = 1;
	public static final int NS_NODE = 2;
	public static final int NS_FOLDER = 3;
	public static final int DISK_LOCATION = 4;

	/**
	 * -1 means unclassified; the migration loop's switch matches no case for it, so such a source
	 * is skipped.
	 */
	private int type = -1;

	public MigrationSource() {
	}

	/**
	 * Checks run in order, so "a.b:svc" is a namespace node despite its dot; an existing disk path
	 * wins over both.
	 */
	private void understandTheType() {
		File file = new File(componentName);
		if (file.exists() == true) {
			setType(DISK_LOCATION);
		} else if (componentName.indexOf(':') != -1) {
			setType(NS_NODE);
		} else if (componentName.indexOf('.') != -1) {
			// . indicates that it is a namespace folder
			setType(NS_FOLDER);
		} else {
			NSPackage pkg = Namespace.current().getPackage(componentName);
			if (pkg == null) {
				setType(NS_FOLDER);
			} else {
				setType(PACKAGE);
			}
		}
	}
	public MigrationSource(String componentName) {
		// Must precede classification, which reads the name without its "*package" suffix.
		setComponentName(componentName);
		understandTheType();
	}
	public String getComponentName() {
		return componentName;
	}
	public String getPackageName() {
		return packageName;
	}

	// this format is (ns:svc / ns) * packageName
	public void setComponentName(String componentName) {
		// "a.b:svc*Pkg" splits into name "a.b:svc" and package "Pkg"; with no '*' or with several,
		// the whole string is kept.
		String[] componentNamePackageName = componentName.split("\\*");
		if (componentNamePackageName != null && componentNamePackageName.length == 2) {
			this.componentName = componentNamePackageName[0];
			setPackageName(componentNamePackageName[1]);
		} else {
			this.componentName = componentName;
		}
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
