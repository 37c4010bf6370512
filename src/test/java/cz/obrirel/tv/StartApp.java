package cz.obrirel.tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RobolectricTestRunner;

import cz.obrirel.tv.activity.ActivityMain;
import cz.obrirel.tv.stub.TvApiServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): the app as a user starts it, under Robolectric against the stand-in TV
 * API. Starts the server, launches ActivityMain and each activity the app starts in turn, lets the
 * looper run, then prints the screen's visible texts and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        final TvApiServer server = TvApiServer.start();
        System.setProperty("tv.api.host", server.url());

        Activity activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        for (Intent next; (next = Host.nextStarted()) != null; ) activity = Host.start(next);

        final View screen = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + String.join(" | ", Host.texts(screen)));
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        final File png = new File("target/start-app.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
        server.stop();
    }
}
