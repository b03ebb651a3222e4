/*
 * Middle level under SearchStaticData: a string c and a list l of SearchStaticDataModel, each
 * private with a getter and a setter.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class SearchStaticDataDetail implements Serializable {
    private static final long serialVersionUID = -8013120674012964619L;
    // short field names match the keys of the serialized data
    private String c;
    /**
     * Null until set; getL returns it unchanged.
     */
    private List<SearchStaticDataModel> l;

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public List<SearchStaticDataModel> getL() {
        return l;
    }

    public void setL(List<SearchStaticDataModel> l) {
        this.l = l;
    }

}
