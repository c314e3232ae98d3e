/* Stand-in for NetEase share SDK's YXEntry activity (share answers from the other app): an empty Activity. */
package com.netease.ntsharesdk.platform;

import android.app.Activity;

public class YXEntry extends Activity {
}
