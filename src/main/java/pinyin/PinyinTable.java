/*
 * Holds the lookup data for turning Chinese characters into pinyin. BIT_MASKS picks single bits
 * out of packed bytes. PINYIN_NAMES maps a syllable code to its upper-case name. Both are static
 * final arrays read by index, and the class cannot be instantiated.
 */
package pinyin;

/**
 * Pinyin syllables (upper case, no tones) indexed by the 9-bit codes of the Pinyin*Block tables;
 * index 0 is "no pinyin". Generated from ICU4J's Han-Latin transliteration.
 */
final class PinyinTable {
    /**
     * A private constructor and the final class leave only the static tables in use.
     */
    private PinyinTable() {
    }

    /**
     * Entry i has only bit i set (1 << i), so (b & BIT_MASKS[i]) != 0 tests bit i of a byte.
     * Example: i = 3 gives 0x08. 0x80 is -128 as a signed byte, but the AND result is still
     * nonzero when that bit is set.
     */
    static final byte[] BIT_MASKS = {(byte) 0x01, (byte) 0x02, (byte) 0x04, (byte) 0x08, (byte) 0x10, (byte) 0x20, (byte) 0x40, (byte) 0x80};

    /**
     * The array index is the code itself, so entries must keep their positions. Inserting or
     * removing a name in the middle shifts every later syllable, and codes stored in the block
     * tables would then name the wrong sound. New names can only go at the end. Index 0 holds
     * "none" so that code 0 means the character has no reading. A code past the last entry throws
     * ArrayIndexOutOfBoundsException.
     */
    static final String[] PINYIN_NAMES = {
            "none", "A", "AI", "AN", "ANG", "AO", "BA", "BAI", "BAN", "BANG", "BAO", "BEI",
            "BEN", "BENG", "BI", "BIAN", "BIAO", "BIE", "BIN", "BING", "BO", "BU", "CA", "CAI",
            "CAN", "CANG", "CAO", "CE", "CEN", "CENG", "CHA", "CHAI", "CHAN", "CHANG", "CHAO", "CHE",
            "CHEN", "CHENG", "CHI", "CHONG", "CHOU", "CHU", "CHUA", "CHUAI", "CHUAN", "CHUANG", "CHUI", "CHUN",
            "CHUO", "CI", "CONG", "COU", "CU", "CUAN", "CUI", "CUN", "CUO", "DA", "DAI", "DAN",
            "DANG", "DAO", "DE", "DEN", "DENG", "DI", "DIA", "DIAN", "DIAO", "DIE", "DING", "DIU",
            "DONG", "DOU", "DU", "DUAN", "DUI", "DUN", "DUO", "E", "EI", "EN", "ENG", "ER",
            "FA", "FAN", "FANG", "FEI", "FEN", "FENG", "FIAO", "FO", "FOU", "FU", "GA", "GAI",
            "GAN", "GANG", "GAO", "GE", "GEI", "GEN", "GENG", "GONG", "GOU", "GU", "GUA", "GUAI",
            "GUAN", "GUANG", "GUI", "GUN", "GUO", "HA", "HAI", "HAN", "HANG", "HAO", "HE", "HEI",
            "HEN", "HENG", "HONG", "HOU", "HU", "HUA", "HUAI", "HUAN", "HUANG", "HUI", "HUN", "HUO",
            "JI", "JIA", "JIAN", "JIANG", "JIAO", "JIE", "JIN", "JING", "JIONG", "JIU", "JU", "JUAN",
            "JUE", "JUN", "KA", "KAI", "KAN", "KANG", "KAO", "KE", "KEI", "KEN", "KENG", "KONG",
            "KOU", "KU", "KUA", "KUAI", "KUAN", "KUANG", "KUI", "KUN", "KUO", "LA", "LAI", "LAN",
            "LANG", "LAO", "LE", "LEI", "LENG", "LI", "LIA", "LIAN", "LIANG", "LIAO", "LIE", "LIN",
            "LING", "LIU", "LONG", "LOU", "LU", "LUAN", "LUE", "LUN", "LUO", "M", "MA", "MAI",
            "MAN", "MANG", "MAO", "ME", "MEI", "MEN", "MENG", "MI", "MIAN", "MIAO", "MIE", "MIN",
            "MING", "MIU", "MO", "MOU", "MU", "NA", "NAI", "NAN", "NANG", "NAO", "NE", "NEI",
            "NEN", "NENG", "NG", "NI", "NIAN", "NIANG", "NIAO", "NIE", "NIN", "NING", "NIU", "NONG",
            "NOU", "NU", "NUAN", "NUE", "NUN", "NUO", "O", "OU", "PA", "PAI", "PAN", "PANG",
            "PAO", "PEI", "PEN", "PENG", "PI", "PIAN", "PIAO", "PIE", "PIN", "PING", "PO", "POU",
            "PU", "QI", "QIA", "QIAN", "QIANG", "QIAO", "QIE", "QIN", "QING", "QIONG", "QIU", "QU",
            "QUAN", "QUE", "QUN", "RAN", "RANG", "RAO", "RE", "REN", "RENG", "RI", "RONG", "ROU",
            "RU", "RUA", "RUAN", "RUI", "RUN", "RUO", "SA", "SAI", "SAN", "SANG", "SAO", "SE",
            "SEN", "SENG", "SHA", "SHAI", "SHAN", "SHANG", "SHAO", "SHE", "SHEI", "SHEN", "SHENG", "SHI",
            "SHOU", "SHU", "SHUA", "SHUAI", "SHUAN", "SHUANG", "SHUI", "SHUN", "SHUO", "SI", "SONG", "SOU",
            "SU", "SUAN", "SUI", "SUN", "SUO", "TA", "TAI", "TAN", "TANG", "TAO", "TE", "TENG",
            "TI", "TIAN", "TIAO", "TIE", "TING", "TONG", "TOU", "TU", "TUAN", "TUI", "TUN", "TUO",
            "WA", "WAI", "WAN", "WANG", "WEI", "WEN", "WENG", "WO", "WU", "XI", "XIA", "XIAN",
            "XIANG", "XIAO", "XIE", "XIN", "XING", "XIONG", "XIU", "XU", "XUAN", "XUE", "XUN", "YA",
            "YAN", "YANG", "YAO", "YE", "YI", "YIN", "YING", "YO", "YONG", "YOU", "YU", "YUAN",
            "YUE", "YUN", "ZA", "ZAI", "ZAN", "ZANG", "ZAO", "ZE", "ZEI", "ZEN", "ZENG", "ZHA",
            "ZHAI", "ZHAN", "ZHANG", "ZHAO", "ZHE", "ZHEN", "ZHENG", "ZHI", "ZHONG", "ZHOU", "ZHU", "ZHUA",
            "ZHUAI", "ZHUAN", "ZHUANG", "ZHUI", "ZHUN", "ZHUO", "ZI", "ZONG", "ZOU", "ZU", "ZUAN", "ZUI",
            "ZUN", "ZUO",
    };
}
