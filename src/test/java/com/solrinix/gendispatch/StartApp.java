/*
 * Runs the app once from its launcher entry in Robolectric and reports what the first real screen
 * shows. The ERP database is rebuilt and the process-wide session is cleared first, so the launch
 * sees a fresh install. SplashActivity is built, the main looper is drained, and the activity it
 * started (if any) is built the same way. That window's visible texts are printed depth-first, and
 * a render of it is saved as a PNG.
 */
package com.solrinix.gendispatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not part of the tests): sets up the stand-in ERP database from stubs/erp.sql, launches
 * SplashActivity as the launcher does, follows the screen it opens, prints the texts shown and saves a PNG of it.
 * Run with: mvn -q test -Dtest=StartApp [-Derp.db=gendispatch]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        TestErp.createDatabase(System.getProperty("erp.db", "gendispatch"));
        TestErp.resetSession();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity shown = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Idling runs what the splash screen posted to the main looper, including any
        // startActivity, before the next started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(shown).getNextStartedActivity();
        // When the splash starts nothing, the splash itself is the screen reported. Only one hop
        // is followed.
        if (next != null) {
            // The class is resolved from the intent's component name and built with that same
            // intent, so its extras reach the new screen.
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("== " + shown.getClass().getSimpleName());
        print(root);
        // Drawing failures, such as createBitmap rejecting a zero width or height, are caught and
        // printed, so the text dump above still stands as the output.
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: target/start.png");
        } catch (Throwable e) {
            System.out.println("== no screenshot: " + e);
        }
    }

    private static void print(View v) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
