/*
 * Callback that reports only whether a network request succeeded, with no response data.
 */
package com.weldara.speedglue.network;

public interface RequestCallback {
	
	public void onResponseReceived(boolean success);
	
}
