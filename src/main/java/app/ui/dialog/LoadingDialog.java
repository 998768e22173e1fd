/*
 * Full-screen, non-cancelable dialog that shows the icon of the app a share came from next to the
 * bundled logo. The icon is chosen in loadImages from the JSON share data passed to the
 * constructor, and onCreate calls loadImages right after inflating the layout.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.ShareIportalBean;

import app.prefs.AppPrefs;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class LoadingDialog extends Dialog {

    public final Context context;

    public ImageView appImage;

    public ImageView xxtImage;

    /**
     * 放大缩小图片的属性
     */
    public RequestOptions imageOptions = new RequestOptions().transforms(
            new CenterCrop(),
            new RoundedCorners(20));

    /**
     * JSON for a ShareIportalBean; when it is empty, loadImages leaves both images unset.
     */
    public String shareData = "";

    public LoadingDialog(Context context, String shareData) {
        super(context, R.style.dialog);

        this.context = context;
        this.shareData = shareData;
    }

    public final void loadImages() {
        appImage = (ImageView) findViewById(R.id.img_app);
        xxtImage = (ImageView) findViewById(R.id.img_xxt);

        if (!TextUtils.isEmpty(shareData)) {
            ShareIportalBean shareBean = JSON.parseObject(shareData,
                    ShareIportalBean.class);

            // Icon choice order: no thumbnail gives the bundled default; otherwise a stored
            // share-app icon URL wins, then the bundled icon for "com.tencent.mm", then the
            // thumbnail parsed as a URI.
            if (TextUtils.isEmpty(shareBean.getThumbImage())) {
                Glide.with(context).load(R.mipmap.iportal).apply(imageOptions).into(appImage);
            } else {
                String iconUrl = AppPrefs.getShareAppIcon();

                if (!TextUtils.isEmpty(iconUrl)) {
                    Glide.with(context).load(iconUrl).apply(imageOptions).into(appImage);
                } else {
                    if ("com.tencent.mm".equals(shareBean.getThumbImage())) {
                        Glide.with(context).load(R.mipmap.ic_wx).apply(imageOptions).into(appImage);
                    } else {
                        Glide.with(context).load(Uri.parse(shareBean.getThumbImage())).apply(imageOptions).into(appImage);
                    }
                }
            }

            Glide.with(context).load(R.mipmap.logo).into(xxtImage);
        }
    }

    /**
     * 初始化界面并加载图片
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置内容区域为自定义布局
        this.setContentView(R.layout.forward_loading_dialog);
        this.setCancelable(false);

        loadImages();

        // Applied after setContentView so the window fills the screen in both dimensions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void show() {
        super.show();
    }
}
