package com.calsatra.log.core;

import com.ralvatix.core.GPNetwork;

/**
 * The log SDK's requests go through GPNetwork's sendAsyncRequestJSON.
 */
public class Network extends GPNetwork {

	// NetworkListener
	public interface NetworkListener extends GPNetworkListener {
	}
}
