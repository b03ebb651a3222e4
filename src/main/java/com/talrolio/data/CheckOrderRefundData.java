/*
 * Serializable payload describing a refund check for an order. It holds a string status, float
 * refund, order and user money amounts, and lists of offered refund ways and refund causes. Lists
 * are returned and stored by reference.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class CheckOrderRefundData implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * Status is a string here, whereas ApplyRefundData keeps its status as an int, so the two are
     * compared differently.
     */
    String status;
    /**
     * Amounts are floats, so sums such as refund plus user money can pick up rounding error; round
     * before display.
     */
    float refund_amount;
    float order_amount;
    float user_money;
    List<CheckOrderRefundDataRefundWay> refund_way;
    List<CheckOrderRefundDataRefundCause> refund_cause;
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public float getRefund_amount() {
        return refund_amount;
    }
    public void setRefund_amount(float refund_amount) {
        this.refund_amount = refund_amount;
    }
    public float getOrder_amount() {
        return order_amount;
    }
    public void setOrder_amount(float order_amount) {
        this.order_amount = order_amount;
    }
    public float getUser_money() {
        return user_money;
    }
    public void setUser_money(float user_money) {
        this.user_money = user_money;
    }
    public List<CheckOrderRefundDataRefundWay> getRefund_way() {
        return refund_way;
    }
    public void setRefund_way(List<CheckOrderRefundDataRefundWay> refund_way) {
        this.refund_way = refund_way;
    }
    public List<CheckOrderRefundDataRefundCause> getRefund_cause() {
        return refund_cause;
    }
    public void setRefund_cause(List<CheckOrderRefundDataRefundCause> refund_cause) {
        this.refund_cause = refund_cause;
    }
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    
}
