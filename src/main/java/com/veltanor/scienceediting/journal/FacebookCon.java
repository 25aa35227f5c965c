/*
 * Static constants: a changeable debug flag D, a log tag, an application ID and a request code.
 */
package com.veltanor.scienceediting.journal;

public class FacebookCon {
	
	public static boolean D = true;
	
	public static final String tag = "jeehp";
	
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final int FACEBOOK_AUTH_CODE = 32665;
}
