/*
 * Top level of a nested structure: a float v and a list l of SearchStaticDataDetail, each of which
 * holds its own list of SearchStaticDataModel.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class SearchStaticData implements Serializable {
    private static final long serialVersionUID = 4043396269506505098L;
    // short field names match the keys of the serialized data
    private List<SearchStaticDataDetail> l;
    private float v;

    public float getV() {
        return v;
    }

    public void setV(float v) {
        this.v = v;
    }

    public List<SearchStaticDataDetail> getL() {
        return l;
    }

    public void setL(List<SearchStaticDataDetail> l) {
        this.l = l;
    }

}
