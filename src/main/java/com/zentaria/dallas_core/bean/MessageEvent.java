/*
 * Wraps one string in a public field set by the constructor.
 */
package com.zentaria.dallas_core.bean;

public class MessageEvent
{
    public String str;
    public MessageEvent(String str)
    {
        this.str=str;
    }
}
