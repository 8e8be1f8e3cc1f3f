// Stand-in for android-gif-drawable (its native decoder cannot load on the JVM): told when a run of
// the animation ends.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
