// Stand-in for the shared standards library's message bundle (package WmEstdCommonLib): the ESIPRT messages its callers use.
package com.wm.estd.common.resources;

import java.util.ListResourceBundle;

public class WmEstdCommonLib extends ListResourceBundle {

	protected Object[][] getContents() {
		return new Object[][] {
			{ "ESIPRT.000000.000001", "Error in service {0}" },
			{ "ESIPRT.000000.000002", "Required inputs {0} and {1} are missing" },
			{ "ESIPRT.000000.000003", "Input {1} is missing in {0}" },
			{ "ESIPRT.000000.000011", "Required input {0} is missing" },
			{ "ESIPRT.000000.000012", "Input {0} or {1} is missing" },
			{ "ESIPRT.000000.000013", "No document is recorded for event {0}" },
			{ "ESIPRT.000000.000019", "Call stack:\n" },
			{ "ESIPRT.000000.000020", "Error trapped in {0}\n" },
			{ "ESIPRT.000000.000021", "Time: {0}\n" },
			{ "ESIPRT.000000.000023", "No error message was given\n" },
			{ "ESIPRT.000000.000027", "Error: {0}\n" },
		};
	}
}
