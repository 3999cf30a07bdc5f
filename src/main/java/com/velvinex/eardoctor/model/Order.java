/*
 * Read-only order row with getters only. order_id and canentervideo are ints, and every other
 * value, including both status fields, is kept as text.
 */
package com.velvinex.eardoctor.model;

public class Order {

    private int order_id;
    private String sn;
    private String shipinshijian;
    private String user_name;
    private String status;
    /**
     * Kept as a string separate from status, and nothing in this class keeps the two consistent.
     */
    private String status_no;
    private String create_time;
    /**
     * An int rather than a boolean, so callers compare numbers.
     */
    private int canentervideo;
    private String zhenduan;

    public int getOrder_id() {
        return order_id;
    }

    public String getSn() {
        return sn;
    }

    public String getShipinshijian() {
        return shipinshijian;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_no() {
        return status_no;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getCanentervideo() {
        return canentervideo;
    }

    public String getZhenduan() {
        return zhenduan;
    }

}
