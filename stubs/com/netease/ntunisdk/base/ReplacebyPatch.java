/* Stand-in for NetEase UniSDK's ReplacebyPatch marker class: only its class name is used. */
package com.netease.ntunisdk.base;

public class ReplacebyPatch {
}
