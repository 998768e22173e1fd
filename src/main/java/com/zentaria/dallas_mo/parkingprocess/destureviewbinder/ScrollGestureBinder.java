/*
 * Package-private GestureDetector that passes a ScrollGestureListener to the platform constructor
 * and adds no behaviour of its own.
 */
package com.zentaria.dallas_mo.parkingprocess.destureviewbinder;

import android.content.Context;
import android.view.GestureDetector;

 class ScrollGestureBinder extends GestureDetector {

    ScrollGestureBinder(Context context, ScrollGestureListener onGesture) {
        super(context, onGesture);
    }
}
