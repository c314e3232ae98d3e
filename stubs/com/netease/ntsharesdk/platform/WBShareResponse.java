/* Stand-in for NetEase share SDK's WBShareResponse activity (share answers from the other app): an empty Activity. */
package com.netease.ntsharesdk.platform;

import android.app.Activity;

public class WBShareResponse extends Activity {
}
