// Stand-in for Tencent YSDK (not served): the activity WeChat opens to hand its answer to YSDK.
package com.tencent.ysdk.module.user.impl.wx;

import android.app.Activity;

public class YSDKWXEntryActivity extends Activity {
}
