/*
 * Holds a member's profile as mutable fields, each with one plain getter and setter. Ten fields
 * are strings: names, phone, gender, both birth fields, headUrl, and the creation platform, source
 * and time. The two ids are longs. The other twenty-two, including the region codes, email,
 * password fields, token, account fields and lists, are typed as Object, so any value fits and
 * callers must check the runtime type before casting. Nothing here validates a field or keeps one
 * in step with another.
 */
package com.galmelix.mall.fragments.my.bean;

public class MemberInfoBean {


    /**
     * Being Object, this holds whatever was assigned without any element type, so readers must
     * inspect it before iterating.
     */
    private Object addrList;
    /**
     * brithday and birth are two independent fields; setting one leaves the other unchanged, so
     * readers must use the one their data actually fills.
     */
    private String brithday;
    private String birth;
    /**
     * The three region codes share the Object type, so a number and a string code are both
     * accepted and compare unequal.
     */
    private Object cityCode;
    private String createPlatform;
    private String createSource;
    private String createTime;
    private Object districtCode;
    private Object email;
    private String gender;
    private String headUrl;
    /**
     * A long defaults to 0 when never set, so a 0 here cannot be told apart from an id that really
     * is 0.
     */
    private long id;
    private Object loginType;
    private String nickName;
    /**
     * newPwd, oldPwd and password get no handling beyond their getter and setter, and hold any
     * value assigned.
     */
    private Object newPwd;
    private Object oldPwd;
    private Object password;
    private String phone;
    private Object provinceCode;
    private Object recommendCode;
    private Object resetPwdType;
    private Object smsCode;
    private Object smsCodePurpose;
    private Object storeId;
    private Object storeName;
    private Object sys;
    private Object tagList;
    /**
     * The three account fields tencentAccount, weboAccount and wxAccount are independent Objects;
     * filling one implies nothing about the others.
     */
    private Object tencentAccount;
    private Object token;
    /**
     * A second long id, separate from id. Both default to 0 and neither is derived from the other.
     */
    private long uacId;
    private Object updateTime;
    private String userName;
    private Object weboAccount;
    private Object wxAccount;

    public Object getAddrList() {
        return addrList;
    }

    public void setAddrList(Object addrList) {
        this.addrList = addrList;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }


    /**
     * The accessors keep the field's spelling, brithday, and are separate from getBirth and
     * setBirth.
     */
    public String getBrithday() {
        return brithday;
    }

    public void setBrithday(String brithday) {
        this.brithday = brithday;
    }

    public Object getCityCode() {
        return cityCode;
    }

    public void setCityCode(Object cityCode) {
        this.cityCode = cityCode;
    }

    public String getCreatePlatform() {
        return createPlatform;
    }

    public void setCreatePlatform(String createPlatform) {
        this.createPlatform = createPlatform;
    }

    public String getCreateSource() {
        return createSource;
    }

    public void setCreateSource(String createSource) {
        this.createSource = createSource;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Object getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(Object districtCode) {
        this.districtCode = districtCode;
    }

    public Object getEmail() {
        return email;
    }

    public void setEmail(Object email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    /**
     * Returns the primitive value, so an unset id comes back as 0, never null.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Object getLoginType() {
        return loginType;
    }

    public void setLoginType(Object loginType) {
        this.loginType = loginType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Object getNewPwd() {
        return newPwd;
    }

    public void setNewPwd(Object newPwd) {
        this.newPwd = newPwd;
    }

    public Object getOldPwd() {
        return oldPwd;
    }

    public void setOldPwd(Object oldPwd) {
        this.oldPwd = oldPwd;
    }

    public Object getPassword() {
        return password;
    }

    public void setPassword(Object password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Object getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(Object provinceCode) {
        this.provinceCode = provinceCode;
    }

    public Object getRecommendCode() {
        return recommendCode;
    }

    public void setRecommendCode(Object recommendCode) {
        this.recommendCode = recommendCode;
    }

    public Object getResetPwdType() {
        return resetPwdType;
    }

    public void setResetPwdType(Object resetPwdType) {
        this.resetPwdType = resetPwdType;
    }

    public Object getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(Object smsCode) {
        this.smsCode = smsCode;
    }

    public Object getSmsCodePurpose() {
        return smsCodePurpose;
    }

    public void setSmsCodePurpose(Object smsCodePurpose) {
        this.smsCodePurpose = smsCodePurpose;
    }

    public Object getStoreId() {
        return storeId;
    }

    public void setStoreId(Object storeId) {
        this.storeId = storeId;
    }

    public Object getStoreName() {
        return storeName;
    }

    public void setStoreName(Object storeName) {
        this.storeName = storeName;
    }

    public Object getSys() {
        return sys;
    }

    public void setSys(Object sys) {
        this.sys = sys;
    }

    public Object getTagList() {
        return tagList;
    }

    public void setTagList(Object tagList) {
        this.tagList = tagList;
    }

    public Object getTencentAccount() {
        return tencentAccount;
    }

    public void setTencentAccount(Object tencentAccount) {
        this.tencentAccount = tencentAccount;
    }

    public Object getToken() {
        return token;
    }

    /**
     * Any object is stored as the token; no type or format is enforced.
     */
    public void setToken(Object token) {
        this.token = token;
    }

    public long getUacId() {
        return uacId;
    }

    public void setUacId(long uacId) {
        this.uacId = uacId;
    }

    public Object getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Object updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Object getWeboAccount() {
        return weboAccount;
    }

    public void setWeboAccount(Object weboAccount) {
        this.weboAccount = weboAccount;
    }

    /**
     * Like the other Object-typed accounts, this returns exactly what was set, or null when
     * nothing was.
     */
    public Object getWxAccount() {
        return wxAccount;
    }

    public void setWxAccount(Object wxAccount) {
        this.wxAccount = wxAccount;
    }
}
