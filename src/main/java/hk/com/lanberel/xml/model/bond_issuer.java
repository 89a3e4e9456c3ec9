/*
 * Holds a bond issuer's ID and name. The testing methods fill both with placeholder text suffixed
 * by an id, and the no-argument form uses -1.
 */
package hk.com.lanberel.xml.model;

public class bond_issuer {
	public String bondIssuerID;
	public String bondIssuerName;

	public void testing(int id) {
		this.bondIssuerID = "Random ID" + id;
		this.bondIssuerName = "RbondIssuerName" + id;
	}

	public void testing() {
		this.bondIssuerID = "Random ID" + "-1";
		this.bondIssuerName = "RbondIssuerName" + "-1";
	}

}
