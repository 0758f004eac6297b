/*
 * The start (the host's part, not a test): Robolectric creates MainActivity as Android's launcher
 * would, with the stand-in servers and phone, then the screen is saved as target/start.png and its
 * texts are printed. With -Dkey=... the key is typed and submitted, and the reply is printed too.
 * Run: mvn -B -Pstart test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.garlatix.v2;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        new AppHarness();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        AppHarness.waitFor(() -> AppHarness.find(root, "เข้าใช้งาน") != null);
        String key = System.getProperty("key");
        if (key != null) {
            for (View v : root.getTouchables()) {
                if (v instanceof EditText) {
                    ((EditText) v).setText(key);
                }
            }
            AppHarness.click(root, "เข้าใช้งาน");
            AppHarness.waitFor(() -> AppHarness.find(root, "เข้าใช้งาน") != null);
        }
        AppHarness.waitFor(() -> true);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN TEXTS: " + AppHarness.texts(root));
    }
}
