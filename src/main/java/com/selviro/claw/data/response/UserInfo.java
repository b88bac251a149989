/*
 * Gson model of an account profile in which every field is a String. Snake_case keys are mapped by
 * annotation, and uid, email, phone and uuid are mapped by field name. Absent keys leave fields
 * null, so any getter may return null.
 */
package com.selviro.claw.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * 账号资料。
 */
public class UserInfo {
    /**
     * uid, openId and uuid are three separate identifiers that are filled independently, and none
     * is derived from another here.
     */
    private String uid;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("nick_name")
    private String nickName;
    private String email;
    /**
     * areaCode is stored apart from phone, and this class never joins the two.
     */
    @SerializedName("area_code")
    private String areaCode;
    private String phone;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("open_id")
    private String openId;
    private String uuid;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getAreaCode() { return areaCode; }
    public void setAreaCode(String areaCode) { this.areaCode = areaCode; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }

    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
}
