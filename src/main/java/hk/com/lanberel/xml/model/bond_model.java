/*
 * Holds a bond's issuer ID, issuer name, code, name and currency. testing fills placeholder values
 * and sets the currency to "Temp".
 */
package hk.com.lanberel.xml.model;

import java.util.Random;

public class bond_model {
	public String bondIssuerID;
	public String bondIssuerName;
	public String bondCode;
	public String bondName;
	public String bondCurrency;

	public void testing(int id) {
		// id % 4 makes every four consecutive ids share an issuer ID; in Java -1 % 4 is -1, so
		// testing() gives "Random ID-1", the same ID bond_issuer.testing() produces.
		this.bondIssuerID = "Random ID" + id % 4;
		this.bondIssuerName = "RbondIssuerName" + id;
		this.bondCode = "RbondCode" + id;
		this.bondName = "RbondName" + id;
		Random ran = new Random();
		int tmp = ran.nextInt(5);
		this.bondCurrency = "Temp";
	}

	public void testing() {
		this.testing(-1);
	}

}
