// Stand-in for the host server's e-mail messages (com.wm.net.email.resources.EmailExceptionBundle).
package com.wm.net.email.resources;

import java.util.ListResourceBundle;

public class EmailExceptionBundle extends ListResourceBundle {

	public static final String SMTP_INVALID_HEADER = "SMTP_INVALID_HEADER";
	public static final String SMTP_NO_FILE_CONTENT = "SMTP_NO_FILE_CONTENT";
	public static final String SMTP_INVALID_CHARSET = "SMTP_INVALID_CHARSET";
	public static final String SMTP_INVALID_BCC_FIELD = "SMTP_INVALID_BCC_FIELD";
	public static final String SMTP_INVALID_CC_FIELD = "SMTP_INVALID_CC_FIELD";
	public static final String SMTP_INVALID_TO_FIELD = "SMTP_INVALID_TO_FIELD";

	protected Object[][] getContents() {
		return new Object[][] {
			{ SMTP_INVALID_HEADER, "Invalid header {0}" },
			{ SMTP_NO_FILE_CONTENT, "No content or file to send" },
			{ SMTP_INVALID_CHARSET, "Invalid character set {0}" },
			{ SMTP_INVALID_BCC_FIELD, "Invalid Bcc address {0}" },
			{ SMTP_INVALID_CC_FIELD, "Invalid Cc address {0}" },
			{ SMTP_INVALID_TO_FIELD, "Invalid To address {0}" },
		};
	}
}
