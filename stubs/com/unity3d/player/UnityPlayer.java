package com.unity3d.player;

/**
 * Stand-in for Unity's UnityPlayer (the engine is not rebuilt here): UnitySendMessage prints the
 * message that the game object's method would receive.
 */
public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("[Unity] " + gameObject + "." + method + " : " + message);
	}
}
