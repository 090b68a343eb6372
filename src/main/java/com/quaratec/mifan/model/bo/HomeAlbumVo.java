package com.quaratec.mifan.model.bo;

import com.quaratec.mifan.model.AlbumModel;
import com.quaratec.mifan.model.DictModel;

/**
 * One row of the home list: a category heading or an album.
 */
public class HomeAlbumVo {
    private DictModel dictModel;
    private AlbumModel albumModel;

    public DictModel getDictModel() {
        return dictModel;
    }

    public void setDictModel(DictModel dictModel) {
        this.dictModel = dictModel;
    }

    public AlbumModel getAlbumModel() {
        return albumModel;
    }

    public void setAlbumModel(AlbumModel albumModel) {
        this.albumModel = albumModel;
    }
}
