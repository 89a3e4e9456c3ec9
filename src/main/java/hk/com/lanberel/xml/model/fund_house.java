/*
 * Holds a fund house id and name. The testing methods fill both with placeholder text ending in
 * the given number, or -1.
 */
package hk.com.lanberel.xml.model;

public class fund_house {
	public String fundHouseID;
	public String fundHouseName;
	
	public void testing(int i) {
		this.fundHouseID = "Random ID" + i;
		this.fundHouseName = "RfundHouseName" + i;
	}
	public void testing() {
		this.fundHouseID = "Random ID" + -1;
		this.fundHouseName = "RfundHouseName" + -1;
	}
}
