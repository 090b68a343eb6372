/*
 * Immutable, serializable record of one area: display name, area code, pinyin initials and a
 * domestic flag, all set once.
 */
package com.quaratec.mifan.bean;

import java.io.Serializable;

public class AreaBean implements Serializable{
    public final String name;
    public final String areaCode;
    public final boolean isDomestic;
    public final String pinyinInitials;

    /**
     * The parameter order differs from the field order: pinyinInitials comes before isDomestic.
     */
    public AreaBean(String name, String areaCode, String pinyinInitials, boolean isDomestic) {
        this.name = name;
        this.areaCode = areaCode;
        this.pinyinInitials = pinyinInitials;
        this.isDomestic = isDomestic;
    }
}
