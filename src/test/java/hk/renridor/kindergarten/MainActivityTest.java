package hk.renridor.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsSplashAndLoadsMainMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
		assertEquals(View.INVISIBLE, activity.webView.getVisibility());
		assertNotNull(activity.imageTop.getDrawable());
		assertEquals((int) (activity.contentHeight * 0.1), activity.imageFooter.getLayoutParams().height);
		assertEquals("https://kindergarten-app.example/app/mainmenu_ch.php?fsize=medium",
				shadowOf(activity.webView).getLastLoadedUrl());
	}
}
