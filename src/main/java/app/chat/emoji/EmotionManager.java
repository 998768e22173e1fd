/*
 * Holds the chat emoji tables. For each emoji set, it maps bracketed tokens such as "[赞]" to
 * drawable resource ids and keeps a separate list of the same tokens in display order. All state
 * lives in public static fields, which the static initializer fills once when the class is first
 * used: it adds the classic entries inline, then calls the four init methods for the other sets.
 * Lookups go through getImageMap, which picks a set's map from an EmotionType, and getDrawableId,
 * which reads one token from that map and falls back to a default image. The getters hand out the
 * shared lists themselves, so every caller sees and can change the same objects.
 */
package app.chat.emoji;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.util.msgutil.emoji.EmotionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so no instance is needed to reach the tables. The JVM runs the static
 * block below before any static member is first accessed, so the tables are full by the time
 * anything reads them.
 */
public class EmotionManager {
    /**
     * Sequence of emoji sets returned by getEmotionTypes. It is filled in the static block and is
     * the same object callers receive, so adding to or removing from it changes what they all see.
     */
    public static List<EmotionType> emotionTypes = new ArrayList<>();

    /**
     * These per-set token lists are kept in the same order as their matching map is filled. They
     * are needed because an ArrayMap keeps its keys sorted by hash code rather than by insertion,
     * so the lists carry the hand-chosen order. Each token in a list must also be a key in its
     * set's map, or getDrawableId returns the default image for it.
     */
    public static List<String> classicKeys = new ArrayList<>();
    public static List<String> picKeys = new ArrayList<>();
    public static List<String> textKeys = new ArrayList<>();
    public static List<String> catKeys = new ArrayList<>();
    public static List<String> maomiKeys = new ArrayList<>();

    /**
     * Per-set lookup from token to drawable resource id. A repeated put of the same token replaces
     * the id and leaves the size unchanged. A duplicate here therefore never becomes a second
     * entry, unlike a duplicate add to a key list.
     */
    public static androidx.collection.ArrayMap<String, Integer> classicImages = new androidx.collection.ArrayMap<>();
    public static androidx.collection.ArrayMap<String, Integer> picImages = new androidx.collection.ArrayMap<>();
    public static androidx.collection.ArrayMap<String, Integer> textImages = new androidx.collection.ArrayMap<>();
    public static androidx.collection.ArrayMap<String, Integer> catImages = new androidx.collection.ArrayMap<>();
    public static androidx.collection.ArrayMap<String, Integer> maomiImages = new androidx.collection.ArrayMap<>();
    
    static {
        // Six types are added in this order, but getImageMap has its own branch for only five of
        // them. EMOTION_TYPE_GIF falls to the default branch and gets an empty map, so
        // getDrawableId returns the default image for any token under that type.
        emotionTypes.add(EmotionType.EMOTION_TYPE_CLASSIC);
        emotionTypes.add(EmotionType.EMOTION_TYPE_MAOMI);
        emotionTypes.add(EmotionType.EMOTION_TYPE_PIC);
        emotionTypes.add(EmotionType.EMOTION_TYPE_TEXT);
        emotionTypes.add(EmotionType.EMOTION_TYPE_CAT);
        emotionTypes.add(EmotionType.EMOTION_TYPE_GIF);

        // 传统表情
        classicImages.put("[捂脸]", R.drawable.chat_wulian);
        classicImages.put("[笑哭]", R.drawable.chat_xiaoku);
        classicImages.put("[偷笑]", R.drawable.chat_touxiao);
        classicImages.put("[流泪]", R.drawable.chat_liulei);
        classicImages.put("[愉快]", R.drawable.chat_yukuai);
        classicImages.put("[龇牙]", R.drawable.chat_chiya);
        classicImages.put("[酷]", R.drawable.chat_ku);
        classicImages.put("[憨笑]", R.drawable.chat_hanxiao);
        classicImages.put("[大笑]", R.drawable.chat_daxiao);
        classicImages.put("[惊讶]", R.drawable.chat_jingya);
        classicImages.put("[流汗]", R.drawable.chat_liuhan);
        classicImages.put("[坏笑]", R.drawable.chat_huaixiao);
        classicImages.put("[鼓掌]", R.drawable.chat_guzhang);
        classicImages.put("[害羞]", R.drawable.chat_haixiu);
        classicImages.put("[疑问]", R.drawable.chat_yiwen);
        classicImages.put("[吐舌]", R.drawable.chat_tushe);
        classicImages.put("[微笑]", R.drawable.chat_weixiao);
        classicImages.put("[皱眉]", R.drawable.chat_zhoumei);
        classicImages.put("[发怒]", R.drawable.chat_fanu);
        classicImages.put("[色]", R.drawable.chat_se);
        classicImages.put("[失望]", R.drawable.chat_shiwang);
        classicImages.put("[脸红]", R.drawable.chat_lianhong);
        classicImages.put("[囧]", R.drawable.chat_jiong);
        classicImages.put("[调皮]", R.drawable.chat_tiaopi);
        classicImages.put("[思考]", R.drawable.chat_sikao);
        classicImages.put("[睡觉]", R.drawable.chat_shuijiao);
        classicImages.put("[加油]", R.drawable.chat_jiayou);
        classicImages.put("[滑稽]", R.drawable.chat_huaji);
        classicImages.put("[嘘]", R.drawable.chat_xu);
        classicImages.put("[抠鼻]", R.drawable.chat_koubi);
        classicImages.put("[惊吓]", R.drawable.chat_jingxia);
        classicImages.put("[再见]", R.drawable.chat_zaijian);
        // "[666]" and "[六六六]" are two distinct keys with different drawables. Matching is by exact
        // string, so each needs its own entry in classicKeys as well.
        classicImages.put("[666]", R.drawable.chat_liuliuliu);
        classicImages.put("[天崩地裂]", R.drawable.chat_broken);
        classicImages.put("[左哼哼]", R.drawable.chat_zuohengheng);
        classicImages.put("[右哼哼]", R.drawable.chat_youhengheng);
        classicImages.put("[可怜]", R.drawable.chat_kelian);
        classicImages.put("[沧桑]", R.drawable.chat_cangshang);
        classicImages.put("[吃瓜]", R.drawable.chat_chigua);
        classicImages.put("[天啊]", R.drawable.chat_tiana);
        classicImages.put("[吐血]", R.drawable.chat_tuxue);
        classicImages.put("[托腮]", R.drawable.chat_tuosai);
        classicImages.put("[多谢捧场]", R.drawable.chat_duoxiepengchang);
        classicImages.put("[告辞]", R.drawable.chat_gaoci);
        classicImages.put("[敲打]", R.drawable.chat_qiaoda);
        classicImages.put("[生无可恋]", R.drawable.chat_no_love);
        classicImages.put("[太阳]", R.drawable.chat_taiyang);
        classicImages.put("[月亮]", R.drawable.chat_yueliang);
        classicImages.put("[咖啡]", R.drawable.chat_coffee);

        classicImages.put("[爱心]", R.drawable.chat_aixin);
        classicImages.put("[心碎]", R.drawable.chat_xinsui);
        classicImages.put("[玫瑰]", R.drawable.chat_meigui);
        classicImages.put("[凋落]", R.drawable.chat_diaoluo);
        classicImages.put("[狗头]", R.drawable.chat_goutou);
        classicImages.put("[猪头]", R.drawable.chat_zhutou);
        classicImages.put("[赞]", R.drawable.chat_zan);
        classicImages.put("[胜利]", R.drawable.chat_shengli);
        classicImages.put("[OK]", R.drawable.chat_ok);
        classicImages.put("[抱拳]", R.drawable.chat_baoquan);
        classicImages.put("[比心]", R.drawable.chat_bixin);
        classicImages.put("[握手]", R.drawable.chat_shake);
        classicImages.put("[向左]", R.drawable.chat_zuo);
        classicImages.put("[向上]", R.drawable.chat_shang);
        classicImages.put("[向下]", R.drawable.chat_xia);
        classicImages.put("[向右]", R.drawable.chat_you);
        classicImages.put("[强壮]", R.drawable.chat_qiangzhuang);
        classicImages.put("[看]", R.drawable.chat_kan);
        classicImages.put("[足迹]", R.drawable.chat_jiaoyin);
        classicImages.put("[小丑]", R.drawable.chat_xiaochou);
        classicImages.put("[100分]", R.drawable.chat_yibaifen);
        classicImages.put("[六六六]", R.drawable.chat_liuliuliu_new);
        classicImages.put("[UP]", R.drawable.chat_up);
        classicImages.put("[VS]", R.drawable.chat_vs);
        classicImages.put("[New]", R.drawable.chat_new);
        classicImages.put("[感叹号]", R.drawable.chat_tanhao);
        classicImages.put("[问号]", R.drawable.chat_wenhao);
        classicImages.put("[勾选]", R.drawable.chat_dagou);
        classicImages.put("[警告]", R.drawable.chat_jinggao);
        classicImages.put("[禁止]", R.drawable.chat_jinzhi);
        classicImages.put("[红色方块]", R.drawable.chat_hongsefangkuai);
        classicImages.put("[黑色方块]", R.drawable.chat_hesefangkuai);

        classicImages.put("[火焰]", R.drawable.chat_huoyan);
        classicImages.put("[爆炸]", R.drawable.chat_yanhuasan);
        classicImages.put("[烟花]", R.drawable.chat_yanhuaer);
        classicImages.put("[鞭炮]", R.drawable.chat_bianpao);
        classicImages.put("[庆祝]", R.drawable.chat_qingzhu);
        classicImages.put("[礼物]", R.drawable.chat_liwu);
        classicImages.put("[祝贺]", R.drawable.chat_zhufu);
        classicImages.put("[星光]", R.drawable.chat_xingguang);
        classicImages.put("[星星]", R.drawable.chat_xingxing);
        classicImages.put("[闪电]", R.drawable.chat_xiaoai);
        classicImages.put("[彩虹]", R.drawable.chat_caihong);
        classicImages.put("[灯泡]", R.drawable.chat_dengpao);
        classicImages.put("[积分]", R.drawable.chat_jifen);
        classicImages.put("[王冠]", R.drawable.chat_huangguan);
        classicImages.put("[铃铛]", R.drawable.chat_lingdang);
        classicImages.put("[盾牌]", R.drawable.chat_dunpai);
        classicImages.put("[奖杯]", R.drawable.chat_jiangbei);
        classicImages.put("[第一名]", R.drawable.chat_diyiming);
        classicImages.put("[第二名]", R.drawable.chat_dierming);
        classicImages.put("[第三名]", R.drawable.chat_disanming);
        classicImages.put("[日历]", R.drawable.chat_rili);
        classicImages.put("[列表]", R.drawable.chat_qingdan);
        classicImages.put("[报纸]", R.drawable.chat_baozhi);
        classicImages.put("[邮件]", R.drawable.chat_xinfeng);
        classicImages.put("[气泡]", R.drawable.chat_qipao);
        classicImages.put("[时钟]", R.drawable.chat_shizhong);
        classicImages.put("[闹钟]", R.drawable.chat_naozhong);
        classicImages.put("[大头针]", R.drawable.chat_tuding);
        classicImages.put("[喇叭]", R.drawable.chat_laba);
        classicImages.put("[麦克风]", R.drawable.chat_huatong);
        classicImages.put("[干杯]", R.drawable.chat_ganbei);
        classicImages.put("[学士帽]", R.drawable.chat_xueshimao);
        classicImages.put("[糖果]", R.drawable.chat_tangguo);
        classicImages.put("[蛋糕]", R.drawable.chat_dangao);
        classicImages.put("[苹果]", R.drawable.chat_pingguo);
        classicImages.put("[柿子]", R.drawable.chat_shishiruyi);
        classicImages.put("[幸运四叶草]", R.drawable.chat_xingyunshiyecao);
        classicImages.put("[火箭]", R.drawable.chat_huojian);
        classicImages.put("[列车前部]", R.drawable.chat_chetou);
        classicImages.put("[列车中部]", R.drawable.chat_cheshen);
        classicImages.put("[列车后部]", R.drawable.chat_chewei);
        classicImages.put("[循环]", R.drawable.chat_xunhuan);
        classicImages.put("[地球]", R.drawable.chat_diqiu);
        classicImages.put("[小小]", R.drawable.chat_xiaoxiao);
        classicImages.put("[人工智能]", R.drawable.chat_ai);
        classicImages.put("[爱口袋]", R.drawable.chat_aikoudai);

        // 传统表情KEY
        classicKeys.add("[捂脸]");
        classicKeys.add("[笑哭]");
        classicKeys.add("[偷笑]");
        classicKeys.add("[流泪]");
        classicKeys.add("[愉快]");
        classicKeys.add("[龇牙]");
        classicKeys.add("[酷]");
        classicKeys.add("[憨笑]");
        classicKeys.add("[大笑]");
        classicKeys.add("[惊讶]");
        classicKeys.add("[流汗]");
        classicKeys.add("[坏笑]");
        classicKeys.add("[鼓掌]");
        classicKeys.add("[害羞]");
        classicKeys.add("[疑问]");
        classicKeys.add("[吐舌]");
        classicKeys.add("[微笑]");
        classicKeys.add("[皱眉]");
        classicKeys.add("[发怒]");
        classicKeys.add("[色]");
        classicKeys.add("[失望]");
        classicKeys.add("[脸红]");
        classicKeys.add("[囧]");
        classicKeys.add("[调皮]");
        classicKeys.add("[思考]");
        classicKeys.add("[睡觉]");
        classicKeys.add("[加油]");
        classicKeys.add("[滑稽]");
        classicKeys.add("[嘘]");
        classicKeys.add("[抠鼻]");
        classicKeys.add("[惊吓]");
        classicKeys.add("[再见]");
        classicKeys.add("[666]");
        classicKeys.add("[天崩地裂]");
        classicKeys.add("[左哼哼]");
        classicKeys.add("[右哼哼]");
        classicKeys.add("[可怜]");
        classicKeys.add("[沧桑]");
        classicKeys.add("[吃瓜]");
        classicKeys.add("[天啊]");
        classicKeys.add("[吐血]");
        classicKeys.add("[托腮]");
        classicKeys.add("[多谢捧场]");
        classicKeys.add("[告辞]");
        classicKeys.add("[敲打]");
        classicKeys.add("[生无可恋]");
        classicKeys.add("[太阳]");
        classicKeys.add("[月亮]");
        classicKeys.add("[咖啡]");

        classicKeys.add("[爱心]");
        classicKeys.add("[心碎]");
        classicKeys.add("[玫瑰]");
        classicKeys.add("[凋落]");
        classicKeys.add("[狗头]");
        classicKeys.add("[猪头]");
        classicKeys.add("[赞]");
        classicKeys.add("[胜利]");
        classicKeys.add("[OK]");
        classicKeys.add("[抱拳]");
        classicKeys.add("[比心]");
        classicKeys.add("[握手]");
        classicKeys.add("[向左]");
        classicKeys.add("[向上]");
        classicKeys.add("[向下]");
        classicKeys.add("[向右]");
        classicKeys.add("[强壮]");
        classicKeys.add("[看]");
        classicKeys.add("[足迹]");
        classicKeys.add("[小丑]");
        classicKeys.add("[100分]");
        classicKeys.add("[六六六]");
        classicKeys.add("[UP]");
        classicKeys.add("[VS]");
        classicKeys.add("[New]");
        classicKeys.add("[感叹号]");
        classicKeys.add("[问号]");
        classicKeys.add("[勾选]");
        classicKeys.add("[警告]");
        classicKeys.add("[禁止]");
        classicKeys.add("[红色方块]");
        classicKeys.add("[黑色方块]");

        classicKeys.add("[火焰]");
        classicKeys.add("[爆炸]");
        classicKeys.add("[烟花]");
        classicKeys.add("[鞭炮]");
        classicKeys.add("[庆祝]");
        classicKeys.add("[礼物]");
        classicKeys.add("[祝贺]");
        classicKeys.add("[星光]");
        classicKeys.add("[星星]");
        classicKeys.add("[闪电]");
        classicKeys.add("[彩虹]");
        classicKeys.add("[灯泡]");
        classicKeys.add("[积分]");
        classicKeys.add("[王冠]");
        classicKeys.add("[铃铛]");
        classicKeys.add("[盾牌]");
        classicKeys.add("[奖杯]");
        classicKeys.add("[第一名]");
        classicKeys.add("[第二名]");
        classicKeys.add("[第三名]");
        classicKeys.add("[日历]");
        classicKeys.add("[列表]");
        classicKeys.add("[报纸]");
        classicKeys.add("[邮件]");
        classicKeys.add("[气泡]");
        classicKeys.add("[时钟]");
        classicKeys.add("[闹钟]");
        classicKeys.add("[大头针]");
        classicKeys.add("[喇叭]");
        classicKeys.add("[麦克风]");
        classicKeys.add("[干杯]");
        classicKeys.add("[学士帽]");
        classicKeys.add("[糖果]");
        classicKeys.add("[蛋糕]");
        classicKeys.add("[苹果]");
        classicKeys.add("[柿子]");
        classicKeys.add("[幸运四叶草]");
        classicKeys.add("[火箭]");
        classicKeys.add("[列车前部]");
        classicKeys.add("[列车中部]");
        classicKeys.add("[列车后部]");
        classicKeys.add("[循环]");
        classicKeys.add("[地球]");
        classicKeys.add("[小小]");
        classicKeys.add("[人工智能]");
        classicKeys.add("[爱口袋]");
        
        // These calls come last, after every field initializer above has run, because static
        // initialization proceeds in textual order, so the maps and lists they fill already exist.
        // Each method runs once here. Calling one again would leave its map unchanged but append
        // every token to its list a second time.
        initPicEmotions();
        initTextEmotions();
        initCatEmotions();
        initMaomiEmotions();
    }

    /**
     * 获取表情Map
     */
    public static androidx.collection.ArrayMap<String, Integer> getImageMap(EmotionType emotionType) {
        // Switching on a null emotionType throws NullPointerException before any branch is chosen.
        // For the listed types, the shared static map itself is returned, so a put by any caller
        // alters the table for everyone.
        switch (emotionType) {
            case EMOTION_TYPE_CAT:
                return catImages;

            case EMOTION_TYPE_CLASSIC:
                return classicImages;

            case EMOTION_TYPE_MAOMI:
                return maomiImages;

            // EMOTION_TYPE_MORE has no table. A new empty map is built on each call, so anything a
            // caller puts into it is lost.
            case EMOTION_TYPE_MORE:
                return new androidx.collection.ArrayMap<>(0);

            case EMOTION_TYPE_PIC:
                return picImages;

            case EMOTION_TYPE_TEXT:
                return textImages;

            // Any other type, including EMOTION_TYPE_GIF from emotionTypes, also gets a fresh
            // empty map, so every lookup through getDrawableId returns the default image.
            default:
                return new androidx.collection.ArrayMap<>(0);
        }
    }

    /**
     * 获取表情类型图片
     */
    public static int getDrawableId(EmotionType emotionType, String key) {
        // Starts from the default image so that a token missing from the chosen map, or any token
        // for a type whose map is empty, still yields a usable id.
        int resId = R.drawable.vector_default_image;
        androidx.collection.ArrayMap<String, Integer> map = getImageMap(emotionType);
        // get returns null rather than throwing when the token is absent, and the null check keeps
        // the unboxing to int from throwing. Example: CLASSIC with "[赞]" returns
        // R.drawable.chat_zan, but CAT with "[赞]" returns the default, because every cat token
        // ends in "-灰猫".
        Integer tempId = map.get(key);
        if (tempId != null) {
            resId = tempId;
        }
        return resId;
    }

    /**
     * 获取表情类型列表
     */
    public static List<EmotionType> getEmotionTypes() {
        // Returns the live static list, not a copy, in the order set by the static block: classic,
        // maomi, pic, text, cat, gif.
        return emotionTypes;
    }

    /**
     * Fills the cat set with 13 tokens, each ending in "-灰猫", adding them to catImages and then to
     * catKeys in the same order. The method is public, but any call first triggers the static
     * block, which has already run it once, so the tables are full before an outside call runs.
     */
    public static void initCatEmotions() {
        catImages.put("[暂时离开-灰猫]", R.drawable.chat_zanshilikai_cat);
        catImages.put("[优秀-灰猫]", R.drawable.chat_youxiu_cat);
        catImages.put("[已发送-灰猫]", R.drawable.chat_yifasong_cat);
        catImages.put("[让我想想-灰猫]", R.drawable.chat_rangwoxiangxiang_cat);
        catImages.put("[委屈-灰猫]", R.drawable.chat_weiqu_cat);
        catImages.put("[加油-灰猫]", R.drawable.chat_jiayou_cat);
        catImages.put("[请多指教-灰猫]", R.drawable.chat_qingduozhijiao_cat);
        catImages.put("[忙到飞起-灰猫]", R.drawable.chat_mangdaofeiqi_cat);
        catImages.put("[开会啦-灰猫]", R.drawable.chat_kaihuila_cat);
        catImages.put("[交给我吧-灰猫]", R.drawable.chat_jiaogeiwoba_cat);
        catImages.put("[哒咩-灰猫]", R.drawable.chat_damai_cat);
        catImages.put("[吃惊-灰猫]", R.drawable.chat_chijing_cat);
        catImages.put("[滚-灰猫]", R.drawable.chat_gun_cat);
        
        // Added after the map puts, in matching order. Keep both sequences in step when editing,
        // so each listed token resolves to its own image.
        catKeys.add("[暂时离开-灰猫]");
        catKeys.add("[优秀-灰猫]");
        catKeys.add("[已发送-灰猫]");
        catKeys.add("[让我想想-灰猫]");
        catKeys.add("[委屈-灰猫]");
        catKeys.add("[加油-灰猫]");
        catKeys.add("[请多指教-灰猫]");
        catKeys.add("[忙到飞起-灰猫]");
        catKeys.add("[开会啦-灰猫]");
        catKeys.add("[交给我吧-灰猫]");
        catKeys.add("[哒咩-灰猫]");
        catKeys.add("[吃惊-灰猫]");
        catKeys.add("[滚-灰猫]");
    }

    /**
     * Fills the maomi set with 20 tokens ending in "-橘猫". The same rules as initCatEmotions apply:
     * the list and map are filled in the same order, and a repeat call duplicates the list
     * entries.
     */
    public static void initMaomiEmotions() {
        maomiImages.put("[谢谢-橘猫]", R.drawable.chat_xiexie_maomi);
        maomiImages.put("[收到-橘猫]", R.drawable.chat_shoudao_maomi);
        maomiImages.put("[不明白-橘猫]", R.drawable.chat_bumingbai_maomi);
        maomiImages.put("[一脸懵-橘猫]", R.drawable.chat_yilianmeng_maomi);
        maomiImages.put("[Hi-橘猫]", R.drawable.chat_hi_maomi);
        maomiImages.put("[客气哒-橘猫]", R.drawable.chat_keqila_maomi);
        maomiImages.put("[点赞-橘猫]", R.drawable.chat_dianzan_maomi);
        maomiImages.put("[优秀-橘猫]", R.drawable.chat_youxiu_maomi);
        maomiImages.put("[震惊-橘猫]", R.drawable.chat_zhenjing_maomi);
        maomiImages.put("[开心-橘猫]", R.drawable.chat_kaixin_maomi);
        maomiImages.put("[好的-橘猫]", R.drawable.chat_haode_maomi);
        maomiImages.put("[太棒了-橘猫]", R.drawable.chat_taibangle_maomi);
        maomiImages.put("[哇-橘猫]", R.drawable.chat_waou_maomi);
        maomiImages.put("[比心-橘猫]", R.drawable.chat_bixin_maomi);
        maomiImages.put("[加油-橘猫]", R.drawable.chat_jiayou_maomi);
        maomiImages.put("[忙碌中-橘猫]", R.drawable.chat_mangluzhong_maomi);
        maomiImages.put("[休假中-橘猫]", R.drawable.chat_xiujiazhong_maomi);
        maomiImages.put("[在不-橘猫]", R.drawable.chat_zaibu_maomi);
        maomiImages.put("[愉快-橘猫]", R.drawable.chat_yukuai_maomi);
        maomiImages.put("[好消息-橘猫]", R.drawable.chat_haoxiaoxi_maomi);

        // getMaomiKeys returns the order of this list, not the map's hash order.
        maomiKeys.add("[谢谢-橘猫]");
        maomiKeys.add("[收到-橘猫]");
        maomiKeys.add("[不明白-橘猫]");
        maomiKeys.add("[一脸懵-橘猫]");
        maomiKeys.add("[Hi-橘猫]");
        maomiKeys.add("[客气哒-橘猫]");
        maomiKeys.add("[点赞-橘猫]");
        maomiKeys.add("[优秀-橘猫]");
        maomiKeys.add("[震惊-橘猫]");
        maomiKeys.add("[开心-橘猫]");
        maomiKeys.add("[好的-橘猫]");
        maomiKeys.add("[太棒了-橘猫]");
        maomiKeys.add("[哇-橘猫]");
        maomiKeys.add("[比心-橘猫]");
        maomiKeys.add("[加油-橘猫]");
        maomiKeys.add("[忙碌中-橘猫]");
        maomiKeys.add("[休假中-橘猫]");
        maomiKeys.add("[在不-橘猫]");
        maomiKeys.add("[愉快-橘猫]");
        maomiKeys.add("[好消息-橘猫]");
    }

    /**
     * The key getters return the shared lists themselves. A caller that sorts or edits one changes
     * the order or content that every other caller sees.
     */
    public static List<String> getClassicKeys() {
        return classicKeys;
    }

    public static List<String> getCatKeys() {
        return catKeys;
    }

    public static List<String> getMaomiKeys() {
        return maomiKeys;
    }

    public static List<String> getPicKeys() {
        return picKeys;
    }

    public static List<String> getTextKeys() {
        return textKeys;
    }

    /**
     * Fills the pic set with 13 tokens ending in "-图文". Several share a base name with text-set
     * tokens, such as "[收到-图文]" and "[收到-文字]", but the suffix keeps them distinct keys in separate
     * maps.
     */
    public static void initPicEmotions() {
        picImages.put("[谢谢捧场-图文]", R.drawable.chat_xiexiepengchang_pic);
        picImages.put("[收到-图文]", R.drawable.chat_shoudao_pic);
        picImages.put("[谢谢-图文]", R.drawable.chat_xiexie_pic);
        picImages.put("[好的-图文]", R.drawable.chat_haode_pic);
        picImages.put("[垂头丧气-图文]", R.drawable.chat_chuitousangqi_pic);
        picImages.put("[拜托-图文]", R.drawable.chat_please_pic);
        picImages.put("[崇拜-图文]", R.drawable.chat_admire_pic);
        picImages.put("[惊喜-图文]", R.drawable.chat_suprise_pic);
        picImages.put("[生无可恋-图文]", R.drawable.chat_no_love_pic);
        picImages.put("[再见-图文]", R.drawable.chat_bye_pic);
        picImages.put("[目瞪口呆-图文]", R.drawable.chat_what_pic);
        picImages.put("[失去理智-图文]", R.drawable.chat_go_mad_pic);
        picImages.put("[联系我-图文]", R.drawable.chat_call_me_pic);

        picKeys.add("[谢谢捧场-图文]");
        picKeys.add("[收到-图文]");
        picKeys.add("[谢谢-图文]");
        picKeys.add("[好的-图文]");
        picKeys.add("[垂头丧气-图文]");
        picKeys.add("[拜托-图文]");
        picKeys.add("[崇拜-图文]");
        picKeys.add("[惊喜-图文]");
        picKeys.add("[生无可恋-图文]");
        picKeys.add("[再见-图文]");
        picKeys.add("[目瞪口呆-图文]");
        picKeys.add("[失去理智-图文]");
        picKeys.add("[联系我-图文]");
    }

    /**
     * Fills the text set with 9 tokens ending in "-文字". Each base name here also appears in the
     * pic set, which holds 4 more.
     */
    public static void initTextEmotions() {
        textImages.put("[谢谢捧场-文字]", R.drawable.chat_xiexiepengchang_text);
        textImages.put("[收到-文字]", R.drawable.chat_shoudao_text);
        textImages.put("[谢谢-文字]", R.drawable.chat_xiexie_text);
        textImages.put("[好的-文字]", R.drawable.chat_haode_text);
        textImages.put("[拜托-文字]", R.drawable.chat_please_text);
        textImages.put("[惊喜-文字]", R.drawable.chat_suprise_text);
        textImages.put("[再见-文字]", R.drawable.chat_bye_text);
        textImages.put("[目瞪口呆-文字]", R.drawable.chat_what_text);
        textImages.put("[联系我-文字]", R.drawable.chat_call_me_text);

        // Keys are added in the same order as the puts above. Update both together so that
        // getTextKeys never lists a token that getDrawableId would resolve to the default image.
        textKeys.add("[谢谢捧场-文字]");
        textKeys.add("[收到-文字]");
        textKeys.add("[谢谢-文字]");
        textKeys.add("[好的-文字]");
        textKeys.add("[拜托-文字]");
        textKeys.add("[惊喜-文字]");
        textKeys.add("[再见-文字]");
        textKeys.add("[目瞪口呆-文字]");
        textKeys.add("[联系我-文字]");
    }
}
