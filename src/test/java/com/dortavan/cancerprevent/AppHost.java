package com.dortavan.cancerprevent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dortavan.cancerprevent.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.function.BooleanSupplier;

/**
 * Hosts the app for the start and the tests: the backend stand-in on 127.0.0.1, the app's HTTP
 * reaching it through the proxy setting (its https calls as plain http), and the main looper run
 * while the app's requests and timers go on.
 */
public class AppHost {

	public static BackendServer server;

	public static BackendServer start() {
		if (server != null) {
			// Clearing the queued screens keeps next() from returning an earlier test's activity.
			server.stop();
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		}
		server = BackendServer.start();
		// Robolectric keeps the app's classes between tests: a new test starts from a fresh process's statics.
		MyApplication.accessToken = MyApplication.refreshToken = MyApplication.account = MyApplication.publicKey = null;
		MyApplication.token = null;
		MyApplication.weixinUser = null;
		MyApplication.api = null;
		MyApplication.groups = null;
		MyApplication.currentAct = null;
		MyApplication.HOME_PAGE = 0;
		MyApplication.apk_version = "1.0.0";
		try {
			// The field names must match BaseActivity's static fields; if one is renamed, this
			// throws IllegalStateException.
			for (String name : new String[] { "mResources", "mPackageName", "preferences", "editor" }) {
				java.lang.reflect.Field field = com.dortavan.cancerprevent.base.BaseActivity.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			// A JVM accepts this factory only once, so the Error of later calls is ignored and the
			// first factory stays. Returning null leaves other protocols to the default handlers.
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
				}
			} : null);
		} catch (Error alreadySet) {
		}
		return server;
	}

	/**
	 * Called after each test, before Robolectric resets the app: runs the main looper until the app
	 * has sent no request for half a second, so that no answer to this test comes back while the
	 * next test's app is being set up.
	 */
	public static void settle() {
		// seen[0] starts at -1, so the first check always records the time. After 10 s it gives up
		// even if requests keep coming.
		long[] seen = { -1, 0 };
		until(() -> {
			long now = System.currentTimeMillis();
			if (server.requests().size() != seen[0]) {
				seen[0] = server.requests().size();
				seen[1] = now;
			}
			return now - seen[1] >= 500;
		}, 10000);
	}

	/** Runs the main looper until the condition holds; false when the time runs out first. */
	public static boolean until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Real sleep lets network threads answer, and idleFor moves the looper clock so
			// delayed tasks run too.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}

	/** Logs in through the login screen (password abc123 in the stand-in's data); returns the screen it opens. */
	public static Activity login(String phone) {
		Activity login = Robolectric.buildActivity(com.dortavan.cancerprevent.activity.LoginActivity.class).setup().get();
		// The password is encrypted with the server key, so the text must not be entered before
		// the key arrives.
		if (!until(() -> MyApplication.publicKey != null, 10000))
			throw new AssertionError("no public key");
		((android.widget.EditText) login.findViewById(R.id.account)).setText(phone);
		((android.widget.EditText) login.findViewById(R.id.pwd)).setText("abc123");
		login.findViewById(R.id.commit_btn).performClick();
		if (!until(() -> login.isFinishing(), 10000))
			throw new AssertionError("login did not finish");
		return next();
	}

	/** Opens the screen that the app started last, as the system would. */
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			return null;
		// targetActivity is set when the intent resolves to an activity-alias.
		android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
		try {
			Class<? extends Activity> type = Class.forName(info.targetActivity != null ? info.targetActivity : info.name).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
