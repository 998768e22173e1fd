/*
 * Plain data for one big sort, its nested small sorts and a selection flag.
 */
package com.zentaria.dallas_mo.parkingprocess.cardataswitchview;

import java.util.List;

public class SortBean {

    public boolean isSelected;

    public int bigSortId;
    public String bigSortName;
    public List<ListBean> list;

    public static class ListBean {

        public int smallSortId;
        public String smallSortName;
    }
}
