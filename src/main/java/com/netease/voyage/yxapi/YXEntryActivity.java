/*
 * Declares an empty subclass of YXEntry, inheriting all its behaviour under this package.
 */
package com.netease.voyage.yxapi;

import com.netease.ntsharesdk.platform.YXEntry;

public class YXEntryActivity extends YXEntry {
}
