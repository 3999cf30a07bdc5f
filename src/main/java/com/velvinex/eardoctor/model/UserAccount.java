/*
 * Holds two strings, read through getters and null until filled reflectively.
 */
package com.velvinex.eardoctor.model;

public class UserAccount {

    private String amount;
    private String score;

    public String getAmount() {
        return amount;
    }

    public String getScore() {
        return score;
    }

}
