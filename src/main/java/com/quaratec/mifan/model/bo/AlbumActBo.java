/*
 * Pairs one AlbumModel with its list of CatalogModel entries; both are read-only here, and the
 * list is returned as stored, not copied.
 */
package com.quaratec.mifan.model.bo;

import com.quaratec.mifan.model.AlbumModel;
import com.quaratec.mifan.model.CatalogModel;
import java.util.List;

/**
 * An album with its catalogs and acts.
 */
public class AlbumActBo {
    private AlbumModel album;
    private List<CatalogModel> catalogList;

    public AlbumModel getAlbum() {
        return album;
    }

    public List<CatalogModel> getCatalogList() {
        return catalogList;
    }
}
