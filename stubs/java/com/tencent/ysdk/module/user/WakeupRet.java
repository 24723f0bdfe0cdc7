// Stand-in for Tencent YSDK (not served): what YSDK gives when another app wakes the game.
package com.tencent.ysdk.module.user;

public class WakeupRet {
	public int flag;
	public int platform;
}
