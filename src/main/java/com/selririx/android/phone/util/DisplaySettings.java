/*
 * Holds one country's settings in nineteen private fields, each with a getter and a setter that
 * store and return the value as given, with no checks, defaults or conversion, so any value,
 * including null, is accepted.
 */
package com.selririx.android.phone.util;

/**
 * The parameters of one country from the country list or the country-parameters request; the
 * comment after each field names the JSON key it comes from.
 */
public class DisplaySettings {
	/**
	 * Until set, string fields are null and numeric fields are zero, so an unset price or priority
	 * cannot be told apart from a stored zero.
	 */
	private String countryName;	// Country
	/**
	 * isdCode is a String, so a leading "+" or zero is kept exactly as set.
	 */
	private String isdCode;	// ISDCode
	private String isoCode;	// ISOCode
	private String infoQuality;	// INFO_QUALITY
	private String cb2;	// CB2
	private String cb3;	// CB3
	private String cb4;	// CB4
	private String wb;	// WB
	/**
	 * price and denomination are floats, so a value like 0.1 is held only approximately; compare
	 * them with a tolerance, not with ==.
	 */
	private float price;	// price
	private long timestamp;	// ts
	private int spi;	// spi
	private int ccpi;	// ccpi
	private int cwpi;	// cwpi
	private int fbr;	// fbr
	private int mobr;	// mobr
	private int fbrd;	// fbrd
	private String currency;	// currency
	private float denomination;	// denomination
	/**
	 * Unlike the other fields, priority names no JSON key.
	 */
	private int priority;

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getIsdCode() {
		return isdCode;
	}

	public void setIsdCode(String isdCode) {
		this.isdCode = isdCode;
	}

	public String getIsoCode() {
		return isoCode;
	}

	public void setIsoCode(String isoCode) {
		this.isoCode = isoCode;
	}

	public String getInfoQuality() {
		return infoQuality;
	}

	public void setInfoQuality(String infoQuality) {
		this.infoQuality = infoQuality;
	}

	public String getCb2() {
		return cb2;
	}

	public void setCb2(String cb2) {
		this.cb2 = cb2;
	}

	public String getCb3() {
		return cb3;
	}

	public void setCb3(String cb3) {
		this.cb3 = cb3;
	}

	public String getCb4() {
		return cb4;
	}

	public void setCb4(String cb4) {
		this.cb4 = cb4;
	}

	public String getWb() {
		return wb;
	}

	public void setWb(String wb) {
		this.wb = wb;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getSpi() {
		return spi;
	}

	public void setSpi(int spi) {
		this.spi = spi;
	}

	public int getCcpi() {
		return ccpi;
	}

	public void setCcpi(int ccpi) {
		this.ccpi = ccpi;
	}

	public int getCwpi() {
		return cwpi;
	}

	public void setCwpi(int cwpi) {
		this.cwpi = cwpi;
	}

	public int getFbr() {
		return fbr;
	}

	public void setFbr(int fbr) {
		this.fbr = fbr;
	}

	public int getMobr() {
		return mobr;
	}

	public void setMobr(int mobr) {
		this.mobr = mobr;
	}

	public int getFbrd() {
		return fbrd;
	}

	public void setFbrd(int fbrd) {
		this.fbrd = fbrd;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public float getDenomination() {
		return denomination;
	}

	public void setDenomination(float denomination) {
		this.denomination = denomination;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
