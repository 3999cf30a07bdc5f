/*
 * Holds a user's numbers and profile strings behind getters only, to be filled reflectively, as by
 * Gson; id has no getter, and the int fields read 0 and the strings null when a value is absent.
 */
package com.velvinex.eardoctor.model;

public class User {

    private int id;
    private int userid;
    private String token;
    private String mobile;
    private String nickname;
    private String grade;
    private String avatar;
    private int messagecount;

    public int getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGrade() {
        return grade;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getMessagecount() {
        return messagecount;
    }

}
