/*
 * Fills the item_group_chat row layout with a group member's avatar, name and English name, using
 * the BaseQuickAdapter convert callback. The adapter is declared with a raw type, so convert casts
 * each item to GroupChatItemBean before bindGroupChatItem. Avatars try a local file named by the
 * lowercased employee number and otherwise go through AvatarLoader. Both paths use one
 * RequestOptions that center-crops, applies the inner RoundedCornerTransform and overrides the
 * size to 300 by 300.
 */
package com.zentaria.dallas_mo.message.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import java.security.MessageDigest;
import java.util.List;

public class PTalkGroupChatAdapter extends BaseQuickAdapter {

    /**
     * Avatars go through CenterCrop, then 10 dp rounded corners, and are sized 300 by 300.
     */
    private RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CenterCrop(), new RoundedCornerTransform(10)).override(300, 300);
    /**
     * Passed to Glide and AvatarLoader; BaseQuickAdapter itself gets only the layout id and data.
     */
    private Context context;

    /**
     * The list may be null, as the annotation allows; it is handed straight to BaseQuickAdapter
     * with the item_group_chat layout.
     */
    public PTalkGroupChatAdapter(Context context, @Nullable List<GroupChatItemBean> groupChatItemBeanList) {
        super(R.layout.item_group_chat, groupChatItemBeanList);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Object item) {
        // Every item must be a GroupChatItemBean; any other type throws ClassCastException here.
        bindGroupChatItem(helper, (GroupChatItemBean) item);
    }

    protected void bindGroupChatItem(@NonNull BaseViewHolder helper, GroupChatItemBean item) {
        // The file name is the lowercased employee number. A null bitmap, meaning no file or an
        // undecodable one, selects AvatarLoader instead of direct Glide loading.
        Bitmap empImageBitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + item.getEmpNo().toLowerCase());
        if (empImageBitmap == null) {
            AvatarLoader.loadAvatar(item.getEmpNo(), (ImageView) helper.getView(R.id.iv_photo), requestOptions, context);
        } else {
            Glide.with(context).load(empImageBitmap).apply(requestOptions).into((ImageView) helper.getView(R.id.iv_photo));

        }

        helper.setText(R.id.tv_name, item.getEmpName());
        helper.setText(R.id.tv_en_name, item.getEnName());
        // The nickname view is hidden on every bind, so it never shows in this list.
        helper.setGone(R.id.tv_nick_name, true);
    }

    /**
     * Glide transformation that redraws a bitmap with rounded corners of a fixed pixel radius. It
     * ignores outWidth and outHeight and keeps the input size.
     */
    public class RoundedCornerTransform extends BitmapTransformation {


        private float radius = 0f;

        /**
         * @param dp 圆角半径，单位 dp
         */
        public RoundedCornerTransform(int dp) {
            super();
            // The radius is converted from dp with the system display density: on a density of
            // 3.0, 10 dp gives a radius of 30 px.
            this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return roundBitmap(pool, toTransform);
        }

        /**
         * Draws the source through a clamped BitmapShader onto a same-size ARGB_8888 bitmap,
         * filling only a rounded rectangle. Pixels outside the rounded corners are left as they
         * were in the result bitmap. A null source yields null.
         */
        private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }
            // Reuses a bitmap from Glide's pool when one fits, and allocates a new one only if the
            // pool gives null.
            Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // Because the shader bitmap and the target have the same size, the source maps one to
            // one; CLAMP only matters at the edges.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;

        }

        /**
         * Writes nothing into the digest, so this transformation adds no bytes, not even its
         * radius, to Glide's cache key.
         */
        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        }
    }

}
