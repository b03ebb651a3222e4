/*
 * Serializable update notice: an is_forced flag kept as a string, a message and a last_version
 * string. Each sits behind a plain getter and setter, with no parsing or version comparison done
 * here.
 */
package com.talrolio.data;

import java.io.Serializable;

public class ConfigBeanUpdateProfile implements Serializable{
    private static final long serialVersionUID = 1L;
 private String is_forced;
 private String message;
 private String last_version;
 public String getIs_forced() {
    return is_forced;
}
public void setIs_forced(String is_forced) {
    this.is_forced = is_forced;
}
public String getLast_version() {
    return last_version;
}
public void setLast_version(String last_version) {
    this.last_version = last_version;
}
public String getMessage() {
    return message;
}
public void setMessage(String message) {
    this.message = message;
}
/**
 * @return the serialversionuid
 */
public static long getSerialversionuid() {
    return serialVersionUID;
}


}
