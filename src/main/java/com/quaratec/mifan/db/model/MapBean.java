package com.quaratec.mifan.db.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A key-value row of the local store (cached JSON, flags, times). Callers read and write key and
 * value directly.
 */
@Entity
public class MapBean {
    @Id(autoincrement = true)
    private Long id;
    public String key;
    public String value;

    public MapBean(Long id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }

    public MapBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
