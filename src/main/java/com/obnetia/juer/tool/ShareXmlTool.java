/*
 * Wraps one named SharedPreferences file opened in private mode for string reads and writes, with
 * the preferences object and its single editor created once in the constructor and shared by every
 * call.
 */
package com.obnetia.juer.tool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ShareXmlTool {

	private SharedPreferences sharePre;
	private SharedPreferences.Editor shareEdit;

	public ShareXmlTool(Activity context,String xmlname) {
		super();
		// With a null context both fields stay null: reads give "" and writes do nothing.
		if (context != null) {
			sharePre = context.getSharedPreferences(xmlname,
					Context.MODE_PRIVATE);
			shareEdit = sharePre.edit();
		}

	}

	public String getValue(String key) {
		if (sharePre == null)
			return "";
		return sharePre.getString(key, "");
	}
	public void putValue(String key, String value) {
		if (shareEdit == null)
			return;
		shareEdit.putString(key, value);
		// commit writes on the calling thread before returning, and its success flag is dropped.
		shareEdit.commit();
	}
}
