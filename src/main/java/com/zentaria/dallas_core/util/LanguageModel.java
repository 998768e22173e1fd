/*
 * Six language choices, each pairing a model string with a describe string, both fixed once by the
 * constructor.
 */
package com.zentaria.dallas_core.util;

public enum LanguageModel {
    /**
     * Each model string equals its constant's name, so getModel() and name() return the same text
     * for all six.
     */
    SimplifiedChinese("SimplifiedChinese","Simplified"),
    TraditionalChinese("TraditionalChinese","Traditional"),
    English("English","English"),
    Brazil("Brazil","Portuguese"),
    India("India","Tamil"),
    Vietnam("Vietnam","Vietnam");


    private String model;
    private String describe;

    LanguageModel(String model, String describe) {
        this.model = model;
        this.describe = describe;
    }

    public String getDescribe() {
        return describe;
    }

    public String getModel() {
        return model;
    }
}
