package com.quaratec.mifan.model;

/**
 * A dictionary entry (category, banner, fan group type); read through its fields.
 */
public class DictModel {
    public int tid;
    public String name;
    public String subName;
    /**
     * For banners the image URL.
     */
    public String value;
    /**
     * Selection state in pickers.
     */
    public boolean isSelected;
}
