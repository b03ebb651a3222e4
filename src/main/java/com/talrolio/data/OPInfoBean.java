/*
 * Plain serializable holder for three private strings, open_nick_name, open_type and open_user_id,
 * each read and written through its own getter and setter.
 */
package com.talrolio.data;

import java.io.Serializable;

public class OPInfoBean implements Serializable {
    /**
     * Fixed stream version id; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 135272423758778549L;
    private String open_nick_name;
    private String open_type;
    private String open_user_id;

    public String getOpen_nick_name() {
        return open_nick_name;
    }

    public void setOpen_nick_name(String open_nick_name) {
        this.open_nick_name = open_nick_name;
    }

    public String getOpen_type() {
        return open_type;
    }

    public void setOpen_type(String open_type) {
        this.open_type = open_type;
    }

    public String getOpen_user_id() {
        return open_user_id;
    }

    public void setOpen_user_id(String open_user_id) {
        this.open_user_id = open_user_id;
    }
}
