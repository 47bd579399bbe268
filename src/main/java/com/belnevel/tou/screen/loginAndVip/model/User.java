/*
 * Carries one account record as the login and change-password screens receive it from the server
 * and hand it to UserSession for saving. Every field is private, with a plain getter and setter
 * and no validation. Dates, flags and counts are mostly kept as Strings; only isVip and
 * openVipFaild have other types.
 */
package com.belnevel.tou.screen.loginAndVip.model;

public class User {

    /**
     * 应用id
     */
    private String appid;
    /**
     * 账号
     */
    private String username;
    /**
     * 密码
     */
    private String password;
    /**
     * 昵称
     */
    private String nickName;
    /**
     * 登录类型
     */
    private String loginType;
    /**
     * 是否会员
     */
    private int isVip;
    /**
     * 开通状态
     */
    private boolean openVipFaild;
    /**
     * 会员类型
     */
    private String vipType;
    /**
     * 会员到期时间
     */
    private String vipDeadline;
    /**
     * 会员天数
     */
    private String vipDay;
    /**
     * 注册来源
     */
    private String fromType;
    /**
     * 状态
     */
    private String state;
    /**
     * 创建时间
     */
    private String createDate;
    /**
     * 更新时间
     */
    private String updateDate;
    /**
     * 备注
     */
    private String remark;
    /**
     * 是否老用户
     */
    private String isOldUser;

    /**
     * 订单号
     */
    private String orderNo;

    /**
     * 手机号
     */

    private String mobilePhoneNumber;

    /**
     * 手机号码是否已验证
     */
    private String mobilePhoneNumberVerified;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 邮箱是否已验证
     */
    private String emailVerified;

    /**
     * Kept as a String rather than a boolean, so callers must compare against the server's text
     * value themselves.
     */
    public String getIsOldUser() {
        return isOldUser;
    }

    public void setIsOldUser(String isOldUser) {
        this.isOldUser = isOldUser;
    }

    /**
     * This boolean getter uses the is-prefix, so the accessor is isOpenVipFaild, not
     * getOpenVipFaild.
     */
    public boolean isOpenVipFaild() {
        return openVipFaild;
    }

    public void setOpenVipFaild(boolean openVipFaild) {
        this.openVipFaild = openVipFaild;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    /**
     * LoginActivity reads 0 here as not a member, and then opens VipActivity when the login came
     * from a purchase flow.
     */
    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Both the login and change-password screens set this to the result of Md5Util.md5 on the
     * typed password before saving, so a saved User holds that digest rather than the typed text.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * State, like the other status fields, is free text; no fixed set of values is enforced here.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The deadline is an unparsed String, so any date comparison has to parse it first.
     */
    public String getVipDeadline() {
        return vipDeadline;
    }

    public void setVipDeadline(String vipDeadline) {
        this.vipDeadline = vipDeadline;
    }

    /**
     * The day count is also a String, so arithmetic needs a numeric conversion by the caller.
     */
    public String getVipDay() {
        return vipDay;
    }

    public void setVipDay(String vipDay) {
        this.vipDay = vipDay;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /**
     * Verification state is a String, like emailVerified below, not a boolean.
     */
    public String getMobilePhoneNumberVerified() {
        return mobilePhoneNumberVerified;
    }

    public void setMobilePhoneNumberVerified(String mobilePhoneNumberVerified) {
        this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(String emailVerified) {
        this.emailVerified = emailVerified;
    }
}
