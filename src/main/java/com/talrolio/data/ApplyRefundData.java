/*
 * Serializable payload for a refund application result: an int status, a float refund amount and a
 * string refund way, each with a plain getter and setter.
 */
package com.talrolio.data;

import java.io.Serializable;

public class ApplyRefundData implements Serializable{

    private static final long serialVersionUID = 1L;
    int status;
    /**
     * Stored as a float, so amounts such as 0.1 are not exact; round before display or comparison.
     */
    float refund_amount;
    String refund_way;
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public float getRefund_amount() {
        return refund_amount;
    }
    public void setRefund_amount(float refund_amount) {
        this.refund_amount = refund_amount;
    }
    public String getRefund_way() {
        return refund_way;
    }
    public void setRefund_way(String refund_way) {
        this.refund_way = refund_way;
    }
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    
}
