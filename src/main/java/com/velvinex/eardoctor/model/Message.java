/*
 * Read-only message record with getters only and no setters. It holds an id, title, content,
 * creation time as text, and an int is_read flag.
 */
package com.velvinex.eardoctor.model;

public class Message {

    private int id;
    private String title;
    private String content;
    private String create_time;
    private int is_read;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getIs_read() {
        return is_read;
    }

}
