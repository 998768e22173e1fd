/*
 * Holds content and position strings as public fields set by the constructor.
 */
package com.zentaria.dallas_core.bean;

public class ReplayEvent
{
    public String content;
    public String position;

    public ReplayEvent(String content, String position) {
        this.content = content;
        this.position = position;
    }
}
