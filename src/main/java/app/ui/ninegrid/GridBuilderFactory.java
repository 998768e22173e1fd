/*
 * Creates a GridBuilder bound to the given Context.
 */
package app.ui.ninegrid;

import android.content.Context;

/**
 *  网格构造器工厂
 */
public class GridBuilderFactory {
    public static GridBuilder create(Context context) {
        return new GridBuilder(context);
    }
}
