/*
 * Response for favourites: BaseResponse with a private favorite_list of BusinessBean behind
 * accessors, plus a public result list of CollectionBean that callers read and write directly.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class CollectionResultBean  extends BaseResponse{
    private static final long serialVersionUID = 1L;
    private List<BusinessBean> favorite_list;
    public List<BusinessBean> getFavorite_list() {
        return favorite_list;
    }
    public void setFavorite_list(List<BusinessBean> favorite_list) {
        this.favorite_list = favorite_list;
    }
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

	public List<CollectionBean> result;
}
