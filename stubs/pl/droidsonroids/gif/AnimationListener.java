// Stand-in for android-gif-drawable (its native decoder cannot load here): told each time a
// GifDrawable finishes a loop.
package pl.droidsonroids.gif;

public interface AnimationListener {

    /**
     * @param loopNumber 0-based number of the loop just completed
     */
    void onAnimationCompleted(int loopNumber);
}
