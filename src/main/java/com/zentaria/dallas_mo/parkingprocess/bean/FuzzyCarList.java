/*
 * Holds the matching licence plates of a fuzzy-query reply, one FuzzyCar per plate.
 */
package com.zentaria.dallas_mo.parkingprocess.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.util.List;

/**
 * Reply of AppParkingManage-GetCarInfoFuzzyQuery: the plates matching the typed text.
 */
public class FuzzyCarList extends CommonResult {
    /**
     * Stays null until it is set, so a reply parsed without a list leaves it null.
     */
    private List<FuzzyCar> List;

    public List<FuzzyCar> getList() {
        return List;
    }

    public void setList(List<FuzzyCar> list) {
        List = list;
    }

    public static class FuzzyCar {
        private String CarLicense;

        public String getCarLicense() {
            return CarLicense;
        }

        public void setCarLicense(String carLicense) {
            CarLicense = carLicense;
        }
    }
}
