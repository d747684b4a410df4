/*
 * Drives MainActivity under Robolectric and checks its start, the back key, saved settings, the
 * offline and rooted cases, the splash fade, and how its web view client handles each kind of
 * link. Each test builds a fresh activity through start or startOffline. It then feeds page and
 * link events straight into the WebViewClient taken from the web view's shadow, so no real page
 * loads. Timed steps such as the splash timer advance only when the test idles the main looper.
 * Dialog button clicks also need an idle before the activity reports finishing.
 */
package hk.renridor.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Menu URL a start loads when nothing is saved: the Chinese menu at medium font size, as the
	 * saved-settings test shows by changing both parts.
	 */
	static final String MENU = "https://kindergarten-app.example/app/mainmenu_ch.php?fsize=medium";

	static MainActivity start() {
		// setup runs the activity through create, start and resume, so the splash, any dialog and
		// the first load have all happened when it returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static WebViewClient client(MainActivity activity) {
		// The client the activity set on its web view; calling it directly stands in for page
		// events and taps on links.
		return shadowOf(activity.webView).getWebViewClient();
	}

	static boolean back(MainActivity activity) {
		// Calls onKeyDown with a back key-down event; the return value says whether the activity
		// consumed the key.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startShowsSplashAndLoadsMainMenu() {
		MainActivity activity = start();
		// With default build tags and a connected network, neither the rooted nor the offline
		// dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
		// The web view stays invisible yet has already loaded the menu behind the splash.
		assertEquals(View.INVISIBLE, activity.webView.getVisibility());
		assertNotNull(activity.imageTop.getDrawable());
		// Footer height is a tenth of contentHeight, truncated by the int cast, so 805 px gives
		// 80.
		assertEquals((int) (activity.contentHeight * 0.1), activity.imageFooter.getLayoutParams().height);
		assertEquals(MENU, shadowOf(activity.webView).getLastLoadedUrl());
	}

	@Test
	public void backOnOwnHostAsksTwiceThenFinishes() {
		MainActivity activity = start();
		// Back is judged against the finished page, here the menu on the app's own host, so the
		// key asks to quit instead of navigating.
		client(activity).onPageFinished(activity.webView, MENU);
		assertTrue(back(activity));
		assertEquals(activity.getString(R.string.quitApp), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// No looper time passes between the presses, so the second one finishes the activity.
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backOutsideOwnHostReturnsHome() {
		MainActivity activity = start();
		client(activity).onPageFinished(activity.webView, MENU);
		// A link to a foreign host is loaded into the web view itself, so getUrl then reports that
		// host.
		client(activity).shouldOverrideUrlLoading(activity.webView, "https://other.example/news");
		assertEquals("https://other.example/news", activity.webView.getUrl());
		// Back from a foreign host returns to the menu URL and keeps the activity open.
		assertTrue(back(activity));
		assertEquals(MENU, activity.webView.getUrl());
		assertFalse(activity.isFinishing());
	}

	static SharedPreferences prefs() {
		// The preferences file the activity reads lang and fsize from; tests write it before a
		// start or read it after links are handled.
		return RuntimeEnvironment.getApplication().getSharedPreferences("kindergarten2022", Context.MODE_PRIVATE);
	}

	@Test
	public void rootedDeviceShowsDialogThatOnlyItsButtonCloses() {
		// A tag list containing test-keys is what marks the device as rooted here.
		ShadowBuild.setTags("release-keys,test-keys");
		MainActivity activity = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rooted", shadowOf(dialog).getTitle());
		// Back or a touch outside cannot dismiss the dialog; only its positive button closes it,
		// and that finishes the activity.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog delivers the click through the main looper, so the looper must run before
		// isFinishing turns true.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void savedLanguageAndFontSizeChooseTheMenu() {
		// commit writes synchronously, so the start that follows reads both values.
		prefs().edit().putString("lang", "en").putString("fsize", "large").commit();
		assertEquals("https://kindergarten-app.example/app/mainmenu_en.php?fsize=large",
				shadowOf(start().webView).getLastLoadedUrl());
	}

	@Test
	public void offlineShowsAlertAndLoadsNothing() {
		MainActivity activity = startOffline();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.offlineAlertTitle), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.offlineAlertMessage), shadowOf(dialog).getMessage());
		assertEquals(activity.getString(R.string.offlineAlertButton),
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// While offline nothing is loaded at all, so the last loaded URL stays null.
		assertNull(shadowOf(activity.webView).getLastLoadedUrl());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineBackAfterClosingAlertAsksTwiceThenFinishes() {
		MainActivity activity = startOffline();
		// Cancelling dismisses the alert without its button, so the activity stays open and back
		// falls through to the quit prompt.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertTrue(back(activity));
		assertFalse(activity.isFinishing());
		back(activity);
		assertTrue(activity.isFinishing());
	}

	static MainActivity startOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile and Wi-Fi are both reported disconnected, though available, so the activity finds
		// no connection whichever type it checks.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		return start();
	}

	static void assertSplashGone(MainActivity activity) {
		assertEquals(View.VISIBLE, activity.webView.getVisibility());
		assertEquals(View.GONE, activity.splashLayout.getVisibility());
		// The splash is emptied and the top image's drawable dropped, not only hidden.
		assertEquals(0, activity.splashLayout.getChildCount());
		assertNull(activity.imageTop.getDrawable());
	}

	static void idle(long seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	@Test
	public void splashFadesOutOncePageLoadedThenTimerEnds() {
		MainActivity activity = start();
		client(activity).onPageFinished(activity.webView, MENU);
		assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
		assertEquals(View.INVISIBLE, activity.webView.getVisibility());
		// Three seconds of looper time cover the splash timer and the fade that follows it.
		idle(3);
		assertSplashGone(activity);
		// A later page finish must not start a fade on the web view again.
		client(activity).onPageFinished(activity.webView, MENU);
		assertNull(activity.webView.getAnimation());
	}

	@Test
	public void splashFadesOutOnceTimerEndedThenPageLoads() {
		MainActivity activity = start();
		// The timer alone does not hide the splash; it still waits for the page.
		idle(3);
		assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
		client(activity).onPageFinished(activity.webView, MENU);
		// Two more seconds let the fade that the page finish started run to its end.
		idle(2);
		assertSplashGone(activity);
	}

	@Test
	public void settingsLinksAreSavedForTheNextStart() {
		MainActivity activity = start();
		WebViewClient client = client(activity);
		// A settings link without fsize stores nothing.
		client.shouldOverrideUrlLoading(activity.webView, "https://kindergarten-app.example/app/change_setting.php");
		assertFalse(prefs().contains("fsize"));
		// Visiting a language menu stores its language code as lang.
		client.shouldOverrideUrlLoading(activity.webView, "https://kindergarten-app.example/app/mainmenu_en.php");
		assertEquals("en", prefs().getString("lang", null));
		client.shouldOverrideUrlLoading(activity.webView, "https://kindergarten-app.example/app/mainmenu_ch.php");
		// The ch visit overwrites lang and the fsize parameter is stored, so the next start
		// combines them into mainmenu_ch with fsize=small.
		client.shouldOverrideUrlLoading(activity.webView, "https://kindergarten-app.example/app/change_setting.php?fsize=small");
		assertEquals("https://kindergarten-app.example/app/mainmenu_ch.php?fsize=small",
				shadowOf(start().webView).getLastLoadedUrl());
	}

	static void assertRouted(MainActivity activity, String url, String action, String data) {
		// A routed link must be consumed by the client; its intent is popped from the activity's
		// queue, so each call checks only its own.
		assertTrue(client(activity).shouldOverrideUrlLoading(activity.webView, url));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		assertEquals(Uri.parse(data), intent.getData());
	}

	@Test
	public void linksAreRoutedByScheme() {
		MainActivity activity = start();
		// pop and pops open the page outside the app, as http and https respectively, through a
		// view intent.
		assertRouted(activity, "pop://news.example/a", Intent.ACTION_VIEW, "http://news.example/a");
		assertRouted(activity, "pops://news.example/b", Intent.ACTION_VIEW, "https://news.example/b");
		// Phone links open the dialer instead of calling.
		assertRouted(activity, "tel:12345678", Intent.ACTION_DIAL, "tel:12345678");
		assertRouted(activity, "mailto:office@kindergarten.example", Intent.ACTION_VIEW, "mailto:office@kindergarten.example");
		// This host goes to another app even though it is https, unlike other.example below.
		assertRouted(activity, "https://maps.example/?q=school", Intent.ACTION_VIEW, "https://maps.example/?q=school");
		assertTrue(client(activity).shouldOverrideUrlLoading(activity.webView, "https://other.example/news"));
		assertEquals("https://other.example/news", shadowOf(activity.webView).getLastLoadedUrl());
		// An unknown scheme is consumed yet neither loaded nor handed to another app.
		assertTrue(client(activity).shouldOverrideUrlLoading(activity.webView, "ftp://files.example/x"));
		assertEquals("https://other.example/news", shadowOf(activity.webView).getLastLoadedUrl());
		// Every earlier intent was already popped, so null shows the last two links started none.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void certificateErrorCancelsTheLoad() {
		MainActivity activity = start();
		boolean[] cancelled = { false };
		// The handler only records cancel, and the error is null, so this passes only while the
		// client cancels without reading it.
		client(activity).onReceivedSslError(activity.webView, new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		assertTrue(cancelled[0]);
	}

	@Test
	public void destroyPausesTheWebView() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		controller.destroy();
		// Destroying the activity must pause its web view, which the shadow records.
		assertTrue(shadowOf(activity.webView).wasOnPauseCalled());
	}
}
