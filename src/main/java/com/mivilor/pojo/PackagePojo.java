/*
 * Holds a package's id, name and amount. The amount stays a String and is shown and passed to
 * payment exactly as given.
 */
package com.mivilor.pojo;

import java.io.Serializable;

/**
 * A subscription package from GetPackages; it travels to BillingActivity as an Intent extra.
 * */
public class PackagePojo implements Serializable {

	private long id;
	private String packageName;
	/**
	 * Kept as text, for example "499", and never parsed into a number here.
	 */
	private String amount;

	public void setId(long id) {
		this.id = id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
