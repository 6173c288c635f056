// Stand-in for the longevitysoft plist domain: a value of a plist (a type the app does not read stays this base type).
package com.longevitysoft.android.xml.plist.domain;

public class PListObject {
}
