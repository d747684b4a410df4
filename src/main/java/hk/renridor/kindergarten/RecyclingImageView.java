/*
 * An ImageView that, in FIT_XY mode, sets its height from its drawable's aspect ratio, and that
 * clears its drawable when removed from the window. setImageDrawable hands the new and the
 * previous drawable to recycleDrawable, which descends recursively into the layers of any
 * LayerDrawable.
 */
package hk.renridor.kindergarten;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that will release the image resource when taken off the window.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	private static void recycleDrawable(Drawable d, boolean deep) {
	    if (d instanceof LayerDrawable) {
	        LayerDrawable ld = (LayerDrawable) d;
	        for (int i = 0, z = ld.getNumberOfLayers(); i < z; i++) {
	            recycleDrawable(ld.getDrawable(i), deep);
	        }
	    }
	}
	
    /**
     * @see android.widget.ImageView#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
    	// Clearing the image goes through the setImageDrawable override below, so the previous
    	// drawable is also walked.
    	setImageDrawable(null); 
        super.onDetachedFromWindow();

    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            // height follows the drawable's aspect ratio, rounded up
        	// views tagged "noar" keep the default measuring
    		if (getScaleType() == ScaleType.FIT_XY 
        				&& !String.valueOf(getTag()).equals("noar")) {
        		// Falls back to default measuring if this throws. An untagged view still passes
        		// the tag check because String.valueOf turns a null tag into "null".
        		try {
        			
        			int width = MeasureSpec.getSize(widthMeasureSpec);
		        	// Example: width 300 with a 200x100 drawable gives ceil(150.0) = 150; width
		        	// 301 gives ceil(150.5) = 151.
		        	int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
		        	this.setMeasuredDimension(width, height);
		        	
        		} catch (Exception e) {
        			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        		}
        	} else {
        		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        	}
        } else {
        	// Without a drawable, the view measures against two UNSPECIFIED specs of size 0
        	// instead of the parent's specs.
        	super.onMeasure(0, 0);
        }		
    
    }
			
    @Override
    public void setImageDrawable(Drawable d) {
        Drawable oldDrawable= getDrawable();
        super.setImageDrawable(d);

        // walk the layers of the new and the previous drawable
        recycleDrawable(d, true);
        recycleDrawable(oldDrawable, false);
    }
}
