/*
 * Turns a chat message string into styled text: URL-like substrings become underlined clickable
 * links, and bracketed tags become inline images drawn from drawable resources. buildEmojiText
 * fills two static tag-to-resource-name maps, links the URLs, then runs an emoji pass and a
 * sticker pass. Each pass scans the bracketed tokens, looks each one up in its own map, resolves
 * the drawable by name and attaches a scaled ImageSpan over the tag's characters; emoji images are
 * sized to one text line, sticker images to several lines. containsSticker fills a separate map
 * and only reports whether the message holds a resolvable sticker tag. The maps are shared static
 * state, so the two span methods find nothing until buildEmojiText has filled them.
 */
package app.chat.emoji2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.zentaria.dallas_core.bean.MenuBean;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.bean.GridViewItemInfo;

import app.config.HorizontalAnimFragment;
import app.log.DebugLog;
import app.ui.WebViewFragment;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members; all of its state lives in the three static maps, which the two public
 * entry points fill when called.
 */
public class EmojiHelper {
    /**
     * Emoji tag text, brackets included, to drawable resource name; empty until buildEmojiText
     * first runs, and read by applyEmojiSpan.
     */
    public static HashMap<String, String> emojiResNames;
    /**
     * Sticker tag text to drawable resource name; filled by buildEmojiText and read by
     * applyStickerSpan. Each key carries a hyphenated suffix inside the brackets.
     */
    public static HashMap<String, String> stickerResNames;
    /**
     * Holds the same sticker entries as stickerResNames but is filled and read only by
     * containsSticker, so that check works even if buildEmojiText has never run.
     */
    public static HashMap<String, String> stickerResNameCache;

    static {
        // The maps start empty; entries are put by the entry points on each call, not here.
        emojiResNames = new HashMap<>();
        stickerResNames = new HashMap<>();
        stickerResNameCache = new HashMap<>();
    }

    /**
     * Returns a SpannableString over the whole input with link and image spans attached; the
     * characters are unchanged, and the spans only change how the text draws and reacts to taps.
     * The regex parameter is the message text, not a pattern. fragment must be non-null for links
     * that open in the in-app web view, because their click handler calls into it.
     */
    public static CharSequence buildEmojiText(final Context context, final String regex, final HorizontalAnimFragment fragment) {
        // Filled on every call; putting the same keys again overwrites them with equal values, so
        // repeated calls leave each map with the same entries.
        emojiResNames.put("[捂脸]", "chat_wulian");
        emojiResNames.put("[笑哭]", "chat_xiaoku");
        emojiResNames.put("[偷笑]", "chat_touxiao");
        emojiResNames.put("[流泪]", "chat_liulei");
        emojiResNames.put("[愉快]", "chat_yukuai");
        emojiResNames.put("[龇牙]", "chat_chiya");
        emojiResNames.put("[酷]", "chat_ku");
        emojiResNames.put("[憨笑]", "chat_hanxiao");
        emojiResNames.put("[大笑]", "chat_daxiao");
        emojiResNames.put("[惊讶]", "chat_jingya");
        emojiResNames.put("[流汗]", "chat_liuhan");
        emojiResNames.put("[坏笑]", "chat_huaixiao");
        emojiResNames.put("[鼓掌]", "chat_guzhang");
        emojiResNames.put("[害羞]", "chat_haixiu");
        emojiResNames.put("[疑问]", "chat_yiwen");
        emojiResNames.put("[吐舌]", "chat_tushe");
        emojiResNames.put("[微笑]", "chat_weixiao");
        emojiResNames.put("[皱眉]", "chat_zhoumei");
        emojiResNames.put("[发怒]", "chat_fanu");
        emojiResNames.put("[色]", "chat_se");
        emojiResNames.put("[失望]", "chat_shiwang");
        emojiResNames.put("[脸红]", "chat_lianhong");
        emojiResNames.put("[囧]", "chat_jiong");
        emojiResNames.put("[调皮]", "chat_tiaopi");
        emojiResNames.put("[思考]", "chat_sikao");
        emojiResNames.put("[睡觉]", "chat_shuijiao");
        emojiResNames.put("[加油]", "chat_jiayou");
        emojiResNames.put("[滑稽]", "chat_huaji");
        emojiResNames.put("[嘘]", "chat_xu");
        emojiResNames.put("[抠鼻]", "chat_koubi");
        emojiResNames.put("[惊吓]", "chat_jingxia");
        emojiResNames.put("[再见]", "chat_zaijian");
        emojiResNames.put("[666]", "chat_liuliuliu");
        emojiResNames.put("[天崩地裂]", "chat_broken");
        emojiResNames.put("[左哼哼]", "chat_zuohengheng");
        emojiResNames.put("[右哼哼]", "chat_youhengheng");
        emojiResNames.put("[可怜]", "chat_kelian");
        emojiResNames.put("[沧桑]", "chat_cangshang");
        emojiResNames.put("[吃瓜]", "chat_chigua");
        emojiResNames.put("[天啊]", "chat_tiana");
        emojiResNames.put("[吐血]", "chat_tuxue");
        emojiResNames.put("[托腮]", "chat_tuosai");
        emojiResNames.put("[多谢捧场]", "chat_duoxiepengchang");
        emojiResNames.put("[告辞]", "chat_gaoci");
        emojiResNames.put("[敲打]", "chat_qiaoda");
        emojiResNames.put("[生无可恋]", "chat_no_love");
        emojiResNames.put("[太阳]", "chat_taiyang");
        emojiResNames.put("[月亮]", "chat_yueliang");
        emojiResNames.put("[咖啡]", "chat_coffee");
        emojiResNames.put("[爱心]", "chat_aixin");
        emojiResNames.put("[心碎]", "chat_xinsui");
        emojiResNames.put("[玫瑰]", "chat_meigui");
        emojiResNames.put("[凋落]", "chat_diaoluo");
        emojiResNames.put("[狗头]", "chat_goutou");
        emojiResNames.put("[猪头]", "chat_zhutou");
        emojiResNames.put("[赞]", "chat_zan");
        emojiResNames.put("[胜利]", "chat_shengli");
        emojiResNames.put("[OK]", "chat_ok");
        emojiResNames.put("[抱拳]", "chat_baoquan");
        emojiResNames.put("[比心]", "chat_bixin");
        emojiResNames.put("[握手]", "chat_shake");
        emojiResNames.put("[向左]", "chat_zuo");
        emojiResNames.put("[向上]", "chat_shang");
        emojiResNames.put("[向下]", "chat_xia");
        emojiResNames.put("[向右]", "chat_you");
        emojiResNames.put("[强壮]", "chat_qiangzhuang");
        emojiResNames.put("[看]", "chat_kan");
        emojiResNames.put("[足迹]", "chat_jiaoyin");
        emojiResNames.put("[小丑]", "chat_xiaochou");
        emojiResNames.put("[100分]", "chat_yibaifen");
        emojiResNames.put("[六六六]", "chat_liuliuliu_new");
        emojiResNames.put("[UP]", "chat_up");
        emojiResNames.put("[VS]", "chat_vs");
        emojiResNames.put("[New]", "chat_new");
        emojiResNames.put("[感叹号]", "chat_tanhao");
        emojiResNames.put("[问号]", "chat_wenhao");
        emojiResNames.put("[勾选]", "chat_dagou");
        emojiResNames.put("[警告]", "chat_jinggao");
        emojiResNames.put("[禁止]", "chat_jinzhi");
        emojiResNames.put("[红色方块]", "chat_hongsefangkuai");
        emojiResNames.put("[黑色方块]", "chat_hesefangkuai");
        emojiResNames.put("[火焰]", "chat_huoyan");
        emojiResNames.put("[爆炸]", "chat_yanhuasan");
        emojiResNames.put("[烟花]", "chat_yanhuaer");
        emojiResNames.put("[鞭炮]", "chat_bianpao");
        emojiResNames.put("[庆祝]", "chat_qingzhu");
        emojiResNames.put("[礼物]", "chat_liwu");
        emojiResNames.put("[祝贺]", "chat_zhufu");
        emojiResNames.put("[星光]", "chat_xingguang");
        emojiResNames.put("[星星]", "chat_xingxing");
        emojiResNames.put("[闪电]", "chat_xiaoai");
        emojiResNames.put("[彩虹]", "chat_caihong");
        emojiResNames.put("[灯泡]", "chat_dengpao");
        emojiResNames.put("[积分]", "chat_jifen");
        emojiResNames.put("[王冠]", "chat_huangguan");
        emojiResNames.put("[铃铛]", "chat_lingdang");
        emojiResNames.put("[盾牌]", "chat_dunpai");
        emojiResNames.put("[奖杯]", "chat_jiangbei");
        emojiResNames.put("[第一名]", "chat_diyiming");
        emojiResNames.put("[第二名]", "chat_dierming");
        emojiResNames.put("[第三名]", "chat_disanming");
        emojiResNames.put("[日历]", "chat_rili");
        emojiResNames.put("[列表]", "chat_qingdan");
        emojiResNames.put("[报纸]", "chat_baozhi");
        emojiResNames.put("[邮件]", "chat_xinfeng");
        emojiResNames.put("[气泡]", "chat_qipao");
        emojiResNames.put("[时钟]", "chat_shizhong");
        emojiResNames.put("[闹钟]", "chat_naozhong");
        emojiResNames.put("[大头针]", "chat_tuding");
        emojiResNames.put("[喇叭]", "chat_laba");
        emojiResNames.put("[麦克风]", "chat_huatong");
        emojiResNames.put("[干杯]", "chat_ganbei");
        emojiResNames.put("[学士帽]", "chat_xueshimao");
        emojiResNames.put("[糖果]", "chat_tangguo");
        emojiResNames.put("[蛋糕]", "chat_dangao");
        emojiResNames.put("[苹果]", "chat_pingguo");
        emojiResNames.put("[柿子]", "chat_shishiruyi");
        emojiResNames.put("[幸运四叶草]", "chat_xingyunshiyecao");
        emojiResNames.put("[火箭]", "chat_huojian");
        emojiResNames.put("[列车前部]", "chat_chetou");
        emojiResNames.put("[列车中部]", "chat_cheshen");
        emojiResNames.put("[列车后部]", "chat_chewei");
        emojiResNames.put("[循环]", "chat_xunhuan");
        emojiResNames.put("[地球]", "chat_diqiu");
        emojiResNames.put("[小小]", "chat_xiaoxiao");
        emojiResNames.put("[人工智能]", "chat_ai");
        emojiResNames.put("[爱口袋]", "chat_aikoudai");
        emojiResNames.put("[我挂断-语音]", "chat_guaduan_me");
        emojiResNames.put("[你挂断-语音]", "chat_guaduan_you");
        emojiResNames.put("[我挂断-视频]", "chat_guaduan_v_me");
        emojiResNames.put("[你挂断-视频]", "chat_guaduan_v_you");
        // Sticker keys differ from every emoji key above, so a tag gets an image from at most one
        // of the two passes.
        stickerResNames.put("[谢谢捧场-图文]", "chat_xiexiepengchang_pic");
        stickerResNames.put("[收到-图文]", "chat_shoudao_pic");
        stickerResNames.put("[谢谢-图文]", "chat_xiexie_pic");
        stickerResNames.put("[好的-图文]", "chat_haode_pic");
        stickerResNames.put("[垂头丧气-图文]", "chat_chuitousangqi_pic");
        stickerResNames.put("[拜托-图文]", "chat_please_pic");
        stickerResNames.put("[崇拜-图文]", "chat_admire_pic");
        stickerResNames.put("[惊喜-图文]", "chat_suprise_pic");
        stickerResNames.put("[生无可恋-图文]", "chat_no_love_pic");
        stickerResNames.put("[再见-图文]", "chat_bye_pic");
        stickerResNames.put("[目瞪口呆-图文]", "chat_what_pic");
        stickerResNames.put("[失去理智-图文]", "chat_go_mad_pic");
        stickerResNames.put("[联系我-图文]", "chat_call_me_pic");
        stickerResNames.put("[谢谢捧场-文字]", "chat_xiexiepengchang_text");
        stickerResNames.put("[收到-文字]", "chat_shoudao_text");
        stickerResNames.put("[谢谢-文字]", "chat_xiexie_text");
        stickerResNames.put("[好的-文字]", "chat_haode_text");
        stickerResNames.put("[拜托-文字]", "chat_please_text");
        stickerResNames.put("[惊喜-文字]", "chat_suprise_text");
        stickerResNames.put("[再见-文字]", "chat_bye_text");
        stickerResNames.put("[目瞪口呆-文字]", "chat_what_text");
        stickerResNames.put("[联系我-文字]", "chat_call_me_text");
        stickerResNames.put("[暂时离开-灰猫]", "chat_zanshilikai_cat");
        stickerResNames.put("[优秀-灰猫]", "chat_youxiu_cat");
        stickerResNames.put("[已发送-灰猫]", "chat_yifasong_cat");
        stickerResNames.put("[让我想想-灰猫]", "chat_rangwoxiangxiang_cat");
        stickerResNames.put("[委屈-灰猫]", "chat_weiqu_cat");
        stickerResNames.put("[加油-灰猫]", "chat_jiayou_cat");
        stickerResNames.put("[请多指教-灰猫]", "chat_qingduozhijiao_cat");
        stickerResNames.put("[忙到飞起-灰猫]", "chat_mangdaofeiqi_cat");
        stickerResNames.put("[开会啦-灰猫]", "chat_kaihuila_cat");
        stickerResNames.put("[交给我吧-灰猫]", "chat_jiaogeiwoba_cat");
        stickerResNames.put("[哒咩-灰猫]", "chat_damai_cat");
        stickerResNames.put("[吃惊-灰猫]", "chat_chijing_cat");
        stickerResNames.put("[滚-灰猫]", "chat_gun_cat");
        stickerResNames.put("[谢谢-橘猫]", "chat_xiexie_maomi");
        stickerResNames.put("[收到-橘猫]", "chat_shoudao_maomi");
        stickerResNames.put("[不明白-橘猫]", "chat_bumingbai_maomi");
        stickerResNames.put("[一脸懵-橘猫]", "chat_yilianmeng_maomi");
        stickerResNames.put("[Hi-橘猫]", "chat_hi_maomi");
        stickerResNames.put("[客气哒-橘猫]", "chat_keqila_maomi");
        stickerResNames.put("[点赞-橘猫]", "chat_dianzan_maomi");
        stickerResNames.put("[优秀-橘猫]", "chat_youxiu_maomi");
        stickerResNames.put("[震惊-橘猫]", "chat_zhenjing_maomi");
        stickerResNames.put("[开心-橘猫]", "chat_kaixin_maomi");
        stickerResNames.put("[好的-橘猫]", "chat_haode_maomi");
        stickerResNames.put("[太棒了-橘猫]", "chat_taibangle_maomi");
        stickerResNames.put("[哇-橘猫]", "chat_waou_maomi");
        stickerResNames.put("[比心-橘猫]", "chat_bixin_maomi");
        stickerResNames.put("[加油-橘猫]", "chat_jiayou_maomi");
        stickerResNames.put("[忙碌中-橘猫]", "chat_mangluzhong_maomi");
        stickerResNames.put("[休假中-橘猫]", "chat_xiujiazhong_maomi");
        stickerResNames.put("[在不-橘猫]", "chat_zaibu_maomi");
        stickerResNames.put("[愉快-橘猫]", "chat_yukuai_maomi");
        stickerResNames.put("[好消息-橘猫]", "chat_haoxiaoxi_maomi");
        // All three passes attach spans to this one object, so every span range is a position in
        // the original text.
        SpannableString spannableString = new SpannableString(regex);
        Pattern linkPattern = Pattern.compile("([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://|[wW]{3}\\.|[wW][aA][pP]\\.|[fF][tT][pP]\\.|[fF][iI][lL][eE]\\.)[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");
        Matcher linkMatcher = linkPattern.matcher(spannableString);
        // Each match gets its own ClickableSpan; matches don't overlap because find resumes after
        // the previous match.
        while (linkMatcher.find()) {
            applyLinkSpan(spannableString, linkMatcher, fragment, context);
        }
        // Matches any non-empty run between [ and ] that contains no ], such as [OK]. The case
        // flag has no effect on the brackets, and the later HashMap lookup is exact, so [ok] finds
        // no entry for [OK].
        Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        // Either pass can throw while resolving, decoding or scaling an image. The exception is
        // logged, and spans set before it stay in place; if the emoji pass throws, the sticker
        // pass does not run.
        try {
            // The emoji pass runs before the sticker pass; both start at offset 0 and see the same
            // tokens, and each acts only on keys in its own map.
            applyEmojiSpan(context, spannableString, pattern, 0);
            applyStickerSpan(context, spannableString, pattern, 0);
        } catch (Exception e) {
            DebugLog.logErrorDefault("Pattern--" + e.getMessage());
        }
        return spannableString;
    }

    /**
     * Returns true as soon as one bracketed token is a known sticker key whose drawable name
     * resolves in this package. Returns false otherwise, including when the scan throws. Example:
     * "ok [好的-橘猫]" returns true if chat_haode_maomi exists as a drawable, while "[OK]" returns
     * false because emoji keys are not in this map.
     */
    public static boolean containsSticker(Context context, String regex, HorizontalAnimFragment fragment) {
        // Fills the separate cache map on each call, independent of buildEmojiText; repeated puts
        // store equal values.
        stickerResNameCache.put("[谢谢捧场-图文]", "chat_xiexiepengchang_pic");
        stickerResNameCache.put("[收到-图文]", "chat_shoudao_pic");
        stickerResNameCache.put("[谢谢-图文]", "chat_xiexie_pic");
        stickerResNameCache.put("[好的-图文]", "chat_haode_pic");
        stickerResNameCache.put("[垂头丧气-图文]", "chat_chuitousangqi_pic");
        stickerResNameCache.put("[拜托-图文]", "chat_please_pic");
        stickerResNameCache.put("[崇拜-图文]", "chat_admire_pic");
        stickerResNameCache.put("[惊喜-图文]", "chat_suprise_pic");
        stickerResNameCache.put("[生无可恋-图文]", "chat_no_love_pic");
        stickerResNameCache.put("[再见-图文]", "chat_bye_pic");
        stickerResNameCache.put("[失去理智-图文]", "chat_go_mad_pic");
        stickerResNameCache.put("[目瞪口呆-图文]", "chat_what_pic");
        stickerResNameCache.put("[联系我-图文]", "chat_call_me_pic");
        stickerResNameCache.put("[谢谢捧场-文字]", "chat_xiexiepengchang_text");
        stickerResNameCache.put("[收到-文字]", "chat_shoudao_text");
        stickerResNameCache.put("[谢谢-文字]", "chat_xiexie_text");
        stickerResNameCache.put("[好的-文字]", "chat_haode_text");
        stickerResNameCache.put("[拜托-文字]", "chat_please_text");
        stickerResNameCache.put("[惊喜-文字]", "chat_suprise_text");
        stickerResNameCache.put("[再见-文字]", "chat_bye_text");
        stickerResNameCache.put("[目瞪口呆-文字]", "chat_what_text");
        stickerResNameCache.put("[联系我-文字]", "chat_call_me_text");
        stickerResNameCache.put("[暂时离开-灰猫]", "chat_zanshilikai_cat");
        stickerResNameCache.put("[优秀-灰猫]", "chat_youxiu_cat");
        stickerResNameCache.put("[已发送-灰猫]", "chat_yifasong_cat");
        stickerResNameCache.put("[让我想想-灰猫]", "chat_rangwoxiangxiang_cat");
        stickerResNameCache.put("[委屈-灰猫]", "chat_weiqu_cat");
        stickerResNameCache.put("[加油-灰猫]", "chat_jiayou_cat");
        stickerResNameCache.put("[请多指教-灰猫]", "chat_qingduozhijiao_cat");
        stickerResNameCache.put("[忙到飞起-灰猫]", "chat_mangdaofeiqi_cat");
        stickerResNameCache.put("[开会啦-灰猫]", "chat_kaihuila_cat");
        stickerResNameCache.put("[交给我吧-灰猫]", "chat_jiaogeiwoba_cat");
        stickerResNameCache.put("[哒咩-灰猫]", "chat_damai_cat");
        stickerResNameCache.put("[吃惊-灰猫]", "chat_chijing_cat");
        stickerResNameCache.put("[滚-灰猫]", "chat_gun_cat");
        stickerResNameCache.put("[谢谢-橘猫]", "chat_xiexie_maomi");
        stickerResNameCache.put("[收到-橘猫]", "chat_shoudao_maomi");
        stickerResNameCache.put("[不明白-橘猫]", "chat_bumingbai_maomi");
        stickerResNameCache.put("[一脸懵-橘猫]", "chat_yilianmeng_maomi");
        stickerResNameCache.put("[Hi-橘猫]", "chat_hi_maomi");
        stickerResNameCache.put("[客气哒-橘猫]", "chat_keqila_maomi");
        stickerResNameCache.put("[点赞-橘猫]", "chat_dianzan_maomi");
        stickerResNameCache.put("[优秀-橘猫]", "chat_youxiu_maomi");
        stickerResNameCache.put("[震惊-橘猫]", "chat_zhenjing_maomi");
        stickerResNameCache.put("[开心-橘猫]", "chat_kaixin_maomi");
        stickerResNameCache.put("[好的-橘猫]", "chat_haode_maomi");
        stickerResNameCache.put("[太棒了-橘猫]", "chat_taibangle_maomi");
        stickerResNameCache.put("[哇-橘猫]", "chat_waou_maomi");
        stickerResNameCache.put("[比心-橘猫]", "chat_bixin_maomi");
        stickerResNameCache.put("[加油-橘猫]", "chat_jiayou_maomi");
        stickerResNameCache.put("[忙碌中-橘猫]", "chat_mangluzhong_maomi");
        stickerResNameCache.put("[休假中-橘猫]", "chat_xiujiazhong_maomi");
        stickerResNameCache.put("[在不-橘猫]", "chat_zaibu_maomi");
        stickerResNameCache.put("[愉快-橘猫]", "chat_yukuai_maomi");
        stickerResNameCache.put("[好消息-橘猫]", "chat_haoxiaoxi_maomi");
        SpannableString spannableString = new SpannableString(regex);
        Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        try {
            Matcher stickerMatcher = pattern.matcher(spannableString);
            while (stickerMatcher.find()) {
                String stickerKey = stickerMatcher.group();
                if (stickerMatcher.start() < 0) {
                    continue;
                }
                // Unknown tokens, such as ordinary bracketed text, are skipped rather than ending
                // the scan.
                String stickerResName = stickerResNameCache.get(stickerKey);
                if (TextUtils.isEmpty(stickerResName)) {
                    continue;
                }
                // getIdentifier returns 0 when no drawable of that name exists, so a mapped name
                // without a packaged image does not count as a sticker.
                int stickerResId = context.getResources().getIdentifier(stickerResName, "drawable", context.getPackageName());
                if (stickerResId == 0) {
                    continue;
                }
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    // Replaces the first emoji tag at or after start with an image, then recurses for the rest of the text.
    public static void applyEmojiSpan(final Context context, SpannableString spannableString, Pattern pattern, int start) throws Exception {
        // Each recursive call creates a fresh matcher that scans from offset 0; matches beginning
        // before start were handled by an earlier level and are skipped below.
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            // Example: for "[OK] hi [赞]" the first level spans 0..4 and recurses with start 4.
            // That level skips [OK] at 0, spans [赞] at 8..11, and stops there because 11 is the
            // text length.
            if (matcher.start() < start) {
                continue;
            }
            // Tokens missing from the map, including all sticker keys, fall through to the next
            // match in this same loop.
            String value = emojiResNames.get(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // A mapped name with no matching drawable resolves to 0 and is left as plain text.
            int resId = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
            if (resId == 0) {
                continue;
            }
            // The resource is decoded at its own size; only the scaled copy made below is used for
            // the span.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            int density = context.getResources().getDisplayMetrics().densityDpi;
            try {
                // Size the emoji to the line height of a 16sp text
                TextView textView = new TextView(context);
                textView.setText("表情");
                textView.setTextSize(16.0f);
                Rect bounds = new Rect();
                Paint textPaint = textView.getPaint();
                String text = textView.getText().toString();
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                int height = textView.getLineHeight();
                // Two pixels are added to the measured line height. Width and height are set
                // equal, so a non-square source image is stretched to a square.
                int baseHeight = height + 2;
                bitmap = Bitmap.createScaledBitmap(bitmap, baseHeight, baseHeight, true);
            } catch (Exception e) {
                // Used when the TextView measurement throws: 130% of 14sp in whole pixels. For
                // example, 14sp at a scale of 2.0 is 28 px, and 28*13/10 = 36 after integer
                // division.
                int baseHeight = spToPx(14, context) * 13 / 10;
                bitmap = Bitmap.createScaledBitmap(bitmap, baseHeight, baseHeight, true);
            }
            // The span draws the bitmap in place of the tag's characters, which stay in the text.
            ImageSpan imageSpan = new ImageSpan(context, bitmap);
            // end is exclusive, so the span covers exactly the tag, both brackets included.
            int end = matcher.start() + key.length();
            spannableString.setSpan(imageSpan, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // When the tag ends the text there is nothing left to scan, so recursion stops;
            // otherwise each applied tag adds one level of recursion.
            if (end < spannableString.length()) {
                applyEmojiSpan(context, spannableString, pattern, end);
            }
            // The recursive call has already handled every match after end. This level must stop
            // here; if it continued with its own matcher, later tags would receive a second span.
            break;
        }
    }

    // Replaces the first sticker tag at or after start with a large image, then recurses for the rest of the text.
    public static void applyStickerSpan(final Context context, SpannableString spannableString, Pattern pattern, int start) throws Exception {
        // Works like applyEmojiSpan but reads stickerResNames and uses a fixed size; the same
        // start-skipping, recursion and break rules apply.
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            if (matcher.start() < start) {
                continue;
            }
            // Emoji keys have no entry here, so this pass leaves them as the emoji pass set them.
            String value = stickerResNames.get(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            int resId = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
            if (resId == 0) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            int density = context.getResources().getDisplayMetrics().densityDpi;
            // Stickers are 5.3 times 16sp in whole pixels. For example, 16sp at a scale of 2.0 is
            // 32 px, and 32*53/10 = 169.
            int stickerSize = spToPx(16, context) * 53 / 10;
            bitmap = Bitmap.createScaledBitmap(bitmap, stickerSize, stickerSize, true);
            ImageSpan imageSpan = new ImageSpan(context, bitmap);
            int end = matcher.start() + key.length();
            spannableString.setSpan(imageSpan, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (end < spannableString.length()) {
                applyStickerSpan(context, spannableString, pattern, end);
            }
            // Stops after the first applied tag, because the recursive call covered the rest of
            // the text.
            break;
        }
    }

    /**
     * Attaches one ClickableSpan over the current match of linkMatcher, so it must be called right
     * after a successful find. The matched text is captured now, and the URL is built only when
     * the span is tapped.
     */
    public static void applyLinkSpan(SpannableString spannableString, Matcher linkMatcher, final HorizontalAnimFragment fragment, final Context context) {
        int start = linkMatcher.start();
        int end = linkMatcher.end();
        final String linkText = linkMatcher.group();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // super sets the paint's default link color and underline; the color is then
                // replaced with message_line, and the underline is set again.
                ds.setColor(ContextCompat.getColor(context, R.color.message_line));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                String url = "";
                if (!TextUtils.isEmpty(linkText)) {
                    Pattern linkPattern = Pattern.compile("[hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://");
                    Matcher linkMatcher = linkPattern.matcher(linkText);
                    if (linkMatcher.find() && linkMatcher.start() == 0) {
                        url = linkText;
                    } else {
                        url = "http://" + linkText;
                    }
                }

                if (!TextUtils.isEmpty(url)) {
                    // Meeting links go to an external app, everything else opens in the in-app web view
                    if (url.contains("webex.com")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // If no installed app can handle the view intent, the tap does nothing.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            ActivityUtils.startActivity(intent);
                        }
                    } else {
                        WebViewFragment webViewFragment = new WebViewFragment();
                        Bundle bundle = new Bundle();
                        MenuBean itemInfo = new GridViewItemInfo();
                        itemInfo.setWebUrl(url);
                        // The URL is passed to the web view as a serializable GridViewItemInfo
                        // stored under the key itemInfo.
                        bundle.putSerializable("itemInfo", itemInfo);
                        webViewFragment.setArguments(bundle);
                        // Pushes the web view through the hosting fragment's parent delegate. This
                        // is the only use of fragment in this method, and it must be non-null when
                        // a non-meeting link is tapped.
                        fragment.getParentDelegate().start(webViewFragment);
                    }
                }
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Converts sp to pixels using the display metrics' scaled density, which includes the user's
     * font scale, then truncates toward zero. For example, 14sp at density 3.0 is 42 px at font
     * scale 1.0; at font scale 1.15 it is 48.3, returned as 48.
     */
    public static int spToPx(int sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }
}
