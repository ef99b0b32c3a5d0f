/*
 * Robolectric tests that drive MainActivity and check its WebView page, focus handling, back-key
 * exit dialog and link filter. JUnit makes a new instance for each test, so each test gets a
 * freshly launched activity, its WebView and its decor view. The helpers press back and return the
 * dialog, click a dialog button and drain the main looper, or ask the WebView's client whether it
 * blocks a URL.
 */
package com.elrivex.shyz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.lang.reflect.Proxy;
import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Expected system UI flags; assertEquals against the whole value also proves no other flag is
	 * set.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	/**
	 * setup() takes the activity through create, start and resume before the views are looked up.
	 */
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	private final WebView webView = activity.findViewById(R.id.webview);
	private final View decor = activity.getWindow().getDecorView();

	@Test
	public void launchLoadsBundledPageFullScreen() {
		assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
	}

	@Test
	public void focusChangesTellThePage() {
		// Clearing the flags first shows that regaining focus sets them again, rather than them
		// being left over from launch.
		decor.setSystemUiVisibility(0);
		activity.onWindowFocusChanged(false);
		assertEquals("javascript:LostFocus()", shadowOf(webView).getLastLoadedUrl());
		activity.onWindowFocusChanged(true);
		assertEquals("javascript:GetFocus()", shadowOf(webView).getLastLoadedUrl());
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
	}

	@Test
	public void backAsksBeforeExit() {
		// A key other than back must return false, meaning the activity does not consume it.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		AlertDialog dialog = back();
		ShadowAlertDialog shadow = shadowOf(dialog);
		assertEquals("退出游戏", shadow.getTitle());
		assertEquals("您是要退出游戏吗？", shadow.getMessage());
		// The positive button only closes the dialog; the activity must keep running.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		int[] status = {-1};
		// The manager turns System.exit into a recorded code plus an exception, so the test JVM
		// survives; the empty checkPermission lets it be installed and removed again.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			// The negative button should call exit, so the SecurityException is expected and
			// ignored.
			click(back(), DialogInterface.BUTTON_NEGATIVE);
		} catch (SecurityException e) {
		} finally {
			// Removed in finally so later tests never run under this manager.
			System.setSecurityManager(null);
		}
		// The status stays -1 if exit is never called, so 0 proves exit(0) ran.
		assertEquals(0, status[0]);
	}

	@Test
	public void linkFilterLoadsOnlyBundledPagesWithoutAds() {
		assertFalse(stops("file:///android_asset/level/2.html"));
		// Bundled pages pass, but a URL is blocked if it contains one of the ad markers or is
		// outside the asset folder.
		assertTrue(stops("file:///android_asset/index.html?SetAD"));
		assertTrue(stops("file:///android_asset/CheckAD.html"));
		assertTrue(stops("file:///android_asset/ShowAD"));
		assertTrue(stops("https://example.com/"));
		assertTrue(stops("file:///sdcard/index.html"));
	}

	private AlertDialog back() {
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work the click posted to the main thread before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean stops(String url) {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Every method of the proxy returns the parsed Uri, so the client can read the URL through
		// getUrl.
		WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
		return client.shouldOverrideUrlLoading(webView, request);
	}
}
