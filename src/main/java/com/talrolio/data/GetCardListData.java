/*
 * Describes one card: its name and ids, card number and phone, venue and category ids, balance,
 * rank and status, registration and update times, registration IP and a description. Each field is
 * stored and returned unchanged through its getter and setter. Two further fields, business_id and
 * category_id, have getters only, so nothing here sets them and only code writing the fields
 * directly can fill them.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetCardListData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private int id;

	private int user_id;

	private String card_no;

	private String card_mobile_phone;

	private int venues_id;

	private int cat_id;

	/**
	 * The balance is a float with no rounding here, so format it before showing it.
	 */
	private float balance;

	private int rank;

	/**
	 * An int status that this class gives no meaning; an unset value reads 0.
	 */
	private int card_status;

	/**
	 * Both times are Strings, so their format is whatever was stored.
	 */
	private String reg_time;

	private String last_update_time; 

	private String reg_ip;
	
	private String description;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getCard_mobile_phone() {
		return card_mobile_phone;
	}

	public void setCard_mobile_phone(String card_mobile_phone) {
		this.card_mobile_phone = card_mobile_phone;
	}

	public int getVenues_id() {
		return venues_id;
	}

	public void setVenues_id(int venues_id) {
		this.venues_id = venues_id;
	}

	public int getCat_id() {
		return cat_id;
	}

	public void setCat_id(int cat_id) {
		this.cat_id = cat_id;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getCard_status() {
		return card_status;
	}


	public void setCard_status(int card_status) {
		this.card_status = card_status;
	}

	public String getReg_time() {
		return reg_time;
	}

	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}

	public String getLast_update_time() {
		return last_update_time;
	}

	public void setLast_update_time(String last_update_time) {
		this.last_update_time = last_update_time;
	}

	public String getReg_ip() {
		return reg_ip;
	}

	public void setReg_ip(String reg_ip) {
		this.reg_ip = reg_ip;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	

	/**
	 * Not linked to venues_id or cat_id; their getters return 0 unless the fields are written
	 * directly.
	 */
	int business_id;
	int category_id;
	public int getBusiness_id() { return business_id; }
	public int getCategory_id() { return category_id; }
}
