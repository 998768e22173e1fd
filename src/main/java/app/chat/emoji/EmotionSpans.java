/*
 * Turns text containing bracketed emotion codes into a SpannableString in which each code is
 * covered by a square image span. buildSpannableForView derives the image size from a TextView's
 * text size and passes it to buildSpannable. buildSpannable finds codes with a regex, gets a
 * drawable id from EmotionManager for the given EmotionType, and scales the decoded bitmap.
 */
package app.chat.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.zentaria.dallas_core.util.msgutil.emoji.EmotionType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionSpans {
    public static SpannableString buildSpannable(Context context, EmotionType emotionType, int size, String source) {
        SpannableString spannableString = new SpannableString(source);
        Resources res = context.getResources();
        //正则表达式
        String regex = "\\[([\u4e00-\u9fa5\\w])+\\]";
        //patter：正则表达式实例化
        Pattern patter = Pattern.compile(regex);
        Matcher matcher = patter.matcher(spannableString);
        // The span only draws over the matched characters, so the string's text and length stay
        // unchanged.
        while (matcher.find()) {
            String key = matcher.group(); //key  ：[大笑]
            //找到索引
            int start = matcher.start();
            //得到取到的图片id
            Integer imgRes = EmotionManager.getDrawableId(emotionType, key);

            // A code whose image cannot be decoded stays as plain text, because the null check
            // below skips it.
            Bitmap bitmap = BitmapFactory.decodeResource(res, imgRes);
            //判断是否获取到了图片
            if (bitmap != null) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                ImageSpan imageSpan = new ImageSpan(context, scaledBitmap);
                int end = start + key.length();
                spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
        return spannableString;
    }

    public static SpannableString buildSpannableForView(Context context, EmotionType emotionType, TextView textView, String source) {
        // The cast applies before the arithmetic. A text size of 40.5 gives 40, times 13 is 520,
        // and divided by 10 is 52, so images are about 1.3 times the text size.
        int emotionSize = (int) textView.getTextSize() * 13 / 10;
        return buildSpannable(context, emotionType, emotionSize, source);
    }
}
