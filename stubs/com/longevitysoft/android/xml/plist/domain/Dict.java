// Stand-in for the longevitysoft plist domain: a <dict>, its keys mapped to their values.
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dict extends PListObject {

	private final Map<java.lang.String, PListObject> configMap = new LinkedHashMap<java.lang.String, PListObject>();

	public Map<java.lang.String, PListObject> getConfigMap() {
		return configMap;
	}
}
