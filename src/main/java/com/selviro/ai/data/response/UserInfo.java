/*
 * Profile of one user account, reached from LoginResponse.Data and UserInfoResponse.Data. Every
 * field is a string, including sex, birth and the area code, so no parsing, validation or format
 * rule is applied here. The no-argument constructor leaves all fields null until setters or
 * deserialization fill them.
 */
package com.selviro.ai.data.response;

/**
 * 用户信息
 */
public class UserInfo {

    /**
     * uid and uuid are separate keys from the server; this class derives neither from the other.
     */
    private String uid;
    private String uuid;
    private String userName;
    /**
     * Stored apart from phone; this class never joins the two.
     */
    private String areaCode;
    private String email;
    private String phone;
    private String nickName;
    private String iconUrl;
    private String openId;
    private String sex;
    /**
     * Text as received; no date format is enforced or parsed here.
     */
    private String birth;
    private String location;

    public UserInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Prints each field unquoted, so a null field shows as null and the output cannot tell a null
     * apart from the literal text null.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "uid=" + uid +
                ", uuid=" + uuid +
                ", userName=" + userName +
                ", areaCode=" + areaCode +
                ", email=" + email +
                ", phone=" + phone +
                ", nickName=" + nickName +
                ", iconUrl=" + iconUrl +
                ", openId=" + openId +
                ", sex=" + sex +
                ", birth=" + birth +
                ", location=" + location +
                '}';
    }
}
