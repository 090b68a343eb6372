/*
 * Holds the app configuration: startup ad, version check, web page URLs, texts and home categories
 * and banners. It has only getters, and nothing in the class assigns its fields, so every value
 * stays null until filled from outside.
 */
package com.quaratec.mifan.model;

import java.util.List;

/**
 * App configuration: ad, version check, web pages, texts and home categories.
 */
public class AppConfigModel {
    /**
     * The ad fields come as plain strings; this class does not parse or check the start and end
     * times.
     */
    private String adImageUrl;
    private String adStartTime;
    private String adEndTime;
    /**
     * Seconds the ad is shown, as a numeric string.
     */
    private String adInterva;
    /**
     * This class does not compare the max, min and current versions; it only carries them with the
     * download link and two texts.
     */
    private String versionAdMaxVersion;
    private String versionAdMinVersion;
    private String versionAdCurVersion;
    private String versionAdDownlink;
    private String versionAdMessage;
    private String versionAdContent;
    /**
     * URLs of web pages, each possibly null when the configuration leaves it out.
     */
    private String webEulaUrl;
    private String webPrivacyUrl;
    private String webAboutusUrl;
    private String webHelpUrl;
    private String webFeedbackUrl;
    private String webInviteftUrl;
    private String webQrguideUrl;
    private String webPromoUrl;
    /**
     * Text fields, unlike the URL fields above.
     */
    private String privacyPolicy;
    private String meInviteTips;
    private String meVipTips;
    /**
     * May be null, so callers check it before iterating.
     */
    private List<DictModel> categorys;
    /**
     * Banner images; value holds the image URL.
     */
    private List<DictModel> homeBanners;

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public String getAdStartTime() {
        return adStartTime;
    }

    public String getAdEndTime() {
        return adEndTime;
    }

    public String getAdInterva() {
        return adInterva;
    }

    public String getVersionAdMaxVersion() {
        return versionAdMaxVersion;
    }

    public String getVersionAdMinVersion() {
        return versionAdMinVersion;
    }

    public String getVersionAdCurVersion() {
        return versionAdCurVersion;
    }

    public String getVersionAdDownlink() {
        return versionAdDownlink;
    }

    public String getVersionAdMessage() {
        return versionAdMessage;
    }

    public String getVersionAdContent() {
        return versionAdContent;
    }

    public String getWebEulaUrl() {
        return webEulaUrl;
    }

    public String getWebPrivacyUrl() {
        return webPrivacyUrl;
    }

    public String getWebAboutusUrl() {
        return webAboutusUrl;
    }

    public String getWebHelpUrl() {
        return webHelpUrl;
    }

    public String getWebFeedbackUrl() {
        return webFeedbackUrl;
    }

    public String getWebInviteftUrl() {
        return webInviteftUrl;
    }

    public String getWebQrguideUrl() {
        return webQrguideUrl;
    }

    public String getWebPromoUrl() {
        return webPromoUrl;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getMeInviteTips() {
        return meInviteTips;
    }

    public String getMeVipTips() {
        return meVipTips;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes are seen by every later caller.
     */
    public List<DictModel> getCategorys() {
        return categorys;
    }

    public List<DictModel> getHomeBanners() {
        return homeBanners;
    }
}
