/*
 * Zooms and fades ViewPager pages as they scroll: a page in the middle is full size and opaque,
 * and it shrinks to 85 percent and fades to half opacity as it moves towards one page away, while
 * its horizontal shift is adjusted to pull the shrunken page towards the centre.
 */
package musicplayer.music.player.mp3player.audioplayer.android.helper;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        // Pages more than one page width away are hidden.
        if (position < -1 || position > 1) {
            view.setAlpha(0f);
        } else {
            // With position 0.1 the scale is 0.9; on a 1000 by 1600 page, horzMargin is 50 and
            // vertMargin is 80, so the page shifts by -50 + 40 = -10.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = view.getHeight() * (1 - scaleFactor) / 2;
            float horzMargin = view.getWidth() * (1 - scaleFactor) / 2;
            // Negative positions lie to the left, so the page shifts right and the page to the
            // right shifts left.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            // Alpha runs linearly from 0.5 at the minimum scale to 1 at full scale; scale 0.9
            // gives 0.5 + (0.05 / 0.15) × 0.5, about 0.67.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
