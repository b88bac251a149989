/*
 * Holds three link strings from the system settings reply: the about, privacy and agreement pages.
 * They are stored as given, with no check that they are valid URLs, and any of them may be null
 * when its key is absent.
 */
package com.selviro.ai.data.response;

/**
 * 系统设置信息
 */
public class SetInfo {

    private String aboutUrl;
    private String privacyUrl;
    private String agreementUrl;

    public SetInfo() {
    }

    public String getAboutUrl() {
        return aboutUrl;
    }

    public void setAboutUrl(String aboutUrl) {
        this.aboutUrl = aboutUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    @Override
    public String toString() {
        return "SetInfo{" +
                "aboutUrl=" + aboutUrl +
                ", privacyUrl=" + privacyUrl +
                ", agreementUrl=" + agreementUrl +
                '}';
    }
}
