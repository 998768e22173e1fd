package animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import java.util.List;

/**
 * Utilities related to animation.
 *
 */
public class AnimatorUtils {

    /**
     * This changes the caller's list, so the list must be modifiable. The padding is inserted at
     * index 0 and lasts as long as the longest delay plus duration. For example, 100+200 and 0+250
     * give a 300 ms padding.
     */
    public static void playTogetherWithPadding(AnimatorSet animatorSet, List<Animator> animators) {
        int numAnimators = animators.size();
        long longestDuration = 0;
        for (int i = 0; i < numAnimators; i++) {
            Animator animator = animators.get(i);
            longestDuration = Math.max(longestDuration, animator.getStartDelay() + animator.getDuration());
        }
        // Empty animator spanning the longest start delay plus duration, placed first in the list.
        Animator padding = ValueAnimator.ofInt(0, 0);
        padding.setDuration(longestDuration);
        animators.add(0, padding);
        animatorSet.playTogether(animators);
    }
}
