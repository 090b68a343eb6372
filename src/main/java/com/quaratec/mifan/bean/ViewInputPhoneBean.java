/*
 * Mutable holder for an area, a phone number and an optional password.
 */
package com.quaratec.mifan.bean;

public class ViewInputPhoneBean {
    public String area;
    public String phone;
    public String password;

    public ViewInputPhoneBean(String area, String phone, String password) {
        this.area = area;
        this.phone = phone;
        this.password = password;
    }
    /**
     * This constructor leaves password null.
     */
    public ViewInputPhoneBean(String area, String phone) {
        this.area = area;
        this.phone = phone;
    }
}
