// Stand-in for the Umeng share SDK: the share's entity handed to SnsPostListener.onComplete (the app reads nothing of it).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
