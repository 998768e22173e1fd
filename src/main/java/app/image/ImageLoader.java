package app.image;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Picture loading of the login screen, by Glide.
 */
public class ImageLoader {

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }
}
