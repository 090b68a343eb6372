package com.quaratec.mifan.model;

/**
 * Invite poster: background image and where the name and the QR code go on it, in image pixels.
 */
public class QrCodeModel {
    private String imageUrl;
    private Integer width;
    private Integer height;
    private Integer nameBeginX;
    private Integer nameBeginY;
    private Integer nameEndX;
    private Integer nameEndY;
    /**
     * Hex colour without "#".
     */
    private String nameColor;
    private Integer qrPositionX;
    private Integer qrPositionY;
    private Integer qrCodeSize;
    /**
     * QR content; "uid=" and the user tid are appended.
     */
    private String qrCodeUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getNameBeginX() {
        return nameBeginX;
    }

    public Integer getNameBeginY() {
        return nameBeginY;
    }

    public Integer getNameEndX() {
        return nameEndX;
    }

    public Integer getNameEndY() {
        return nameEndY;
    }

    public String getNameColor() {
        return nameColor;
    }

    public Integer getQrPositionX() {
        return qrPositionX;
    }

    public Integer getQrPositionY() {
        return qrPositionY;
    }

    public Integer getQrCodeSize() {
        return qrCodeSize;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }
}
