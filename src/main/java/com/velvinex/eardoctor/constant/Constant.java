package com.velvinex.eardoctor.constant;

/**
 * 该类用于设置该应用的常量
 *
 */
public final class Constant {
    /**
     * 操作的数据库名称
     */
    public static final String DBNAME = "eardoctorsc";
    /**
     * URL
     */
    public static final String APIURL = "https://api.clinic.example/%s/%s/%s";

}
