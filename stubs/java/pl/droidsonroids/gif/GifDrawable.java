// Stand-in for android-gif-drawable (its native decoder cannot load on the JVM): shows the image it
// wraps as a single frame; a started run lasts RUN_MS, then tells its listeners.
package pl.droidsonroids.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends Drawable {

    /** How long one run of the animation lasts. */
    public static final long RUN_MS = 1000;
    private final Drawable frame;
    private final List<AnimationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean recycled;
    /** A start while a run is under way does nothing, as with the library. */
    private boolean running;
    private int loopCount;
    private int loopsDone;

    public GifDrawable(Drawable frame) {
        this.frame = frame;
    }

    public void start() {
        if (recycled || running) {
            return;
        }
        running = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                running = false;
                loopsDone++;
                for (AnimationListener listener : new ArrayList<>(listeners)) {
                    listener.onAnimationCompleted(loopsDone - 1);
                }
            }
        }, RUN_MS);
    }

    public void reset() {
        loopsDone = 0;
    }

    public void recycle() {
        recycled = true;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isRecycled() {
        return recycled;
    }

    /**
     * Stored but never read: each start gives one run, unlike the library, which repeats the
     * animation loopCount times.
     */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        frame.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        frame.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        frame.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        frame.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return frame.getOpacity();
    }
}
