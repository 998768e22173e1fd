package app.json;

import com.alibaba.fastjson.JSON;

/**
 * fastjson's {@link JSON} (parse, parseObject, parseArray) under the name some callers use.
 */
public abstract class JsonParser extends JSON {
}
