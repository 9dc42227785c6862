// Stand-in for Apache Cordova (3.x shape): reads the plugins of res/xml/config.xml, each a
// <feature name="Service"><param name="android-package" value="plugin.Class"/></feature>.
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class Config {
	/** Service name to plugin class name. */
	static final Map<String, String> plugins = new HashMap<String, String>();

	/**
	 * Reads only the plugin entries; the access, preference and content tags that Cordova's Config
	 * also reads are skipped here.
	 */
	public static void init(Activity activity) {
		int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
		if (id == 0) {
			return;
		}
		XmlResourceParser xml = activity.getResources().getXml(id);
		try {
			String service = null;
			for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
				if (e != XmlPullParser.START_TAG) {
					continue;
				}
				if ("feature".equals(xml.getName())) {
					service = xml.getAttributeValue(null, "name");
				} else if ("param".equals(xml.getName()) && "android-package".equals(xml.getAttributeValue(null, "name"))) {
					synchronized (plugins) {
						plugins.put(service, xml.getAttributeValue(null, "value"));
					}
				}
			}
		} catch (Exception e) {
			Log.e("Config", "config.xml: " + e);
		} finally {
			xml.close();
		}
	}
}
