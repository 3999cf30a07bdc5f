/*
 * Read-only consultation entry with getters only. It holds an int id and string title, status,
 * content and create_time, so status is compared as text.
 */
package com.velvinex.eardoctor.model;

public class MyZixun {

    private int id;
    private String title;
    private String status;
    private String content;
    private String create_time;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

}
