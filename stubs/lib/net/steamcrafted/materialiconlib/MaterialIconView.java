/*
 * Stands in for net.steamcrafted.materialiconlib.MaterialIconView (library not served by any
 * registry here). Only what the app calls: an ImageView inflated from XML whose icon setColor tints.
 * The icon itself comes from the layout (android:src).
 */
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
