/*
 * Read-only order detail with ten string fields and getters only. Even the price is text, so any
 * arithmetic or comparison needs parsing first.
 */
package com.velvinex.eardoctor.model;

public class OrderInfo {

    private String sn;
    private String status;
    private String status_no;
    private String yuyueshijian;
    /**
     * A string, so an empty or non-numeric value makes a number parse throw; check it before
     * converting.
     */
    private String price;
    private String us_name;
    private String huanzhexinxi;
    private String discribe;
    private String zhenduan;
    private String shipinxinxi;

    public String getSn() {
        return sn;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_no() {
        return status_no;
    }

    public String getYuyueshijian() {
        return yuyueshijian;
    }

    public String getPrice() {
        return price;
    }

    public String getUs_name() {
        return us_name;
    }

    public String getHuanzhexinxi() {
        return huanzhexinxi;
    }

    public String getDiscribe() {
        return discribe;
    }

    public String getZhenduan() {
        return zhenduan;
    }

    public String getShipinxinxi() {
        return shipinxinxi;
    }

}
