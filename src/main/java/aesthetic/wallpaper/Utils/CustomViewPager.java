/*
 * Adds nothing to ViewPager; the two constructors let it be built in code or, with an
 * AttributeSet, inflated from layout XML.
 */
package aesthetic.wallpaper.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The detail screen's pager, declared in its layout.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
