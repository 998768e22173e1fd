/*
 * Two integer constants naming the big-sort and small-sort item kinds.
 */
package com.zentaria.dallas_mo.parkingprocess.cardataswitchview;

public @interface ItemType {
    int BIG_SORT = 0;
    int SMALL_SORT = 1;
}
