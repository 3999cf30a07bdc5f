/*
 * Read-only doctor entry with getters only. It holds an int zhuanjia_id, and thumb, truename,
 * grade and create_time as strings.
 */
package com.velvinex.eardoctor.model;

public class MyDoctor {

    private int zhuanjia_id;
    private String thumb;
    private String truename;
    private String grade;
    private String create_time;

    public int getZhuanjia_id() {
        return zhuanjia_id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTruename() {
        return truename;
    }

    public String getGrade() {
        return grade;
    }

    public String getCreate_time() {
        return create_time;
    }

}
