/* Stand-in for the Facebook SDK's AppEventsConstants: the event and parameter names the project uses. */
package com.facebook.appevents;

public class AppEventsConstants {
	public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
	public static final String EVENT_NAME_ADDED_PAYMENT_INFO = "fb_mobile_add_payment_info";
	public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
}
