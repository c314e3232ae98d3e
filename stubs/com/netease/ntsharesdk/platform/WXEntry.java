/* Stand-in for NetEase share SDK's WXEntry activity (share answers from the other app): an empty Activity. */
package com.netease.ntsharesdk.platform;

import android.app.Activity;

public class WXEntry extends Activity {
}
