/*
 * Supplies images for HTML text shown in a TextView, fitting each into a display-derived box
 * without ever enlarging it. Base64 data URIs are decoded at once and returned already sized. Any
 * other source returns an empty placeholder while Glide loads it; the load callback sizes the
 * placeholder, hands it the image and re-sets the text. The context must be an Activity, because
 * getDisplayRect casts it to one.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import app.common2.AppUtils;
import com.bumptech.glide.request.target.SimpleTarget;

public class HtmlImageGetter implements Html.ImageGetter {

     private final Context context;
     TextView textView;

    public HtmlImageGetter(View txtV, Context context) {
        this.context = context;
        this.textView=(TextView)txtV;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;

        int screenHeight = dm.heightPixels;

    }

    @Override
    public Drawable getDrawable(String source) {

        // Null or empty sources yield no drawable, so no image is shown for them.
        if(TextUtils.isEmpty(source)) {
            return null;
        }
        else if(source.matches("data:image.*base64.*")) {
            // Strips the data-URI prefix up to the word base64 and decodes the remainder into a
            // bitmap.
            byte[] decodedString = Base64.decode(source.replaceAll("data:image.*base64", ""), Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0,
                    decodedString.length);

            BitmapDrawable bitMapDrawable = new BitmapDrawable(context.getResources(), bmp);
            Rect rect = getDisplayRect(context);
            int width =  rect.width() - AppUtils.dp2px(context,60.0F);
            int height =  rect.height();
            // Scale down to fit the display, never scale up
            double inSampleSize = Math.max((double)bitMapDrawable.getIntrinsicWidth() / (double)width,(double)bitMapDrawable.getIntrinsicHeight() / (double)height);
                 if(inSampleSize < 1){
                     inSampleSize = 1;
                 }
                 final double item = inSampleSize;
            bitMapDrawable.setBounds(0, 0, (int)(bitMapDrawable.getIntrinsicWidth() / item), (int)(bitMapDrawable.getIntrinsicHeight() / item));
            return bitMapDrawable;
        }
        else {

            // It is returned with empty bounds, so it takes no space and draws nothing until the
            // Glide callback fills it.
            final ScaledBitmapDrawable placeholderDrawable = new ScaledBitmapDrawable();
             com.bumptech.glide.Glide.with(context).load(source).into(new SimpleTarget<Drawable>() {
                 @Override
                 public void onResourceReady(Drawable placeholder, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                     Rect rect = getDisplayRect(context);
                     int width =  rect.width() - AppUtils.dp2px(context,60.0F);
                     int height =  rect.height();
                     double inSampleSize = Math.max((double)placeholder.getIntrinsicWidth() / (double)width,(double)placeholder.getIntrinsicHeight() / (double)height);

                     if(inSampleSize < 1){
                         inSampleSize = 1;
                     }
                     int imgwidth = (int)(placeholder.getIntrinsicWidth() / inSampleSize);
                    int imgheight = (int)(placeholder.getIntrinsicHeight() / inSampleSize);

                     placeholderDrawable.setBounds(0, 0, imgwidth,imgheight);
                     // Bounds are set before the image is attached, so draw always finds sized
                     // bounds once it sees an image.
                     placeholderDrawable.drawable = placeholder;

                     // Re-set the text so the view picks up the new bounds
                     textView.invalidate();
                     textView.setText(textView.getText());
                 }
             });
            return placeholderDrawable;
        }

    }

    // Placeholder that draws the loaded image once it is available
    private static class ScaledBitmapDrawable extends BitmapDrawable {
        /**
         * Assigned only in the Glide callback; it stays null until the load finishes.
         */
        public Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if(drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap b = bitmapDrawable.getBitmap();
                // Bitmap images are rescaled to the bounds on every draw without filtering. Other
                // drawables are stretched instead by giving them the same bounds.
                Bitmap bitmap = Bitmap.createScaledBitmap(b, getBounds().width(), getBounds().height(), false);
                canvas.drawBitmap(bitmap,0,0,getPaint());
            } else if(drawable!=null) {
                drawable.setBounds(getBounds());
                drawable.draw(canvas);
            }
        }
    }

    public Rect getDisplayRect(Context context) {
        int w =  ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        return new Rect(0, 0, w, w*2); // Screen width, twice as tall
    }
}
