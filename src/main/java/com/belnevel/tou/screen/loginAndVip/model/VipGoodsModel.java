/*
 * Describes one purchasable membership product: app and product identifiers, names, prices and a
 * state. All of these are Strings behind plain getters and setters.
 */
package com.belnevel.tou.screen.loginAndVip.model;

public class VipGoodsModel {

    /**
     * Display labels for lifetime, yearly and monthly membership; nothing in this class compares
     * any field against them.
     */
    public final static String FOREVER_VIP = "永久会员";
    public final static String YEAR_VIP = "年度会员";
    public final static String MONTH_VIP = "月度会员";

    /**
     * 密钥
     */
    private String key;

    /**
     * 应用名称
     */
    private String appName;

    /**
     * 商品名称
     */
    private String productName;

    /**
     * 商品密钥
     */
    private String productKey;

    /**
     * 商品原价
     */
    private String productOriginalPrice;

    /**
     * 商品售价
     */
    private String productPrice;

    /**
     * 商品状态
     */
    private String productState;

    public String getAppName() {
        return appName;
    }

    public String getKey() {
        return key;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Original and selling prices are Strings, so showing a discount means parsing both to numbers
     * first. No parsing or null check happens in this class.
     */
    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    /**
     * Product state is free text; this class does not restrict it to any set of values.
     */
    public String getProductState() {
        return productState;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductOriginalPrice(String productOriginalPrice) {
        this.productOriginalPrice = productOriginalPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }
}
