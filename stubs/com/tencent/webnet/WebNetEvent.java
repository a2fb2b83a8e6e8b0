package com.tencent.webnet;

/**
 * Stand-in for the callback interface of Tencent's SMS billing SDK (com.tencent.webnet), which is
 * not available here. QQAndroidPayCenter implements it and registers itself through
 * WebNetInterface.Init.
 */
public interface WebNetEvent {
	/** Result of an SMS charge: types 1040..1045 mean success, arg is the tag of the charge. */
	boolean SendSMSCB(int type, String arg);

	boolean SyncMicBlogCB(int type, String arg);
}
