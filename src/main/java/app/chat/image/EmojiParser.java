/*
 * Turns bracketed tokens in chat text into inline images. parseEmoji fills two static maps from
 * token to drawable resource name, wraps the text in a SpannableString and runs two passes with
 * the same bracket pattern. The first pass uses the emoji map and draws small images about 1.3
 * times the size of 14sp text; the second pass uses the other map and draws images 5.3 times that
 * size. Each pass finds the drawable by name, decodes and scales it, and covers the token with an
 * ImageSpan. An exception in either pass is logged, and the spans set before it are kept.
 */
package app.chat.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import app.config.HorizontalAnimFragment;
import app.log.DebugLog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser {

    /**
     * Public static and shared by every caller; empty until parseEmoji first runs. Keys include
     * the brackets exactly as they appear in the text.
     */
    public static HashMap<String, String> emojiDrawables = new HashMap<>();
    public static HashMap<String, String> textImageDrawables = new HashMap<>();
    private static final HashMap<String, String> photoImageDrawables = new HashMap<>();

    public static CharSequence parseEmoji(Context context, String code, HorizontalAnimFragment fragment) {
        // The maps are filled again on every call; put replaces the value for an existing key, so
        // their size does not grow.
        emojiDrawables.put("[捂脸]", "chat_wulian");
        emojiDrawables.put("[笑哭]", "chat_xiaoku");
        emojiDrawables.put("[偷笑]", "chat_touxiao");
        emojiDrawables.put("[流泪]", "chat_liulei");
        emojiDrawables.put("[愉快]", "chat_yukuai");
        emojiDrawables.put("[龇牙]", "chat_chiya");
        emojiDrawables.put("[酷]", "chat_ku");
        emojiDrawables.put("[憨笑]", "chat_hanxiao");
        emojiDrawables.put("[大笑]", "chat_daxiao");
        emojiDrawables.put("[惊讶]", "chat_jingya");
        emojiDrawables.put("[流汗]", "chat_liuhan");
        emojiDrawables.put("[坏笑]", "chat_huaixiao");
        emojiDrawables.put("[鼓掌]", "chat_guzhang");
        emojiDrawables.put("[害羞]", "chat_haixiu");
        emojiDrawables.put("[疑问]", "chat_yiwen");
        emojiDrawables.put("[吐舌]", "chat_tushe");
        emojiDrawables.put("[微笑]", "chat_weixiao");
        emojiDrawables.put("[皱眉]", "chat_zhoumei");
        emojiDrawables.put("[发怒]", "chat_fanu");
        emojiDrawables.put("[色]", "chat_se");
        emojiDrawables.put("[失望]", "chat_shiwang");
        emojiDrawables.put("[脸红]", "chat_lianhong");
        emojiDrawables.put("[囧]", "chat_jiong");
        emojiDrawables.put("[调皮]", "chat_tiaopi");
        emojiDrawables.put("[思考]", "chat_sikao");
        emojiDrawables.put("[睡觉]", "chat_shuijiao");
        emojiDrawables.put("[加油]", "chat_jiayou");
        emojiDrawables.put("[滑稽]", "chat_huaji");
        emojiDrawables.put("[嘘]", "chat_xu");
        emojiDrawables.put("[抠鼻]", "chat_koubi");
        emojiDrawables.put("[惊吓]", "chat_jingxia");
        emojiDrawables.put("[再见]", "chat_zaijian");
        emojiDrawables.put("[666]", "chat_liuliuliu");
        emojiDrawables.put("[天崩地裂]", "chat_broken");
        emojiDrawables.put("[左哼哼]", "chat_zuohengheng");
        emojiDrawables.put("[右哼哼]", "chat_youhengheng");
        emojiDrawables.put("[可怜]", "chat_kelian");
        emojiDrawables.put("[沧桑]", "chat_cangshang");
        emojiDrawables.put("[吃瓜]", "chat_chigua");
        emojiDrawables.put("[天啊]", "chat_tiana");
        emojiDrawables.put("[吐血]", "chat_tuxue");
        emojiDrawables.put("[托腮]", "chat_tuosai");
        emojiDrawables.put("[多谢捧场]", "chat_duoxiepengchang");
        emojiDrawables.put("[告辞]", "chat_gaoci");
        emojiDrawables.put("[敲打]", "chat_qiaoda");
        emojiDrawables.put("[生无可恋]", "chat_no_love");

        emojiDrawables.put("[太阳]", "chat_taiyang");
        emojiDrawables.put("[月亮]", "chat_yueliang");
        emojiDrawables.put("[咖啡]", "chat_coffee");
        emojiDrawables.put("[爱心]", "chat_aixin");
        emojiDrawables.put("[心碎]", "chat_xinsui");
        emojiDrawables.put("[玫瑰]", "chat_meigui");
        emojiDrawables.put("[凋落]", "chat_diaoluo");

        emojiDrawables.put("[狗头]", "chat_goutou");
        emojiDrawables.put("[猪头]", "chat_zhutou");
        emojiDrawables.put("[赞]", "chat_zan");
        emojiDrawables.put("[胜利]", "chat_shengli");
        emojiDrawables.put("[OK]", "chat_ok");
        emojiDrawables.put("[抱拳]", "chat_baoquan");
        emojiDrawables.put("[比心]", "chat_bixin");
        emojiDrawables.put("[握手]", "chat_shake");
        emojiDrawables.put("[向左]", "chat_zuo");
        emojiDrawables.put("[向上]", "chat_shang");
        emojiDrawables.put("[向下]", "chat_xia");
        emojiDrawables.put("[向右]", "chat_you");
        emojiDrawables.put("[强壮]", "chat_qiangzhuang");
        emojiDrawables.put("[看]", "chat_kan");
        emojiDrawables.put("[足迹]", "chat_jiaoyin");
        emojiDrawables.put("[小丑]", "chat_xiaochou");
        emojiDrawables.put("[100分]", "chat_yibaifen");
        emojiDrawables.put("[六六六]", "chat_liuliuliu_new");
        emojiDrawables.put("[UP]", "chat_up");
        emojiDrawables.put("[VS]", "chat_vs");
        emojiDrawables.put("[New]", "chat_new");
        emojiDrawables.put("[感叹号]", "chat_tanhao");
        emojiDrawables.put("[问号]", "chat_wenhao");
        emojiDrawables.put("[勾选]", "chat_dagou");
        emojiDrawables.put("[警告]", "chat_jinggao");
        emojiDrawables.put("[禁止]", "chat_jinzhi");
        emojiDrawables.put("[红色方块]", "chat_hongsefangkuai");
        emojiDrawables.put("[黑色方块]", "chat_hesefangkuai");
        emojiDrawables.put("[火焰]", "chat_huoyan");

        emojiDrawables.put("[爆炸]", "chat_yanhuasan");
        emojiDrawables.put("[烟花]", "chat_yanhuaer");
        emojiDrawables.put("[鞭炮]", "chat_bianpao");
        emojiDrawables.put("[庆祝]", "chat_qingzhu");
        emojiDrawables.put("[礼物]", "chat_liwu");
        emojiDrawables.put("[祝贺]", "chat_zhufu");
        emojiDrawables.put("[星光]", "chat_xingguang");
        emojiDrawables.put("[星星]", "chat_xingxing");
        emojiDrawables.put("[闪电]", "chat_xiaoai");
        emojiDrawables.put("[彩虹]", "chat_caihong");
        emojiDrawables.put("[灯泡]", "chat_dengpao");
        emojiDrawables.put("[积分]", "chat_jifen");
        emojiDrawables.put("[王冠]", "chat_huangguan");

        emojiDrawables.put("[铃铛]", "chat_lingdang");
        emojiDrawables.put("[盾牌]", "chat_dunpai");
        emojiDrawables.put("[奖杯]", "chat_jiangbei");
        emojiDrawables.put("[第一名]", "chat_diyiming");
        emojiDrawables.put("[第二名]", "chat_dierming");
        emojiDrawables.put("[第三名]", "chat_disanming");

        emojiDrawables.put("[日历]", "chat_rili");
        emojiDrawables.put("[列表]", "chat_qingdan");
        emojiDrawables.put("[报纸]", "chat_baozhi");

        emojiDrawables.put("[邮件]", "chat_xinfeng");
        emojiDrawables.put("[气泡]", "chat_qipao");
        emojiDrawables.put("[时钟]", "chat_shizhong");
        emojiDrawables.put("[闹钟]", "chat_naozhong");
        emojiDrawables.put("[大头针]", "chat_tuding");
        emojiDrawables.put("[喇叭]", "chat_laba");
        emojiDrawables.put("[麦克风]", "chat_huatong");
        emojiDrawables.put("[干杯]", "chat_ganbei");
        emojiDrawables.put("[学士帽]", "chat_xueshimao");

        emojiDrawables.put("[糖果]", "chat_tangguo");
        emojiDrawables.put("[蛋糕]", "chat_dangao");
        emojiDrawables.put("[苹果]", "chat_pingguo");
        emojiDrawables.put("[柿子]", "chat_shishiruyi");
        emojiDrawables.put("[幸运四叶草]", "chat_xingyunshiyecao");
        emojiDrawables.put("[火箭]", "chat_huojian");
        emojiDrawables.put("[列车前部]", "chat_chetou");
        emojiDrawables.put("[列车中部]", "chat_cheshen");
        emojiDrawables.put("[列车后部]", "chat_chewei");
        emojiDrawables.put("[循环]", "chat_xunhuan");
        emojiDrawables.put("[地球]", "chat_diqiu");
        emojiDrawables.put("[小小]", "chat_xiaoxiao");

        emojiDrawables.put("[人工智能]", "chat_ai");
        emojiDrawables.put("[爱口袋]", "chat_aikoudai");
        emojiDrawables.put("[我挂断-语音]", "chat_guaduan_me");
        emojiDrawables.put("[你挂断-语音]", "chat_guaduan_you");
        emojiDrawables.put("[我挂断-视频]", "chat_guaduan_v_me");
        emojiDrawables.put("[你挂断-视频]", "chat_guaduan_v_you");

        // Text-image tokens live in a separate map so the second pass can render them at the
        // larger size.
        textImageDrawables.put("[谢谢捧场-图文]", "chat_xiexiepengchang_pic");
        textImageDrawables.put("[收到-图文]", "chat_shoudao_pic");
        textImageDrawables.put("[谢谢-图文]", "chat_xiexie_pic");
        textImageDrawables.put("[好的-图文]", "chat_haode_pic");
        textImageDrawables.put("[垂头丧气-图文]", "chat_chuitousangqi_pic");
        textImageDrawables.put("[拜托-图文]", "chat_please_pic");
        textImageDrawables.put("[崇拜-图文]", "chat_admire_pic");
        textImageDrawables.put("[惊喜-图文]", "chat_suprise_pic");
        textImageDrawables.put("[生无可恋-图文]", "chat_no_love_pic");
        textImageDrawables.put("[再见-图文]", "chat_bye_pic");
        textImageDrawables.put("[目瞪口呆-图文]", "chat_what_pic");
        textImageDrawables.put("[失去理智-图文]", "chat_go_mad_pic");
        textImageDrawables.put("[联系我-图文]", "chat_call_me_pic");

        textImageDrawables.put("[谢谢捧场-文字]", "chat_xiexiepengchang_text");
        textImageDrawables.put("[收到-文字]", "chat_shoudao_text");
        textImageDrawables.put("[谢谢-文字]", "chat_xiexie_text");
        textImageDrawables.put("[好的-文字]", "chat_haode_text");
        textImageDrawables.put("[拜托-文字]", "chat_please_text");
        textImageDrawables.put("[惊喜-文字]", "chat_suprise_text");
        textImageDrawables.put("[再见-文字]", "chat_bye_text");
        textImageDrawables.put("[目瞪口呆-文字]", "chat_what_text");
        textImageDrawables.put("[联系我-文字]", "chat_call_me_text");

        // All spans are attached to this copy, which is what the method returns.
        SpannableString src = new SpannableString(code);
        String urlRegex = "([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://|[wW]{3}.|[wW][aA][pP].|[fF][tT][pP].|[fF][iI][lL][eE].)"
                + "[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
        Pattern patternUrl = Pattern.compile(urlRegex);
        patternUrl.matcher(src);

        // Matches '[' then one or more characters other than ']' then ']', e.g. in "hi[OK]!" it
        // finds "[OK]" at 2 to 6. Case-insensitivity only affects matching; the map lookup is
        // exact, so "[ok]" matches the pattern but has no entry.
        String regex = "\\[[^\\]]+\\]";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        try {
            // Emoji spans are set first, then text-image spans; the two maps share no keys, so
            // each token gets at most one span.
            replaceEmojiSpans(context, src, pattern, 0);
            replaceTextImageSpans(context, src, pattern, 0);

        } catch (Exception e) {
            // On failure src is still returned, carrying whatever spans were set before the
            // exception.
            DebugLog.logErrorDefault("Pattern--" + e.getMessage());
        }

        return src;
    }


    /**
     * Spans the first mapped token at or after start, then calls itself from that token's end and
     * stops. For "x[OK]y[UP]" the first call spans 1 to 5 and recurses with start 5; that call
     * skips [OK], spans [UP] at 6 to 10 and stops because 10 equals the length. Every level uses a
     * new matcher that scans from index 0, and the recursion goes one level deeper for each
     * spanned token.
     */
    public static void replaceEmojiSpans(Context context, SpannableString src, Pattern pattern, int start) throws Exception {
        Matcher ma = pattern.matcher(src);
        while (ma.find()) {
            String token = ma.group();
            // Matches before start were handled by an outer call or are unknown tokens, so they
            // are skipped.
            if (ma.start() < start) {
                continue;
            }
            String code = emojiDrawables.get(token);
            // Tokens with no map entry stay as plain text and the search moves on.
            if (TextUtils.isEmpty(code)) {
                continue;
            }

            // The drawable is found by name at run time; 0 means the app package has no drawable
            // with that name, and the token stays as text.
            int resId = context.getResources().getIdentifier(code, "drawable", context.getPackageName());
            if (resId == 0) {
                continue;
            }
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), resId);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int densityDpi = dm.densityDpi;

            // Size in pixels is 14sp converted, times 13, divided by 10 with integer truncation,
            // e.g. 42px gives 546 / 10 = 54. The bitmap is forced to a square whatever its
            // original shape.
            int size = spToPx(14, context) * 13 / 10;
            b = Bitmap.createScaledBitmap(b, size, size, true);
            ImageSpan span = new ImageSpan(context, b);
            int oldStart = ma.start();
            int tvStart = oldStart;
            int tvEnd = oldStart + token.length();

            // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the token's start joins the span and
            // text inserted at its end does not.
            src.setSpan(span, tvStart, tvEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Recursion happens only when text remains after the token, since a token ending at
            // the last character leaves nothing further to match.
            if (tvEnd < src.length()) {
                replaceEmojiSpans(context, src, pattern, tvEnd);
            }
            // The recursive call has already handled everything after this token, so the outer
            // loop stops here.
            break;
        }
    }

    /**
     * Same scan-and-recurse scheme as replaceEmojiSpans, reading textImageDrawables and drawing
     * larger images; it runs after the emoji pass on the same text.
     */
    public static void replaceTextImageSpans(Context context, SpannableString src, Pattern pattern, int start) throws Exception {
        Matcher ma = pattern.matcher(src);
        while (ma.find()) {
            String token = ma.group();
            if (ma.start() < start) {
                continue;
            }
            String code = textImageDrawables.get(token);
            if (TextUtils.isEmpty(code)) {
                continue;
            }

            int resId = context.getResources().getIdentifier(code, "drawable", context.getPackageName());
            if (resId == 0) {
                continue;
            }
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), resId);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int densityDpi = dm.densityDpi;

            // Same base size times 53 / 10, e.g. 42px gives 2226 / 10 = 222.
            int size = spToPx(14, context) * 53 / 10;
            b = Bitmap.createScaledBitmap(b, size, size, true);
            ImageSpan span = new ImageSpan(context, b);
            int oldStart = ma.start();
            int tvStart = oldStart;
            int tvEnd = oldStart + token.length();

            src.setSpan(span, tvStart, tvEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (tvEnd < src.length()) {
                replaceTextImageSpans(context, src, pattern, tvEnd);
            }
            break;
        }
    }

    /**
     * applyDimension returns a float that the cast truncates, e.g. 14sp at a scale of 2.625 is
     * 36.75 and becomes 36.
     */
    public static int spToPx(int sp, Context context) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
