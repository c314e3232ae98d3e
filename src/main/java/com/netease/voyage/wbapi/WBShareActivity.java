/*
 * Declares an empty subclass of WBShareResponse, inheriting all its behaviour under this package.
 */
package com.netease.voyage.wbapi;

import com.netease.ntsharesdk.platform.WBShareResponse;

public class WBShareActivity extends WBShareResponse {
}
