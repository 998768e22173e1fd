/*
 * Flat row data: id, name, view type and selection, with position starting at -1.
 */
package com.zentaria.dallas_mo.parkingprocess.cardataswitchview;

public class SortItem {
    public int id;
    public int viewType;
    public int position = -1;
    public String name;
    public boolean isSelected;
}
