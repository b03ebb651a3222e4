/*
 * Serializable item with an id and three text fields, each with a getter and a setter.
 */
package com.talrolio.data;

import java.io.Serializable;

public class SimpleOrderItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so other classes in com.talrolio.data can read or write these fields
     * directly.
     */
    String id;
    /**
     * Capitalized field names; the setters assign them without this because the lower-case
     * parameters do not shadow them.
     */
    String Text1;
    String Text2;
    String Text3;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText1() {
        return Text1;
    }

    public void setText1(String text1) {
        Text1 = text1;
    }

    public String getText2() {
        return Text2;
    }

    public void setText2(String text2) {
        Text2 = text2;
    }

    public String getText3() {
        return Text3;
    }

    public void setText3(String text3) {
        Text3 = text3;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
