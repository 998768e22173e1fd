/*
 * Binds group chat member rows in a BaseQuickAdapter: avatar, Chinese name and English name. The
 * avatar comes from a local file named after the lowercased employee number when it decodes,
 * otherwise from BitmapUtils.loadImage with the unchanged number, and both routes share one
 * RequestOptions ending in a rounded-corner transform.
 */
package app.chat.adapter2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import app.common2.BitmapUtils;
import app.util.file.FileUtils2;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.security.MessageDigest;
import java.util.List;

public class GroupChatAdapter extends BaseQuickAdapter<GroupChatItemBean, BaseViewHolder> {
    public Context context;

    /**
     * Shared by every row: disk caching for all data, a 300x300 target, a center-crop, then
     * corners of 10 dp converted to pixels.
     */
    public RequestOptions imageOptions = new RequestOptions()
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
            .transform(new CenterCrop(), new RoundedAvatarTransform(10))
            .override(300, 300);

    public GroupChatAdapter(Context context, List<GroupChatItemBean> data) {
        super(R.layout.item_group_chat, data);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder holder, GroupChatItemBean bean) {
        // decodeFile yields null when "<avatarDir>/<lowercased empNo>" is absent or unreadable,
        // which sends the row to the loadImage path.
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + bean.getEmpNo().toLowerCase());
        if (bitmap == null) {
            String avatarUrl = bean.getEmpNo();
            BitmapUtils.loadImage(avatarUrl, holder.getView(R.id.iv_photo),imageOptions,context);
        } else {
            com.bumptech.glide.Glide.with(context)
                    .load(bitmap)
                    .apply(imageOptions)
                    .into((android.widget.ImageView) holder.getView(R.id.iv_photo));
        }
        holder.setText(R.id.tv_name,bean.getEmpName());
        holder.setText(R.id.tv_en_name,bean.getEnName());
        // Passing false sets the nickname view visible rather than gone.
        holder.setGone(R.id.tv_nick_name,false);
    }
    /**
     * Inner class, so each instance holds a reference to the adapter; it paints the source through
     * a clamped BitmapShader into a same-size rounded rectangle.
     */
    public class RoundedAvatarTransform extends BitmapTransformation {

        public float radius;

        /**
         * @param radiusDp 圆角半径(dp)
         */
        public RoundedAvatarTransform(int radiusDp) {
            // Radius in pixels from the system density, e.g. 10 dp at density 2.0 gives 20 px.
            this.radius = radiusDp * Resources.getSystem().getDisplayMetrics().density;
        }

        @Override
        public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return cropRoundedBitmap(pool, toTransform);
        }

        public final Bitmap cropRoundedBitmap(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            Bitmap result = pool.get(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
            // Falls back to a fresh bitmap when the pool yields none, so the Canvas always has a
            // target.
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                        Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP,
                    BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);

            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {

        }
    }
}
