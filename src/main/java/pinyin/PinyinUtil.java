/*
 * Maps CJK characters to pinyin names. The offset from U+4E00 picks one of three tables, and
 * getBitValue rebuilds a nine-bit index from a byte plus a separate bit. toPinyin then reads
 * PinyinTable.PINYIN_NAMES at that index.
 */
package pinyin;

public final class PinyinUtil {

  public static short getBitValue(byte[] array, byte[] index, int pos) {
    int byteIndex = pos / 8;
    int bitIndex = pos % 8;
    short nResult = (short) (index[pos] & 0x00ff);
    if (((array[byteIndex] & PinyinTable.BIT_MASKS[bitIndex]) != 0)) {
      // Sets the ninth bit, so a stored byte of 42 with its bit set yields 298; results range from
      // 0 to 511.
      nResult |= 0x100;
    }
    return nResult;
  }
  //获取拼音索引，0为无拼音
  public static int getPinyinIndex(char ch) {
    int nPos = ch - 0x4E00;
    if ((nPos >= 0) && (nPos < 7000)) {
      return getBitValue(PinyinLowBlock.HIGH_BITS, PinyinLowBlock.LOW_BYTES, nPos);
    }
    if ((7000 <= nPos) && (nPos < 14000)) {
      return getBitValue(PinyinMidBlock.HIGH_BITS, PinyinMidBlock.LOW_BYTES, nPos - 7000);
    }
    return getBitValue(PinyinHighBlock.HIGH_BITS, PinyinHighBlock.LOW_BYTES, nPos - 14000);
  }
  public static boolean isHanzi(char ch) {
    return ((('\u4e00' <= ch) && (ch <= '\u9fa5')) && ((getPinyinIndex(ch) > 0))) || (('\u3007' == ch));
  }
  //返回单个字符的拼音
  public static String toPinyin(char ch) {
    if (isHanzi(ch)) {
      if(ch == '\u3007'){
        return "LING";
      }else{
        return PinyinTable.PINYIN_NAMES[getPinyinIndex(ch)];
      }
    } else {
      return String.valueOf(ch);
    }
  }

}
