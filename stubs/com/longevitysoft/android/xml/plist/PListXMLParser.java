// Stand-in for the longevitysoft plist parser: hands the parsing to dd-plist and builds the few domain objects the app reads.
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.util.Map;

public class PListXMLParser {

	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler handler) {
		this.handler = handler;
	}

	public PListXMLHandler getHandler() {
		return handler;
	}

	/** Parses the plist text; a missing handler or unreadable text throws IllegalStateException. */
	public void parse(String xml) throws IllegalStateException {
		if (handler == null) {
			throw new IllegalStateException("handler is not set");
		}
		try {
			handler.plist = new PList(convert(PropertyListParser.parse(xml.getBytes())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static PListObject convert(NSObject object) {
		if (object instanceof NSDictionary) {
			Dict dict = new Dict();
			for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
				dict.getConfigMap().put(entry.getKey(), convert(entry.getValue()));
			}
			return dict;
		}
		if (object instanceof NSString) {
			return new com.longevitysoft.android.xml.plist.domain.String(((NSString) object).getContent());
		}
		return new PListObject();
	}
}
