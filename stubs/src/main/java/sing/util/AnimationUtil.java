package sing.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/** Stand-in for the sing utility library: ready-made animations. */
public class AnimationUtil {
    public static Animation getAlphaAnimation(float from, float to, long duration, Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        return animation;
    }
}
