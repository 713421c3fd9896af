/*
 * Static helpers that each play one animation resource on a view. Every public method only picks
 * an R.anim id and passes it, with the context and view, to the private runner. Nothing is kept
 * between calls.
 */
package musicplayer.music.player.mp3player.audioplayer.android.helper;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import musicplayer.music.player.mp3player.audioplayer.android.R;

public class AppAnimationUtil {
    public static void slideToLeft(Context context, View view) {
        runSimpleAnimation(context, view, R.anim.slide_to_left);
    }

    public static void slideUpList(Context context, View view) {
        runSimpleAnimation(context, view, R.anim.slide_up_list);
    }

    public static void slideUp(Context context, View view) {
        runSimpleAnimation(context, view, R.anim.slide_up);
    }

    public static void fadeIn(Context context, View view) {
        runSimpleAnimation(context, view, R.anim.fade_in);
    }

    public static void fadeOut(Context context, View view) {
        runSimpleAnimation(context, view, R.anim.fade_out);
    }

    public static void bounce(Context context, View view) {
        runSimpleAnimation(context, view, R.anim.bounce);
    }


    public static void scaleNBounce(Context context, View view) {
        runSimpleAnimation(context, view, R.anim.scale_n_bounce);
    }

    /**
     * Loads a new Animation from the resource id on every call, so no animation object is shared
     * between views or between calls.
     */
    private static void runSimpleAnimation(Context context, View view, int animationID) {
        Animation animation = AnimationUtils.loadAnimation(context, animationID);
        // Start animating the view
        view.startAnimation(animation);
    }
}
