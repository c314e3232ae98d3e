package com.netease.voyage.wxapi;

import com.netease.ntsharesdk.platform.WXEntry;

/**
 * 接收微信返回信息
 */
public class WXEntryActivity extends WXEntry {
}
