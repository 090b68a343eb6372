package com.quaratec.mifan.model;

import java.util.List;

/**
 * A section of an album with its acts; read through its fields.
 */
public class CatalogModel {
    public String name;
    public List<ActModel> actList;
}
