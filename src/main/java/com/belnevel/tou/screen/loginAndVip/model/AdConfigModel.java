/*
 * Holds one server reply about ad settings: a status code to compare with the constants below, a
 * message, a string-to-string data map and two integer flags. All of it is read and written only
 * through plain getters and setters.
 */
package com.belnevel.tou.screen.loginAndVip.model;

import java.util.Map;

public class AdConfigModel {

    /**
     * USEREXISTCODE adds a third status value, 1, beside the success and failure codes that the
     * field comment names.
     */
    public final static int SUCCESSCODE=200;
    public final static int ERRORCODE=0;
    public final static int USEREXISTCODE=1;

    private int code;//200：查询成功，0：查询失败
    private String msg;//返回消息
    private Map<String,String> obj;//数据源
    private int vacation;
    private int closeAd;

    public int getCloseAd() {
        return closeAd;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getVacation() {
        return vacation;
    }

    public void setCloseAd(int closeAd) {
        this.closeAd = closeAd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }

    public void setVacation(int vacation) {
        this.vacation = vacation;
    }
}
