/*
 * Pairs one category, held as a DictModel, with the albums listed under it; both fields only have
 * getters and are null until set.
 */
package com.quaratec.mifan.model.bo;

import com.quaratec.mifan.model.AlbumModel;
import com.quaratec.mifan.model.DictModel;
import java.util.List;

/**
 * A home category with its albums.
 */
public class HomeBo {
    private DictModel dictEntity;
    private List<AlbumModel> albumList;

    public DictModel getDictEntity() {
        return dictEntity;
    }

    public List<AlbumModel> getAlbumList() {
        return albumList;
    }
}
