/*
 * Declares the position, pivot, rotation and scale accessors that a movable view exposes, with
 * scale settable uniformly, added to, or set per axis.
 */
package com.zentaria.dallas_core.activites.imgcrop.core;

public interface IMGViewPortrait {
    int getWidth();

    int getHeight();

    float getX();

    void setX(float x);

    float getY();

    void setY(float y);

    float getPivotX();

    float getPivotY();

    float getRotation();

    void setRotation(float rotation);

    float getScale();

    void setScale(float scale);

    void addScale(float scale);

    float getScaleX();

    void setScaleX(float x);

    float getScaleY();

    void setScaleY(float y);
}
