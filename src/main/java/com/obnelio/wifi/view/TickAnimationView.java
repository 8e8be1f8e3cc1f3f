/*
 * Draws a white tick mark that grows along its own length from start to end over half a second.
 * init prepares a stroke paint and reusable path objects, startAnimation drives tickPercent from 0
 * to 1 and invalidates on each step, and onDraw rebuilds the three-point tick around the view's
 * centre and draws only the fraction of it given by tickPercent.
 */
package com.obnelio.wifi.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obnelio.commonlib.tools.CommonUtils;
import com.obnelio.commonlib.tools.GlobalContext;

public class TickAnimationView extends View {
    private Paint tickPaint;

    private int circleRadius;
    private int circleColor;
    private Path tickPath;
    private PathMeasure tickPathMeasure;
    private RectF rec;
    private int circleStrokeWidth;

    private Path path;


    /**
     * Fraction of the tick's length drawn, from 0 to 1. It stays at 0 until startAnimation runs,
     * so the segment drawn before that has zero length.
     */
    float tickPercent = 0;


    public TickAnimationView(Context context) {
        super(context);
        init(context, null);
    }

    public TickAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public TickAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context,AttributeSet attrs){
        // Radius of 30 dp converted to pixels, using the application context rather than the
        // view's own context.
        circleRadius = CommonUtils.dip2px(GlobalContext.getAppContext(), 30);
        circleColor = Color.parseColor("#ffffff");
        // Stroke width is in raw pixels, so it does not scale with screen density the way
        // circleRadius does.
        circleStrokeWidth = 20;


        tickPaint = new Paint();
        tickPathMeasure = new PathMeasure();
        rec = new RectF();
        path = new Path();
        tickPath = new Path();
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(circleColor);
        tickPaint.setStrokeWidth(circleStrokeWidth);
    }

    public void startAnimation(){
        // A new animator is made on every call, so calling this twice runs two animators that both
        // write tickPercent.
        final ValueAnimator animator = ValueAnimator.ofFloat(0,1);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                tickPercent = (Float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int dx =canvas.getWidth();
        // Top of a square of side 2 * circleRadius centred vertically; for example, height 300 and
        // radius 60 give dy = 90.
        int dy = (canvas.getHeight() - circleRadius*2) /2;
        // Tick points are fractions of the radius from the horizontal centre; with width 400,
        // radius 60 and dy 90 they come out as (164, 150), (187, 181) and (236, 126).
        int firstX = dx/2 - circleRadius*3/5;
        int firstY = dy +circleRadius;
        int secondX = dx/2 - circleRadius/5 - 1;
        int secondY = dy + circleRadius + circleRadius/2 + 1;
        int thirdX = dx/2 + circleRadius*3/5;
        int thirdY = dy + circleRadius*3/5;
        rec.set(dx/2 - circleRadius,dy,dx/2 + circleRadius,dy + circleRadius *2);


        // Both paths are rebuilt on every frame, so a frame draws only its own part of the tick.
        tickPath.reset();
        path.reset();
        tickPath.moveTo(firstX, firstY);
        tickPath.lineTo(secondX,secondY);
        tickPath.lineTo(thirdX,thirdY);
        // forceClosed is false, so the measured length covers only the two strokes and not a
        // closing line back to the start.
        tickPathMeasure.setPath(tickPath, false);

        // draw only the part of the tick reached by the animation so far
        tickPathMeasure.getSegment(0, tickPercent *tickPathMeasure.getLength(), path, true);
        // Appends a zero-length line, a known workaround so that a segment taken with getSegment
        // shows on hardware-accelerated canvases of older Android versions.
        path.rLineTo(0, 0);

        canvas.drawPath(path, tickPaint);



    }
}
