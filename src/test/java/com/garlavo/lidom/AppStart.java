/*
 * Launches the app under Robolectric as a device would. It starts StandInBackend on its default
 * port unless -Dstandin=off and grants every permission the manifest requests. It then builds the
 * launcher activity and follows each activity it starts, until MainActivity or a showing dialog
 * appears or 30 s pass. After more idling it draws the window into a bitmap, lays any showing
 * dialog centred over a dimmed copy, prints the screen's class, title, menu items and dialog text,
 * and writes the PNG.
 */
package com.garlavo.lidom;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.lidom.ui.activity.impl.MainActivity;
import com.lidom.drsports.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.time.Duration;

import backend.StandInBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would (README: run on demand with -Dtest=AppStart, not a test), with the
 * stand-in backend in this process unless -Dstandin=off. Robolectric is the host: this builds the
 * manifest's launcher activity, follows each activity that the app starts and idles the main
 * looper until the main screen or a dialog shows; then it saves target/screenshots/main.png and
 * prints the screen's title and its drawer menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Only a failed bind is caught; any other failure to start the backend ends the run.
        try {
            if (!"off".equals(System.getProperty("standin"))) {
                StandInBackend.start(StandInBackend.DEFAULT_PORT);
            }
        } catch (BindException e) {
            System.out.println("Port " + StandInBackend.DEFAULT_PORT + " is taken: using the stand-in already there");
        }
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Granted at install, as with "adb install -g".
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        Activity activity = open(pm.getLaunchIntentForPackage(app.getPackageName()));
        // The loop stops at whichever comes first: a showing dialog, MainActivity, or 30000 ms of
        // wall-clock time. Each pass follows only the latest activity's next started intent, and
        // skips intents without a component.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && dialog() == null && !(activity instanceof MainActivity); ) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = open(next);
            }
        }
        // 20 passes give the looper 2 s of its own clock and about 400 ms of real sleep for
        // answers to arrive.
        for (int i = 0; i < 20; i++) {
            idle(); // the screen's own requests, e.g. the day's games
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; under the qualifier, 360 x 640 dp at
        // xxhdpi's 3x scale is 1080 x 1920 px when the window fills the screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        TextView title = (TextView) activity.findViewById(R.id.toolbar_title);
        // Falls back to the activity's title on screens whose layout has no toolbar_title view.
        System.out.println("Title: " + (title != null ? title.getText() : activity.getTitle()));
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.menu_list);
        // A screen without menu_list prints no items, and rows without a menu_item_title or with
        // empty text are skipped.
        for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
            TextView item = (TextView) menu.getChildAt(i).findViewById(R.id.menu_item_title);
            if (item != null && item.length() > 0) {
                System.out.println("Menu item: " + item.getText());
            }
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Dims the screenshot with black at alpha 128 of 255, then moves the origin so the
            // dialog is centred; for example, a 900 px wide dialog on a 1080 px screen starts at x
            // = 90.
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            System.out.println("Dialog: " + text(window, R.id.alertTitle) + " / " + text(window, android.R.id.message));
        }
        File file = new File("target/screenshots/main.png");
        // The path is relative to the working directory, and mkdirs creates target/screenshots
        // when it is absent.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Loads the class named by the intent's component; asSubclass throws ClassCastException if
        // it is not an Activity, and setup takes the activity through create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle() throws InterruptedException {
        // Advances the looper clock by 100 ms, then sleeps 20 ms of real time so work on other
        // threads can post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    private static CharSequence text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        // Gives an empty text for a missing or hidden view, so the dialog line prints blank parts
        // instead of failing.
        return view != null && view.getVisibility() == View.VISIBLE ? view.getText() : "";
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still showing counts; otherwise null, which lets the start loop go on.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
