/*
 * Plain holder for one history row: the stored SMS fields plus a display state text and color.
 */
package com.dorrerio.smsfriend.sfmainview.sfstartview;

class SMSInfo
{
	public 	String sms_id;
	public 	String sms_to;
	public 	String sms_from;
	public 	String sms_msg;
	public  String sms_sent_date;
	public  String sms_state;
	public  int    sms_state_color;
	
	
	
}
