/*
 * Serves stubs/backend/data on port 80, launches the app from StartActivity, and builds
 * MainActivity once launching is done. When the home list has loaded, it draws the decor view with
 * native graphics into a bitmap, saves it as target/home.png and prints the screen's texts. If the
 * first launch leads to the questionnaire, the launch is run once more. The server is stopped even
 * when a step fails.
 */
package com.evtanix.stocknews;

import static com.evtanix.stocknews.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.backend.NewsServer;

/**
 * The README's start command (not part of the test run): serves stubs/backend/data, launches the app from its
 * launcher, follows it to the home screen, then saves target/home.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void run() throws Exception {
        NewsServer server = NewsServer.start(new File("stubs/backend/data"), 80);
        try {
            // The screen a launch leads to is used only to spot the questionnaire; MainActivity is
            // built directly below either way.
            Class<?> next = launch();
            if (next == QuestionActivity.class) {
                System.out.println("First launch opened the questionnaire; launching again.");
                next = launch();
            }
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View screen = main.getWindow().getDecorView();
            android.widget.ListView picks = main.<com.handmark.pulltorefresh.library.PullToRefreshListView>findViewById(
                    R.id.ptrlistView).getRefreshableView(); // the first page's list, on screen
            // Waits until the screen text contains "[" and position 1 of the list holds a JrtjNews
            // item, so the picture shows loaded content.
            waitUntil(() -> texts(screen).contains("[") && picks.getCount() > 1
                    && picks.getItemAtPosition(1) instanceof com.evtanix.stocknews.entity.JrtjNews);
            settle(1000);
            // The bitmap takes the decor view's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Home screen saved to target/home.png; its texts:\n" + texts(screen));
        } finally {
            server.stop();
        }
    }

    /** Starts the launcher activity, lets its background work finish, and answers the screen it opens. */
    private static Class<?> launch() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Two seconds let background work finish, then three seconds of main looper time let a
        // delayed jump run. If nothing was started, reading next's component throws.
        settle(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(start).getNextStartedActivity();
        return Class.forName(next.getComponent().getClassName());
    }
}
