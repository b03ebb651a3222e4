/*
 * Serializable card record with a number, a float balance, a phone and a holder name, each with a
 * getter and a setter.
 */
package com.talrolio.data;

import java.io.Serializable;

/**
 * Fields are package-private, so code in com.talrolio.data can change them without the setters.
 */
public class UserCardInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    String card_no;
    /**
     * A float keeps about seven significant digits, so large amounts lose cents: 123456.78 is held
     * as 123456.78125.
     */
    float balance;
    String card_mobile_phone;
    String cardholder;

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public float getBalance() {
        return balance;
    }

    /**
     * Stores the amount as given, with no sign or range check.
     */
    public void setBalance(float balance) {
        this.balance = balance;
    }

    public String getCard_mobile_phone() {
        return card_mobile_phone;
    }

    public void setCard_mobile_phone(String card_mobile_phone) {
        this.card_mobile_phone = card_mobile_phone;
    }

    public String getCardholder() {
        return cardholder;
    }

    public void setCardholder(String cardholder) {
        this.cardholder = cardholder;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
