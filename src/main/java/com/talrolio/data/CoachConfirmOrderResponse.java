/*
 * Response for confirming a coach order. It holds one nested CoachConfirmOrderData with a price
 * string, a promotion description, a chosen activity id, the list of activities and an activity
 * message, plus order and total amounts as ints. The accessors copy nothing and check nothing.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class CoachConfirmOrderResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;
   private CoachConfirmOrderData data;
    public void setData(CoachConfirmOrderData data) {
        this.data = data;
    }
    public CoachConfirmOrderData getData() {
        return data;
    }

    /**
     * Static nested, so it can be created without an outer response instance.
     */
    public static class CoachConfirmOrderData{
       private String price;
       private String order_promote;
       private String act_id;
       private List<ActivityBean> activity_list;
       private String activity_message;
       /**
        * Amounts are ints here, while price stays a string and AddCoachOrderData keeps its amounts
        * as strings, so values moving between these classes need conversion. These ints cannot
        * hold fractional amounts.
        */
       private int order_amount;
       private int total_amount;
       //设置活动说明
       public void setActivity_message(String activity_message) {
           this.activity_message = activity_message;
       }

       /**
        * Keeps the caller's list reference. act_id is a separate field and is not checked against
        * this list.
        */
       public void setActivity_list(List<ActivityBean> activity_list) {
           this.activity_list = activity_list;
       }

       public void setTotal_amount(int total_amount) {
           this.total_amount = total_amount;
       }

       public void setPrice(String price) {
           this.price = price;
       }
       //设置订单金额
       public void setOrder_amount(int order_amount) {
           this.order_amount = order_amount;
       }
       //设置活动Id
       public void setAct_id(String act_id) {
           this.act_id = act_id;
       }

       //设置优惠描述；
       public void setOrder_promote(String order_promote) {
           this.order_promote = order_promote;
       }

       //获取活动说明
       public String getActivity_message() {
           return activity_message;
       }

       public List<ActivityBean> getActivity_list() {
           return activity_list;
       }

       public int getTotal_amount() {
           return total_amount;
       }

       public String getPrice() {
           return price;
       }
       //获取订单金额
       public int getOrder_amount() {
           return order_amount;
       }
       //获取活动Id
       public String getAct_id() {
           return act_id;
       }
      //获取优惠描述
       public String getOrder_promote() {
           return order_promote;
       }}}
