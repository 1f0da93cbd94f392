/*
 * Drives the app end to end under Robolectric. A created PlayerService's binder is registered for
 * MainActivity's bindService, the activity is launched through the package's launch intent, and a
 * station is tapped. The test then waits for the service's broadcasts to reach the status line,
 * checks the notification's content intent and the Settings menu, and tears both down. The
 * assertions assume the raw station list has three entries, with the first two named as checked.
 */
package com.galmeza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would: PlayerService created and bound, MainActivity launched from the
 * launcher. Writes a screenshot of the playlist to target/main-activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void listsTheStationsPlaysTheTappedOneAndFollowsTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        // With this mapping, the activity's bindService receives the real service binder, so
        // onServiceConnected can cast it and pass the station list.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.get().onBind(null));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        // Idling delivers the queued onServiceConnected, so playerService is set before the tap.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.stations);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Sample HLS Radio", list.getAdapter().getItem(0));
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The title of row 1 shows that the tapped index reached the service.
        assertEquals("Sample MP3 Radio", notification.extras.getString(Notification.EXTRA_TITLE));
        // The sample URLs are unreachable here and InternetChecker's setting is a closed port: the
        // status line follows the service from the tap to its network failure broadcast.
        TextView status = activity.findViewById(R.id.status);
        // Polls for up to 20 seconds, idling the main looper every 10 ms, because the probe and
        // stream attempts run on other threads and post their results back to that looper.
        for (long end = System.currentTimeMillis() + 20000; !status.getText().toString().endsWith("Network_Failure")
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Sample MP3 Radio: Network_Failure", status.getText().toString());
        screenshot(activity.getWindow().getDecorView());

        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Item id 1 is MENU_SETTINGS.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(PreferencesActivityScenario1.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        controller.destroy();
        service.destroy();
        // Empty only if onDestroy's unbindService ran.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    /**
     * Draws the laid-out decor view into a bitmap of its own size; the NATIVE graphics mode gives
     * real pixels, and the target directory must already exist.
     */
    private static void screenshot(View view) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
