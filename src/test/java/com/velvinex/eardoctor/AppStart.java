/*
 * Builds the splash activity, then each activity the previous one started, in turn. It then runs
 * the main looper for a while so replies can land. Finally it prints the visible texts depth-first
 * and draws the decor view into a 480x800 bitmap.
 */
package com.velvinex.eardoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: starts the app under Robolectric, its host, the way the launcher does
 * (AppSplashActivity), follows it to the screen it reaches, prints that screen's texts and saves
 * it as target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        Intent next;
        // Stops once an activity starts no other.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            // The intent is passed on so the next screen sees the same extras.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // let the screen's first requests answer
        for (int i = 0; i < 50; i++) {
            // 50 rounds of idle plus a 40 ms sleep give background threads about 2 s to post their
            // results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        printTexts(root);
        // Uses fixed exact measure specs, since there is no real window to size the view.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void printTexts(View view) {
        // Skips the whole subtree of a view that is not visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint; a missing hint gives the text "null", which the
            // next line filters out.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!"null".equals(shown)) {
                // Multi-line texts print on one line, joined with " / ".
                System.out.println("  " + shown.replace("\n", " / "));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
