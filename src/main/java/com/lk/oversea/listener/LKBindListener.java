/*
 * Marker listener for binding results, adding nothing to PlatformListener.
 */
package com.lk.oversea.listener;

public interface LKBindListener extends PlatformListener{

}
