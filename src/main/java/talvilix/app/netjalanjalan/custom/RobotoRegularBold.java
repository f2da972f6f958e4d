/*
 * TextView fixed to the sans-serif family in bold: each constructor defers to TextView, and then
 * init sets the face.
 */
package talvilix.app.netjalanjalan.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in Android's Roboto (sans-serif), bold.
 */
public class RobotoRegularBold extends TextView {

    public RobotoRegularBold(Context context) {
        super(context);
        init();
    }

    public RobotoRegularBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RobotoRegularBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Typeface.BOLD asks the family for its bold face; because it runs after the TextView
        // constructor, it overrides a typeface or textStyle given in XML.
        setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
    }
}
