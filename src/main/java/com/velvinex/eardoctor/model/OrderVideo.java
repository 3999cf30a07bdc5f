/*
 * Holds three strings read through getters; without setters they stay null unless filled
 * reflectively, as Gson does.
 */
package com.velvinex.eardoctor.model;

public class OrderVideo {

    private String channel;
    private String us_name;
    private String yuyueshijian;

    public String getChannel() {
        return channel;
    }

    public String getUs_name() {
        return us_name;
    }

    public String getYuyueshijian() {
        return yuyueshijian;
    }

}
