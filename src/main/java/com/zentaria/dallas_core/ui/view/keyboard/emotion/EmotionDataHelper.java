/*
 * Holds static lookup data that maps bracketed emotion tokens such as "[赞]" to drawable resource
 * ids, and resolves a token for a given emotion type. Static initializers fill the tab list, the
 * classic token map and an ordered token list once, when the class is first used. Lookups go
 * through getEmotionsForType, which getEmotionForName calls before falling back to a default
 * image.
 */
package com.zentaria.dallas_core.ui.view.keyboard.emotion;

import androidx.collection.ArrayMap;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.util.msgutil.emoji.EmotionType;

import java.util.ArrayList;
import java.util.List;

public class EmotionDataHelper {

    /**
     * Any name missing from the type's map gets R.drawable.vector_default_image. For example,
     * (EMOTION_TYPE_CLASSIC, "[赞]") gives chat_zan, and (EMOTION_TYPE_MORE, "[赞]") gives the
     * default because that type's map is empty. A null type throws NullPointerException in the
     * switch.
     */
    public static int getEmotionForName(EmotionType type, String name) {
        ArrayMap<String, Integer> emotionMap = getEmotionsForType(type);
        Integer id = emotionMap.get(name);
        return id == null ? R.drawable.vector_default_image : id;
    }

    /**
     * The tabs in the order they are added below: classic first, then more.
     */
    private static List<EmotionType> sEmotionTabList = new ArrayList<>();

    /**
     * Returns the shared static list itself, so any change a caller makes is seen by every later
     * caller.
     */
    public static List<EmotionType> getEmotionTabList() {
        return sEmotionTabList;
    }

    static {
        sEmotionTabList.add(EmotionType.EMOTION_TYPE_CLASSIC);
        sEmotionTabList.add(EmotionType.EMOTION_TYPE_MORE);
    }

    //表情名字集合
    private static List<String> names = new ArrayList<>();
    //表情经典集合
    private static ArrayMap<String, Integer> sEmotionClassicMap = new ArrayMap<>();

    //表情经典集合
    static {
        sEmotionClassicMap.put("[捂脸]", R.drawable.chat_wulian);
        sEmotionClassicMap.put("[笑哭]", R.drawable.chat_xiaoku);
        sEmotionClassicMap.put("[龇牙]", R.drawable.chat_chiya);
        sEmotionClassicMap.put("[愉快]", R.drawable.chat_yukuai);
        sEmotionClassicMap.put("[流汗]", R.drawable.chat_liuhan);
        sEmotionClassicMap.put("[疑问]", R.drawable.chat_yiwen);
        sEmotionClassicMap.put("[偷笑]", R.drawable.chat_touxiao);
        sEmotionClassicMap.put("[赞]", R.drawable.chat_zan);
        sEmotionClassicMap.put("[酷]", R.drawable.chat_ku);
        sEmotionClassicMap.put("[憨笑]", R.drawable.chat_hanxiao);
        sEmotionClassicMap.put("[大笑]", R.drawable.chat_daxiao);
        sEmotionClassicMap.put("[惊讶]", R.drawable.chat_jingya);
        sEmotionClassicMap.put("[坏笑]", R.drawable.chat_huaixiao);
        sEmotionClassicMap.put("[鼓掌]", R.drawable.chat_guzhang);
        sEmotionClassicMap.put("[害羞]", R.drawable.chat_haixiu);
        sEmotionClassicMap.put("[吐舌]", R.drawable.chat_tushe);
        sEmotionClassicMap.put("[微笑]", R.drawable.chat_weixiao);
        sEmotionClassicMap.put("[皱眉]", R.drawable.chat_zhoumei);
        sEmotionClassicMap.put("[猪头]", R.drawable.chat_zhutou);
        sEmotionClassicMap.put("[发怒]", R.drawable.chat_fanu);
        sEmotionClassicMap.put("[色]", R.drawable.chat_se);
        sEmotionClassicMap.put("[失望]", R.drawable.chat_shiwang);
        sEmotionClassicMap.put("[脸红]", R.drawable.chat_lianhong);
        sEmotionClassicMap.put("[囧]", R.drawable.chat_jiong);
        sEmotionClassicMap.put("[调皮]", R.drawable.chat_tiaopi);
        sEmotionClassicMap.put("[胜利]", R.drawable.chat_shengli);
        sEmotionClassicMap.put("[OK]", R.drawable.chat_ok);
        sEmotionClassicMap.put("[爱心]", R.drawable.chat_aixin);
        sEmotionClassicMap.put("[抱拳]", R.drawable.chat_baoquan);
        sEmotionClassicMap.put("[思考]", R.drawable.chat_sikao);
        sEmotionClassicMap.put("[睡觉]", R.drawable.chat_shuijiao);
        sEmotionClassicMap.put("[加油]", R.drawable.chat_jiayou);
        sEmotionClassicMap.put("[狗头]", R.drawable.chat_goutou);
        sEmotionClassicMap.put("[100分]", R.drawable.chat_yibaifen);
        sEmotionClassicMap.put("[滑稽]", R.drawable.chat_huaji);
        sEmotionClassicMap.put("[嘘]", R.drawable.chat_xu);
        sEmotionClassicMap.put("[比心]", R.drawable.chat_bixin);
        sEmotionClassicMap.put("[抠鼻]", R.drawable.chat_koubi);
        sEmotionClassicMap.put("[惊吓]", R.drawable.chat_jingxia);
        sEmotionClassicMap.put("[再见]", R.drawable.chat_zaijian);
        sEmotionClassicMap.put("[666]", R.drawable.chat_liuliuliu);

        // ArrayMap orders its entries by key hash, not by insertion, so this list is what keeps
        // the tokens in display order.
        names.add("[捂脸]");
        names.add("[笑哭]");
        names.add("[龇牙]");
        names.add("[愉快]");
        names.add("[流汗]");
        names.add("[疑问]");
        names.add("[偷笑]");
        names.add("[赞]");
        names.add("[酷]");
        names.add("[憨笑]");
        names.add("[大笑]");
        names.add("[惊讶]");
        names.add("[坏笑]");
        names.add("[鼓掌]");
        names.add("[害羞]");
        names.add("[吐舌]");
        names.add("[微笑]");
        names.add("[皱眉]");
        names.add("[猪头]");
        names.add("[发怒]");
        names.add("[色]");
        names.add("[失望]");
        names.add("[脸红]");
        names.add("[囧]");
        names.add("[调皮]");
        names.add("[胜利]");
        names.add("[OK]");
        names.add("[爱心]");
        names.add("[抱拳]");
        names.add("[思考]");
        names.add("[睡觉]");
        names.add("[加油]");
        names.add("[狗头]");
        names.add("[100分]");
        names.add("[滑稽]");
        names.add("[嘘]");
        names.add("[比心]");
        names.add("[抠鼻]");
        names.add("[惊吓]");
        names.add("[再见]");
        names.add("[666]");
    }

    /**
     * Returns the shared list itself. Its order matches the put calls in the block above.
     */
    public static List<String> getNameList() {
        return names;
    }

    /**
     * CLASSIC returns the shared static map, so writes to it change every later lookup. MORE and
     * any other value get a new empty map on each call, so nothing stored in it is kept.
     */
    public static ArrayMap<String, Integer> getEmotionsForType(EmotionType type) {
        ArrayMap<String, Integer> maps;
        switch (type) {
            case EMOTION_TYPE_CLASSIC:
                maps = sEmotionClassicMap;
                break;
            case EMOTION_TYPE_MORE:
                maps = new ArrayMap<>(0);
                break;
            default:
                maps = new ArrayMap<>(0);
                break;
        }
        return maps;
    }

}
