/*
 * Holds the day strings that IndexFragment turns into one tab each.
 */
package com.velvinex.eardoctor.model;

import java.util.List;

public class Index {

    private List<String> days;

    public List<String> getDays() {
        return days;
    }

}
