/*
 * Starts from the package's launch intent. Each pass builds the activity named by the last started
 * intent, then runs three seconds of real time in 100 ms steps so network and VPN replies get
 * handled. It then prints the visible texts and any toast, and draws the decor view into a PNG.
 * The loop stops when a pass starts no further activity.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy;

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
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: Android's part of running the app, under Robolectric, against the stand-in server.
 * It launches the manifest's launcher, then builds each activity that the last one started and
 * runs the OpenVPNService that is started or bound, idling the main looper between. It prints the
 * text of each screen and saves it as target/screen-N.png, and ends when no new screen is started.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppSetup {

    @Test
    public void start() throws Exception {
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; next != null; screen++) {
            // Class.forName resolves the intent's target, and asSubclass throws ClassCastException
            // when that class is not an Activity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Real time for the network and the VPN connection, whose answers come to the main looper.
            for (int tick = 0; tick < 30; tick++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                // runVpn is called on every tick, so service commands sent after a reply are
                // handled within the same pass.
                runVpn();
            }
            System.out.println("== Screen " + screen + ": " + activity.getClass().getSimpleName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // The latest toast is kept across screens, so an earlier screen's toast is printed
            // again when this screen shows none.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
            }
            // The bitmap takes the decor view's laid-out size, which the configured 360 by 640 dp
            // screen sets.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must exist under the working directory, or FileOutputStream
            // throws.
            try (FileOutputStream out = new FileOutputStream("target/screen-" + screen + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // One more second of looper time lets delayed posts start the next activity before it
            // is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text are skipped, and ViewGroups are walked depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
