package com.calsatra.log.core;

/**
 * The log SDK's log: the same as the platform SDK's (pushLog), so its lines show in the log viewer.
 */
public class GPLog extends com.ralvatix.interfaces.GPLog {
}
