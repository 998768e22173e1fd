package com.zentaria.dallas_mo.message.bean;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class IgnoreFieldStrategy  implements ExclusionStrategy {
    private final String fieldNameToIgnore;

    public IgnoreFieldStrategy(String fieldNameToIgnore) {
        this.fieldNameToIgnore = fieldNameToIgnore;
    }

    /**
     * 通过成员变量名来检测是否要跳过这个变量的解析
     *
     * @param field 成员变量
     * @return true: 跳过该字段
     */
    @Override
    public boolean shouldSkipField(FieldAttributes field) {
        // Only the simple field name is compared, so a matching field is skipped in every class
        // that declares it. A null name never matches, so nothing is skipped.
        return field.getName().equals(fieldNameToIgnore);
    }

    /**
     * 用于检测是否要跳过该变量类型的解析
     *
     * @param clazz 成员变量的类型
     * @return true 跳过 该类型的解析
     */
    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
