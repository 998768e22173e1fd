/*
 * Holds a ResultBean and a cost_time value; the nested ResultBean keeps two strings and a list
 * whose element type is left open.
 */
package com.zentaria.dallas_mo.message.bean;

import java.util.List;

public class VideoshibieBean {

    private ResultBean result;
    /**
     * Primitive double, so an unset value reads as 0.0 rather than null.
     */
    private double cost_time;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public double getCost_time() {
        return cost_time;
    }

    public void setCost_time(double cost_time) {
        this.cost_time = cost_time;
    }

    /**
     * Static, so it can be created without an enclosing VideoshibieBean instance, as reflective
     * mappers require.
     */
    public static class ResultBean {

        private String text;
        private String text_postprocessed;
        /**
         * Declared List<?>, so elements come back as Object and callers must check or cast each
         * one.
         */
        private List<?> sentences;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText_postprocessed() {
            return text_postprocessed;
        }

        public void setText_postprocessed(String text_postprocessed) {
            this.text_postprocessed = text_postprocessed;
        }

        public List<?> getSentences() {
            return sentences;
        }

        public void setSentences(List<?> sentences) {
            this.sentences = sentences;
        }
    }
}
