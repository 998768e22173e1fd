package app.chat.adapter2;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import f.c.a.o.g_2;
import f.c.a.o.k.j_2;

public class GlideLoadListener implements g_2<Drawable> {

    public final ImageBindTask imageBindTask;

    public GlideLoadListener(ImageBindTask imageBindTask) {
        this.imageBindTask = imageBindTask;
    }


    @Override
    public boolean e(GlideException e, Object model, j_2<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean g(Drawable resource, Object model, j_2<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        ChatMessageAdapter.getPresenter(imageBindTask.chatAdapter).onImageLoaded();
        return false;
    }
}
