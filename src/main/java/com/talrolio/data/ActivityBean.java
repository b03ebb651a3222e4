/*
 * A serializable activity record with amount, id, name, invite data, status and type; only the
 * invite fields and the selected flag can be changed through setters.
 */
package com.talrolio.data;

import java.io.Serializable;

public class ActivityBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A float, so amounts such as 0.1 are held inexactly.
	 */
	float act_amount;
	String act_id;
	String act_name;
	int invite;
	String inviteCode;
	int status;
	int type;
	/**
	 * Defaults to false until setSelected is called.
	 */
	boolean selected;
	public float getAct_amount() { return act_amount; }
	public String getAct_id() { return act_id; }
	public String getAct_name() { return act_name; }
	public int getInvite() { return invite; }
	public void setInvite(int invite) { this.invite = invite; }
	public String getInviteCode() { return inviteCode; }
	public void setInviteCode(String inviteCode) { this.inviteCode = inviteCode; }
	public int getStatus() { return status; }
	public int getType() { return type; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
}
