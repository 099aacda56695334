package com.calvetro.mpp;

import android.app.Application;

import com.calvetro.mpp.data.AdvertisingCache;
import com.calvetro.mpp.data.Configuration;
import com.calvetro.mpp.data.EventLog;
import com.calvetro.mpp.data.GroupDataCache;
import com.calvetro.mpp.data.ItemsDataCache;
import com.calvetro.mpp.data.ThemeCache;
import com.calvetro.mpp.server.MppResource;
import com.calvetro.stub.ContentServer;
import com.flurry.android.FlurryAgent;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Paths;

/**
 * Starts each test as the app starts: fresh caches, the application context handed to
 * Configuration, and the server setting pointing at the stub content server on a free port.
 */
public final class TestSupport {
	private static ContentServer server;

	public static synchronized ContentServer server() throws Exception {
		if (server == null) {
			server = new ContentServer(0, Paths.get("stubs/server/data"));
		}
		return server;
	}

	public static Application start() throws Exception {
		reset(GroupDataCache.class, "mInstance", null);
		reset(ItemsDataCache.class, "mInstance", null);
		reset(ThemeCache.class, "_SingleInstance", null);
		stopAdThreads();
		reset(AdvertisingCache.class, "mInstance", null);
		reset(Configuration.class, "mProperties", null);
		reset(Configuration.class, "mActivityContext", null);
		reset(EventLog.class, "flurryId", "");
		reset(EventLog.class, "wtEvent", null);
		reset(EventLog.class, "pageviewEvents", null);
		reset(EventLog.class, "mPageViews", 0);
		MppResource.Token = "0";
		FlurryAgent.CALLS.clear();
		WebtrendsDataCollector.CALLS.clear();
		Application app = RuntimeEnvironment.getApplication();
		Configuration.setApplicationContext(app);
		setting("mpp-baseurl", "http://127.0.0.1:" + server().port() + "/mpp/");
		return app;
	}

	/** A value in "app_settings", where AppSettings keeps the server's behaviors. */
	public static void setting(String name, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).edit().putString(name, value).commit();
	}

	/** A value of the shipped configuration, as if config.properties held it. */
	public static void shipped(String name, String value) throws Exception {
		Configuration.getProperty(name);
		Field field = Configuration.class.getDeclaredField("mProperties");
		field.setAccessible(true);
		((java.util.Properties) field.get(null)).setProperty(name, value);
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}

	/** The worker threads of the last AdvertisingCache end, so they take no later test's requests. */
	private static void stopAdThreads() throws Exception {
		Field instance = AdvertisingCache.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		Object ads = instance.get(null);
		for (String name : new String[] {"mMediaThread", "mImageThread"}) {
			Field thread = AdvertisingCache.class.getDeclaredField(name);
			thread.setAccessible(true);
			if (ads != null) {
				((Thread) thread.get(ads)).interrupt();
			}
		}
	}

	private static void reset(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
