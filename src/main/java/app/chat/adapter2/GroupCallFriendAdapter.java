/*
 * Feeds an AdapterView with friends' avatars for a group call, one ImageView per friend. Each row
 * first decodes a local avatar file named after the lowercased employee number, and falls back to
 * BitmapUtils.loadImage with the unchanged number when nothing decodes. Both paths apply one
 * shared RequestOptions whose custom transform redraws the image with rounded corners.
 * updateFriends swaps the backing list and triggers a redraw.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.common2.BitmapUtils;
import app.util.file.FileUtils2;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.agora.GroupVideoBean;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import java.security.MessageDigest;
import java.util.List;

public class GroupCallFriendAdapter extends BaseAdapter {
    public Context context;
    public List<GroupVideoBean.FriendsListBean> friends;
    
    // 图片选项
    public RequestOptions imageOptions;

    /**
     * Keeps the caller's list reference and builds options shared by all rows: disk caching, a
     * 300x300 target, a center-crop to fill it, then 10 dp corners.
     */
    public GroupCallFriendAdapter(Context context, List<GroupVideoBean.FriendsListBean> friends) {
        this.context = context;
        this.friends = friends;

        // 初始化图片选项
        imageOptions = new RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .transform(new CenterCrop(), new RoundedCornerTransform(10))
                .override(300, 300);
    }

    /**
     * Notifying makes the view re-read getCount and getView; a null list shows zero rows.
     */
    public void updateFriends(List<GroupVideoBean.FriendsListBean> newFriends) {
        this.friends = newFriends;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friends == null ? 0 : friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AvatarHolder holder;

        // Inflates only when no recycled row is passed in; the holder kept as the tag lets reused
        // rows skip findViewById.
        if (convertView == null) {
            holder = new AvatarHolder();
            convertView = View.inflate(context, R.layout.item_group_call_friend_state, null);

            holder.avatar = convertView.findViewById(R.id.iv_head);

            convertView.setTag(holder);
        } else {
            holder = (AvatarHolder) convertView.getTag();
        }

        // 设置数据
        GroupVideoBean.FriendsListBean friend = friends.get(position);

        // 加载头像 - 优先使用本地文件
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" +
                friend.getEmpNo().toLowerCase());
        // decodeFile yields null when the file is missing or unreadable, e.g. empNo "AB12" with no
        // "<avatarDir>/ab12"; the lowercase form is used only for the file name.
        if (bitmap == null) {
            String avatarUrl = friend.getEmpNo();
            BitmapUtils.loadImage(avatarUrl, holder.avatar, imageOptions, context);
        } else {
            // Routing the decoded bitmap through Glide applies the same crop and corners as the
            // fallback path.
            com.bumptech.glide.Glide.with(context)
                    .load(bitmap)
                    .apply(imageOptions)
                    .into(holder.avatar);
        }

        return convertView;
    }

    public static class AvatarHolder {

        public ImageView avatar;
    }


    /**
     * 圆角变换类
     */
    public static class RoundedCornerTransform extends BitmapTransformation {

        public float radius;

        /**
         * @param radiusDp 圆角半径(dp)
         */
        public RoundedCornerTransform(int radiusDp) {
            // Converts dp to pixels with the system density, so no Context is needed; at density
            // 3.0 a 10 dp radius becomes 30 px.
            this.radius = radiusDp * Resources.getSystem().getDisplayMetrics().density;
        }

        @Override
        public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Ignores outWidth and outHeight; the output keeps the input's size, which after
            // CenterCrop is the 300x300 target.
            return cropRoundedBitmap(pool, toTransform);
        }

        public final Bitmap cropRoundedBitmap(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            Bitmap result = pool.get(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP,
                    BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);

            // The rectangle matches the source exactly, so the clamped shader maps pixels one to
            // one; ARGB_8888 keeps the corners outside it transparent and anti-aliasing smooths
            // the curves.
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {

        }
    }
}
