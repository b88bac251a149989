package com.selviro.elephantnose.data;

/**
 * Account of the logged-in user as the server sends it; kept in SpUtil as JSON.
 */
public class UserInfo {
    private String uid;
    private String userName;
    private String nickName;
    private String iconUrl;
    private String phone;
    private String email;

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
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

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
