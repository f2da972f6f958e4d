/*
 * Behaves the same as RobotoRegular: each constructor defers to TextView and then calls init,
 * which sets the sans-serif family in its normal style.
 */
package talvilix.app.netjalanjalan.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in Android's Roboto (sans-serif), regular.
 */
public class RobotoRegular2 extends TextView {

    public RobotoRegular2(Context context) {
        super(context);
        init();
    }

    public RobotoRegular2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RobotoRegular2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Called last in every constructor, so the face set here wins over a typeface or
        // fontFamily from the layout or style.
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
