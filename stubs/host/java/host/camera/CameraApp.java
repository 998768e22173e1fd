// Stand-in for the phone's camera app (the host part a device has; Robolectric has none): it answers
// MediaStore.ACTION_IMAGE_CAPTURE as a camera app does, without a lens: the "photo" is a drawn picture
// (sky, ground and the time it was taken). With EXTRA_OUTPUT the JPEG is written to that Uri and the
// answer is RESULT_OK without data; without it a small bitmap comes back in the "data" extra.
// The start program (src/start) registers it for ACTION_IMAGE_CAPTURE; tests may start it the same way.
package host.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraApp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap photo = shoot(640, 480);
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output == null) {
            setResult(RESULT_OK, new Intent().putExtra("data", Bitmap.createScaledBitmap(photo, 160, 120, true)));
        } else {
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK);
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }

    private static Bitmap shoot(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(Color.rgb(120, 180, 235));
        paint.setColor(Color.rgb(90, 150, 70));
        canvas.drawRect(0, height * 2 / 3f, width, height, paint);
        paint.setColor(Color.rgb(250, 210, 60));
        canvas.drawCircle(width * 0.8f, height * 0.25f, height / 10f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 12f);
        canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), width * 0.05f, height * 0.9f, paint);
        return photo;
    }
}
