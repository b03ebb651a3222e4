/*
 * Serializable type with no data fields, only the constant stream id and its static accessor.
 */
package com.talrolio.data;

import java.io.Serializable;

public class WebClassCourse implements Serializable {
    private static final long serialVersionUID = 1L;

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
