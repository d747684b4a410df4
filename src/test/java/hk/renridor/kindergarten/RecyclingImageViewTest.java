/*
 * Checks how RecyclingImageView sizes itself and when it lets go of its image. In FIT_XY its
 * height comes from the width and the drawable's aspect ratio, unless it is tagged noar. Without a
 * drawable it measures to nothing, and taking it out of its window drops the drawable.
 */
package hk.renridor.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.GradientDrawable;
import android.view.View.MeasureSpec;
import android.widget.ImageView.ScaleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecyclingImageViewTest {

	/** Measures a view 1000 px wide, at most 500 px high, showing a 300×100 drawable unless empty. */
	static RecyclingImageView measured(ScaleType scaleType, Object tag, boolean empty) {
		RecyclingImageView view = new RecyclingImageView(RuntimeEnvironment.getApplication());
		if (!empty) {
			GradientDrawable d = new GradientDrawable();
			d.setSize(300, 100);
			view.setImageDrawable(d);
		}
		view.setScaleType(scaleType);
		view.setTag(tag);
		view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
		return view;
	}

	@Test
	public void fitXyHeightFollowsAspectRatioRoundedUp() {
		RecyclingImageView view = measured(ScaleType.FIT_XY, null, false);
		assertEquals(1000, view.getMeasuredWidth());
		// 1000 × 100 / 300 is 333.33, which is rounded up to 334.
		assertEquals(334, view.getMeasuredHeight());
	}

	@Test
	public void noarTagOrOtherScaleTypeMeasuresAsUsual() {
		// Both fall back to the usual measure: the drawable's own 100 px height, within the 500 px
		// limit.
		assertEquals(100, measured(ScaleType.FIT_XY, "noar", false).getMeasuredHeight());
		assertEquals(100, measured(ScaleType.FIT_CENTER, null, false).getMeasuredHeight());
	}

	@Test
	public void withoutDrawableMeasuresUnspecified() {
		RecyclingImageView view = measured(ScaleType.FIT_XY, null, true);
		// Width is 0 as well, despite the exact 1000 px spec.
		assertEquals(0, view.getMeasuredWidth());
		assertEquals(0, view.getMeasuredHeight());
	}

	@Test
	public void leavingTheWindowReleasesTheImage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecyclingImageView view = activity.imageTop;
		// The top image keeps a 400 to 50 ratio, rounded up, so a 1080 px width gives 135.
		assertEquals((int) Math.ceil(view.getWidth() * 50 / 400.0), view.getHeight());
		activity.splashLayout.removeView(view);
		assertNull(view.getDrawable());
	}
}
