package com.welrovan.smart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here: resolves the HOME intent as the system does, starts that activity with
 * three installed apps, and writes a screenshot of the home screen to target/home.png.
 * Run with: mvn -B test -Dtest=StartHome
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHome {

    @Test
    public void start() throws Exception {
        LauncherTest.installApp("org.example.mail", "Mail");
        LauncherTest.installApp("org.example.camera", "Camera");
        LauncherTest.installApp("org.example.notes", "Notes");

        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0);
        assertEquals(Launcher.class.getName(), info.activityInfo.name);

        home.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().visible().get();
        LauncherTest.waitFor(() -> LauncherTest.iconLabels(launcher.getWorkspace()).contains("Notes"));
        assertTrue(LauncherTest.iconLabels(launcher.getWorkspace()).contains("Notes"));

        View decor = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The launcher's window is transparent over the wallpaper; a dark backdrop stands for it.
        canvas.drawColor(Color.rgb(0x26, 0x32, 0x38));
        decor.draw(canvas);
        File out = new File("target/home.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Home screen: " + out.getAbsolutePath());
    }
}
