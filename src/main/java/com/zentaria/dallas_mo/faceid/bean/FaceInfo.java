/*
 * Holds a CommonResult extended with a list of Person entries, each carrying a username and a
 * temperature as strings, set and read through plain getters and setters.
 */
package com.zentaria.dallas_mo.faceid.bean;

import com.zentaria.dallas_core.bean.CommonResult;

import java.io.Serializable;
import java.util.List;

public class FaceInfo extends CommonResult {

    private List<Person> List;

    public List<Person> getList() {
        return List;
    }

    public void setList(List<Person> list) {
        List = list;
    }

    /**
     * Person is an inner, non-static class, so each Person instance needs an enclosing FaceInfo
     * instance.
     */
    public class Person implements Serializable{
        private String Temperature;
        private String Username;

        public String getUsername() {
            return Username;
        }

        public void setUsername(String username) {
            Username = username;
        }

        public String getTemperature() {
            return Temperature;
        }

        public void setTemperature(String temperature) {
            Temperature = temperature;
        }
    }
}
