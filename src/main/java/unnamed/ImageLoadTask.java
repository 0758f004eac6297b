/*
 * Loads a Roblox user's avatar on the worker pool: the core gives the image URL for the user id,
 * the image is fetched and decoded, and it is shown over the initials if the tab has not changed
 * since (token). Any failure leaves the initials.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatix.v2.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageLoadTask implements Runnable {
    private final MainActivity activity;
    private final String uid;
    private final int token;
    private final ImageView pic;

    public ImageLoadTask(MainActivity activity, String uid, int token, ImageView pic, TextView initials) {
        this.activity = activity;
        this.uid = uid;
        this.token = token;
        this.pic = pic;
    }

    @Override
    public void run() {
        try {
            String url = CoreCall.call(activity, "avatar_url", uid);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            Bitmap bitmap;
            try (InputStream in = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
            if (bitmap == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                if (token == activity.loadToken) {
                    pic.setImageBitmap(bitmap);
                    pic.setVisibility(View.VISIBLE);
                }
            });
        } catch (Throwable ignored) {
            // No avatar: the initials stay.
        }
    }
}
