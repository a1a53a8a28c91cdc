/*
 * Plain holder of balance record values as public Strings; unlike most sibling beans it is not
 * Serializable.
 */
package com.dalvovel.safe.domain;

public class BalanceBean {
	
	public String C_ALTIT;
	public String C_LONGIT;
	public String C_MONEY;
	public String C_NOTE;
	public String C_POS;
	public String C_TIME;
	public String C_TYPE;
	public String C_UID;
	public String C_UNICKNAME;
	
}
