/*
 * Response of the VIP price query; code 200 means success and obj lists the purchasable plans.
 */
package com.belnevel.tou.screen.loginAndVip.model;

import java.util.List;

/**
 * 会员价格查询结果（api/queryVipPriceByKey）
 */
public class VipConfigModel {

    private int code;//200：查询成功
    private String msg;//返回消息
    private List<VipGoodsModel> obj;//会员商品

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
