package com.ralvatro.apartedgpt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvatro.apartedgpt.MainUI.MainActivity;
import com.ralvatro.apartedgpt.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part, and no more: stores the device path given as -Ddevice as the DEVICE
 * preference, starts the splash, runs the main looper until the splash starts MainActivity,
 * starts that, prints the texts on the screen and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The splash gets up to 120 seconds. Without -Ddevice the device is /dev/loop0.
        Intent next = runSplash(System.getProperty("device", "/dev/loop0"), 120);
        System.out.println("Splash started: " + next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(3);
        printTexts(main.getWindow().getDecorView());
        // Only the latest dialog is printed, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        View decor = main.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on setup() having laid out
        // the decor.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * Stores the device as the DEVICE preference, as Settings does, and runs the splash until it
     * starts the next activity.
     */
    static Intent runSplash(String device, int seconds) throws InterruptedException {
        // commit() stores the preference before the splash is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("DEVICE", device).commit();
        return runUntilStarted(Robolectric.buildActivity(SplashActivity.class).setup().get(), seconds);
    }

    private static Intent runUntilStarted(Activity activity, int seconds) throws InterruptedException {
        // Runs seconds * 10 rounds of idle and a 100 ms sleep, so 120 seconds gives 1200 rounds.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The storage permission request is started too; only the app's own activity counts.
            if (next != null && next.getComponent() != null)
                return next;
            Thread.sleep(100);
        }
        throw new AssertionError("no activity started");
    }

    /**
     * Gives posted work about the given number of seconds. idle() runs only what is due on the
     * main looper, and the sleeps let other threads post more.
     */
    static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE hides its whole subtree, and empty
     * texts are skipped.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
