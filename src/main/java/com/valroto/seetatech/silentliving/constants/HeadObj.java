/*
 * Serializable holder whose one public map pairs String keys with float arrays.
 */
package com.valroto.seetatech.silentliving.constants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HeadObj implements Serializable {
    public Map<String, float[]> name2feats = new HashMap<String, float[]>();
}
