/*
 * Holds four strings read through getters only; each stays null unless filled reflectively, as
 * Gson does.
 */
package com.velvinex.eardoctor.model;

public class Paiban {

    private String type;
    private String text;
    private String date;
    private String shiduan;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public String getShiduan() {
        return shiduan;
    }

}
