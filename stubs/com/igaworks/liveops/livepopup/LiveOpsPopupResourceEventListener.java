/* Stand-in for the IgaWorks LiveOps popup-resource listener: told whether popup resources were received. */
package com.igaworks.liveops.livepopup;

public interface LiveOpsPopupResourceEventListener {
	void onReceiveResource(boolean isReceive);
}
