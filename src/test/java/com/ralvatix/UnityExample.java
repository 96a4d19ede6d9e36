package com.ralvatix;

import com.calsatra.log.manager.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.ralvatix.JavaPluginTest.call;
import static com.ralvatix.JavaPluginTest.idle;

/**
 * The example (./start.sh): plays Unity's part and no more. JavaPlugin runs as the game's activity
 * under Robolectric, the game calls its java* methods and SDKManager's, and the platform
 * stand-in answers as the http proxy. Each "[Unity]" line is what Unity receives. It is left out of
 * the default test run.
 */
@RunWith(HttpClientTestRunner.class)
public class UnityExample {

	private static void game(String call) {
		System.out.println("game calls " + call);
	}

	@Test
	public void play() throws Exception {
		JavaPlugin activity = Robolectric.buildActivity(JavaPlugin.class).setup().get();
		game("javaSetUnityBuild(true), javaInitSDK(\"1001\", -1, true, activity), javaInitPush(...)");
		JavaPlugin.javaSetUnityBuild(true);
		JavaPlugin.javaInitSDK("1001", -1, true, activity);
		JavaPlugin.javaInitPush("1:1001:android", "example-api-key", activity);
		idle();
		game("javaLogin(1), a guest login");
		call("login", () -> JavaPlugin.javaLogin(1));
		game("javaGetUser() -> " + JavaPlugin.javaGetUser());
		game("javaLogin(3), a Facebook login");
		call("login", () -> JavaPlugin.javaLogin(3));
		game("javaPurchaseItem(\"gem100\", true)");
		call("logIAP", () -> JavaPlugin.javaPurchaseItem("gem100", true));
		game("javaShowBanner(\"event\")");
		call("requestBanner", () -> JavaPlugin.javaShowBanner("event"));
		game("javaAgreePushNotification(true)");
		call("agreePushNotification", () -> JavaPlugin.javaAgreePushNotification(true));
		game("javaLogout()");
		call("logout", JavaPlugin::javaLogout);
		game("SDKManager.logForLogin(\"build1\"), logForActive(\"build1\")");
		SDKManager.setContext(activity);
		SDKManager.setServiceMode(-1);
		call("logForLogin", () -> SDKManager.logForLogin("build1"));
		call("logForActive", () -> SDKManager.logForActive("build1"));
		game("done");
	}
}
