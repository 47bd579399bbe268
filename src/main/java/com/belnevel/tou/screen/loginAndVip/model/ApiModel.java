package com.belnevel.tou.screen.loginAndVip.model;

/** Server answer whose data is a user (register, login, password and VIP updates). */
public class ApiModel {
    private int code;//200：成功，1：账号已存在，0：失败
    private String msg;//返回消息
    private User obj;//用户

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
