/*
 * Captures what a screen rendered under Robolectric shows, for reading by eye. texts walks a view
 * tree for visible text. show runs pending main-thread work, prints those texts and writes a PNG
 * of the window's decor view, named by the caller's label.
 */
package com.obnelio.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What a person sees of a screen: its visible texts, and a PNG of it under target/screens.
 */
public final class Screens {

    private Screens() {
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Any view that is not VISIBLE prunes its whole subtree. Text inside a gone container is
        // skipped even where the child itself is VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are skipped, and texts come out in depth-first, child-index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen's texts and saves its picture; returns the texts. */
    public static List<String> show(String name, Activity activity) throws IOException {
        // Pending main-thread work runs first, so the texts and the picture reflect queued
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        List<String> texts = texts(root);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + texts);
        // A root that was never laid out reports 0. Falling back to 480 by 800 keeps createBitmap
        // from rejecting a zero size.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists, so its result is ignored. A folder
        // that cannot be written shows up as an IOException from the stream.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return texts;
    }
}
