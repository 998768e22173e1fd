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

import f.c.a.k.k.x.e_2;
import f.c.a.k.m.d.f_2;
import f.c.a.k.m.d.i_2;
import f.c.a.o.h_2;
import f.d.a.a.a.a;

import java.security.MessageDigest;
import java.util.List;

/**
 * Each row shows a member's avatar, name and English name, and sets the nickname view's visibility
 * on every bind.
 */
public class GroupChatAdapter extends a<GroupChatItemBean, BaseViewHolder> {
    public Context context;

    /**
     * One options chain is shared by all rows, with a 10 dp corner radius.
     */
    public h_2 imageOptions = new h_2()
            .g(f.c.a.k.k.h_2.a)
            .p0(new i_2(), new RoundedAvatarTransform(10))
            .a0(300, 300);

    public GroupChatAdapter(Context context, List<GroupChatItemBean> data) {
        super(R.layout.item_group_chat, data);
        this.context = context;
    }

    @Override
    public void L(BaseViewHolder holder, GroupChatItemBean bean) {
        // A local file is tried first, named by the lowercased employee number. The unlowercased
        // number is the fallback passed to BitmapUtils.loadImage.
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + bean.getEmpNo().toLowerCase());
        if (bitmap == null) {
            String avatarUrl = bean.getEmpNo();
            BitmapUtils.loadImage(avatarUrl, holder.getView(R.id.iv_photo),imageOptions,context);
        } else {
            f.c.a.b.u(context)
                    .t(bitmap)
                    .a(imageOptions)
                    .F0(holder.getView(R.id.iv_photo));
        }
        holder.setText(R.id.tv_name,bean.getEmpName());
        holder.setText(R.id.tv_en_name,bean.getEnName());
        // Passing false means not gone, so the nickname view is made visible on every bind,
        // including recycled rows.
        holder.setGone(R.id.tv_nick_name,false);
    }
    /**
     * As a non-static inner class, each instance holds a reference to its adapter.
     */
    public class RoundedAvatarTransform extends f_2 {

        public float radius;

        /**
         * @param radiusDp 圆角半径(dp)
         */
        public RoundedAvatarTransform(int radiusDp) {
            // For example, 10 dp at density 2.0 gives a 20 px corner radius.
            this.radius = radiusDp * Resources.getSystem().getDisplayMetrics().density;
        }

        @Override
        public Bitmap c(e_2 pool, Bitmap toTransform, int outWidth, int outHeight) {
            return cropRoundedBitmap(pool, toTransform);
        }

        public final Bitmap cropRoundedBitmap(e_2 pool, Bitmap source) {
            if (source == null) return null;

            Bitmap result = pool.d(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
            // If the pool returns null, a new bitmap of the source's size is created, so the
            // canvas always has a target.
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
        public void a(MessageDigest messageDigest) {

        }
    }
}
