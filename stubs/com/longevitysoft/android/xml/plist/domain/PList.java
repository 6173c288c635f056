// Stand-in for the longevitysoft plist domain: a parsed plist and its root element.
package com.longevitysoft.android.xml.plist.domain;

public class PList {

	private final PListObject root;

	public PList(PListObject root) {
		this.root = root;
	}

	public PListObject getRootElement() {
		return root;
	}
}
