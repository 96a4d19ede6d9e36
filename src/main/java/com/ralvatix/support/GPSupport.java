package com.ralvatix.support;

/**
 * Support settings: the night-push choice that the next login puts into the user.
 */
public class GPSupport {

	public static boolean isAgreedNightPush = false;
}
