/*
 * Turns plain chat text into a styled CharSequence: web-like addresses become clickable spans that
 * open an in-app web-view fragment, and bracketed emoticon tokens found in a static table become
 * scaled drawable images. checkAutoLink fills the table, runs the link pass over every match, then
 * hands the same SpannableString to dealExpression, which walks the emoticon matches recursively.
 * Both passes only attach spans and never change the characters, so the returned text has the same
 * length and content as the input.
 */
package com.zentaria.dallas_mo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;

import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_mo.bean.GridViewItemInfo;
import com.zentaria.dallas_mo.main.FrgWebView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlLinkTextView {

    // 表情map集合 表情和图片对应的关系
    private static HashMap<String, String> emojiMap = new HashMap<>();

    /**
     * 文本加链接解析
     */
    public static CharSequence checkAutoLink(Context context, String text, final DallasFragment fragment) {

        emojiMap.put("[捂脸]", "chat_wulian");
        emojiMap.put("[龇牙]", "chat_chiya");
        emojiMap.put("[大笑]", "chat_daxiao");
        emojiMap.put("[鼓掌]", "chat_guzhang");
        emojiMap.put("[憨笑]", "chat_hanxiao");
        emojiMap.put("[坏笑]", "chat_huaixiao");
        emojiMap.put("[惊讶]", "chat_jingya");
        emojiMap.put("[酷]", "chat_ku");
        emojiMap.put("[流汗]", "chat_liuhan");
        emojiMap.put("[偷笑]", "chat_touxiao");
        emojiMap.put("[笑哭]", "chat_xiaoku");
        emojiMap.put("[愉快]", "chat_yukuai");
        emojiMap.put("[赞]", "chat_zan");
        emojiMap.put("[微笑]", "chat_weixiao");
        emojiMap.put("[吐舌]", "chat_tushe");
        emojiMap.put("[害羞]", "chat_haixiu");
        emojiMap.put("[疑问]", "chat_yiwen");
        emojiMap.put("[皱眉]", "chat_zhoumei");
        emojiMap.put("[猪头]", "chat_zhutou");
        emojiMap.put("[发怒]", "chat_fanu");
        emojiMap.put("[色]", "chat_se");
        emojiMap.put("[失望]", "chat_shiwang");
        emojiMap.put("[脸红]", "chat_lianhong");
        emojiMap.put("[囧]", "chat_jiong");
        emojiMap.put("[调皮]", "chat_tiaopi");
        emojiMap.put("[爱心]", "chat_aixin");
        emojiMap.put("[思考]", "chat_sikao");
        emojiMap.put("[睡觉]", "chat_shuijiao");
        emojiMap.put("[加油]", "chat_jiayou");
        emojiMap.put("[滑稽]", "chat_huaji");
        emojiMap.put("[嘘]", "chat_xu");
        emojiMap.put("[抠鼻]", "chat_koubi");
        emojiMap.put("[惊吓]", "chat_jingxia");
        emojiMap.put("[再见]", "chat_zaijian");
        emojiMap.put("[狗头]", "chat_goutou");
        emojiMap.put("[666]", "chat_liuliuliu");
        emojiMap.put("[100分]", "chat_yibaifen");
        emojiMap.put("[胜利]", "chat_shengli");
        emojiMap.put("[OK]", "chat_ok");
        emojiMap.put("[比心]", "chat_bixin");
        emojiMap.put("[抱拳]", "chat_baoquan");
        emojiMap.put("[我挂断]", "chat_guaduan_me");
        emojiMap.put("[你挂断]", "chat_guaduan_you");

        String regex = "([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://|[wW]{3}\\.|[wW][aA][pP]\\.|[fF][tT][pP]\\.|[fF][iI][lL][eE]\\.)[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
        SpannableString clickableHtmlBuilder = new SpannableString(text);
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(clickableHtmlBuilder);
        while (matcher.find()) {
            // find() yields non-overlapping matches from left to right, and each one gets its own
            // span on the shared SpannableString.
            setClickableSpan(clickableHtmlBuilder, matcher, fragment);
        }

        // Matches any bracketed run without a closing bracket inside, e.g. "[赞]" or "[abc]"; only
        // keys in emojiMap get images, and because the map lookup is case-sensitive, "[ok]"
        // matches the pattern but only "[OK]" is replaced.
        Pattern sinaPatten = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        try {
            // A failure while loading or scaling images is only logged, so the text still comes
            // back with its link spans and any images attached before the failure.
            dealExpression(context, clickableHtmlBuilder, sinaPatten, 0);
        } catch (Exception e) {
            LogUtils.e("Pattern--" + e.getMessage());
        }

        return clickableHtmlBuilder;
    }

    private static void setClickableSpan(SpannableString clickableHtmlBuilder, Matcher matcher, final DallasFragment fragment) {
        final int start = matcher.start();
        final int end = matcher.end();

        final String url = matcher.group();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String mUrl = "";
                if (!TextUtils.isEmpty(url)) {
                    Pattern pattern = Pattern.compile("[hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://");
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.find() && matcher.start() == 0) {
                        mUrl = url;
                    } else {
                        mUrl = "http://" + url;
                    }
                }
                FrgWebView frgWebView = new FrgWebView();
                Bundle bundle = new Bundle();
                GridViewItemInfo gridViewItemInfo = new GridViewItemInfo();
                gridViewItemInfo.setWebUrl(mUrl);
                // FrgWebView receives the address inside a GridViewItemInfo stored under the
                // "itemInfo" key.
                bundle.putSerializable("itemInfo", gridViewItemInfo);
                frgWebView.setArguments(bundle);
                // Starts the page through the delegate of the fragment passed to checkAutoLink, so
                // that fragment must still be attached when the user taps.
                fragment.getSupportDelegate().start(frgWebView);
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 处理表情
     *
     * @param spannableString
     * @param patten
     * @param start
     * @throws Exception
     */
    private static void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start)
            throws Exception {
        // Each call rescans from the start of the text but skips matches that begin before start.
        // It styles only the first token that has both a map entry and a drawable, recurses from
        // that token's end, then breaks, so every styled token costs one level of recursion.
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            if (matcher.start() < start) {
                continue;
            }
            String value = emojiMap.get(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // Resolves the drawable by name in the app's own package; 0 means no such drawable,
            // and the token is left as text.
            int resId = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
            if (resId == 0) {
                continue;
            }
            //通过资源id生成图片
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId );
            //获取手机屏幕密度每寸像素
            DisplayMetrics metric = context.getResources().getDisplayMetrics();
            int densityDpi = metric.densityDpi;
            // The image is a square whose side depends on the density bucket: under 320 dpi 110
            // px, under 480 145 px, under 640 170 px, otherwise 200 px; e.g. 440 dpi gives
            // 145x145, and the source aspect ratio is not kept.
            int dstLength = 200;
            if (densityDpi < 320) {
                dstLength = 110;
            } else if (densityDpi < 480) {
                dstLength = 145;
            } else if (densityDpi < 640) {
                dstLength = 170;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, dstLength, dstLength, true);

            ImageSpan imageSpan = new ImageSpan(bitmap);
            // start plus key length equals matcher.end(), because key is the whole match.
            int end = matcher.start() + key.length();
            spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Recurses only when characters remain after this token; a token at the very end
            // finishes the scan.
            if (end < spannableString.length()) {
                // 如果整个字符串还未验证完，则继续。。
                dealExpression(context, spannableString, patten, end);
            }
            // The recursive call has already handled every later match, so this loop stops instead
            // of visiting them again.
            break;
        }
    }
}
