package com.solnonia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solnonia.testsupport.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The start (README): {@code mvn -q test -Dtest=AppLauncher}. Starts the fleet-server stand-in,
 * starts the manifest's launcher activity and goes the way a user goes: accepts the EULA, logs in
 * as the stand-in's driver (driver1 / driver1pass), waits for the settings sync and the splash
 * screen; then prints the screen reached and writes its screenshot to app-launcher.png in the
 * build directory. Plain {@code mvn test} skips this class (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        TestSession.loginDriver();
        Activity screen = TestSession.startNext();
        TestSession.idle();

        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The build directory holds the resources the build gave Robolectric.
        Properties config = new Properties();
        try (InputStream in = AppLauncher.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File png = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "app-launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
        System.out.println("Screenshot: " + png);
    }
}
