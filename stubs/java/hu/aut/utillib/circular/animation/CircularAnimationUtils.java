/*
 * Stand-in for the circular animation library's CircularAnimationUtils: a circular reveal made as
 * an ObjectAnimator over a clip radius, which the view applies as a circular outline clip.
 */
package hu.aut.utillib.circular.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Outline;
import android.util.Property;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class CircularAnimationUtils {

    private CircularAnimationUtils() {
    }

    /** Length of the hypotenuse of a right triangle with legs a and b. */
    public static float hypo(int a, int b) {
        return (float) Math.hypot(a, b);
    }

    /** Center of view, in the coordinates of relativeTo. */
    public static int[] getCenter(View view, View relativeTo) {
        int[] viewLocation = new int[2];
        int[] relativeLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        relativeTo.getLocationInWindow(relativeLocation);
        return new int[]{
                viewLocation[0] - relativeLocation[0] + view.getWidth() / 2,
                viewLocation[1] - relativeLocation[1] + view.getHeight() / 2};
    }

    /**
     * Animates view's clip from a circle of startRadius to one of endRadius around
     * (centerX, centerY), in the view's coordinates. The view's own outline and clipping come back
     * when the animation ends.
     */
    public static ObjectAnimator createCircularReveal(final View view, int centerX, int centerY,
                                                      float startRadius, float endRadius) {
        final ViewOutlineProvider oldProvider = view.getOutlineProvider();
        final boolean oldClip = view.getClipToOutline();
        RevealRadius revealRadius = new RevealRadius(centerX, centerY);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, revealRadius, startRadius, endRadius);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setOutlineProvider(oldProvider);
                view.setClipToOutline(oldClip);
            }
        });
        return animator;
    }

    // The animated property: setting the radius clips the view to that circle.
    private static class RevealRadius extends Property<View, Float> {

        private float radius;
        private final ViewOutlineProvider circle;

        RevealRadius(final int centerX, final int centerY) {
            super(Float.class, "revealRadius");
            circle = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int r = Math.round(radius);
                    outline.setRoundRect(centerX - r, centerY - r, centerX + r, centerY + r, r);
                }
            };
        }

        @Override
        public Float get(View view) {
            return radius;
        }

        @Override
        public void set(View view, Float value) {
            radius = value;
            view.setOutlineProvider(circle);
            view.setClipToOutline(true);
            view.invalidateOutline();
        }
    }
}
