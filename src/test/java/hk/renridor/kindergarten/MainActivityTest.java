package hk.renridor.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final String MENU = "https://kindergarten-app.example/app/mainmenu_ch.php?fsize=medium";

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static WebViewClient client(MainActivity activity) {
		return shadowOf(activity.webView).getWebViewClient();
	}

	static boolean back(MainActivity activity) {
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startShowsSplashAndLoadsMainMenu() {
		MainActivity activity = start();
		assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
		assertEquals(View.INVISIBLE, activity.webView.getVisibility());
		assertNotNull(activity.imageTop.getDrawable());
		assertEquals((int) (activity.contentHeight * 0.1), activity.imageFooter.getLayoutParams().height);
		assertEquals(MENU, shadowOf(activity.webView).getLastLoadedUrl());
	}

	@Test
	public void backOnOwnHostAsksTwiceThenFinishes() {
		MainActivity activity = start();
		client(activity).onPageFinished(activity.webView, MENU);
		assertTrue(back(activity));
		assertEquals(activity.getString(R.string.quitApp), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backOutsideOwnHostReturnsHome() {
		MainActivity activity = start();
		client(activity).onPageFinished(activity.webView, MENU);
		client(activity).shouldOverrideUrlLoading(activity.webView, "https://other.example/news");
		assertEquals("https://other.example/news", activity.webView.getUrl());
		assertTrue(back(activity));
		assertEquals(MENU, activity.webView.getUrl());
		assertFalse(activity.isFinishing());
	}
}
