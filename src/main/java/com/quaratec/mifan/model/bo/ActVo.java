package com.quaratec.mifan.model.bo;

import com.quaratec.mifan.model.ActModel;
import com.quaratec.mifan.model.CatalogModel;

/**
 * One row of the album act list: a catalog heading or an act.
 */
public class ActVo {
    private CatalogModel catalogModel;
    /**
     * Null for a catalog heading.
     */
    private ActModel actModel;

    public CatalogModel getCatalogModel() {
        return catalogModel;
    }

    public void setCatalogModel(CatalogModel catalogModel) {
        this.catalogModel = catalogModel;
    }

    public ActModel getActModel() {
        return actModel;
    }

    public void setActModel(ActModel actModel) {
        this.actModel = actModel;
    }
}
