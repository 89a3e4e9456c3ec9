/*
 * Holds display data for one fund. The testing methods fill it with placeholder values derived
 * from an index plus a random dividend code, and the no-argument form uses index -1.
 */
package hk.com.lanberel.xml.model;

import java.util.Random;

public class fund_model {
	public String fundCode;
	public String fundName;
	public String fundDividend;
	public String fundHouseID;
	public String fundHouseName;
	public boolean isAllowIntraSwitch;
	public String fundCurrency;
	
	public void testing(int i) {
		// i%4 makes house ids repeat every four indices, so 5 gives "Random ID1". The sign is
		// kept, so -1 gives "Random ID-1".
		this.fundHouseID = "Random ID" + i%4;
		this.fundHouseName = "RfundHouseName" + i;
		this.fundCode = "RfundCode" + i;
		this.fundName = "RfundName" + i;
		Random random = new Random();
		// nextInt(5) yields 0 to 4, and 4 falls to the default branch. isAllowIntraSwitch is never
		// set and stays false.
		int randInt = random.nextInt(5);
		switch(randInt) {
			case 0: this.fundDividend = "A"; break;
			case 1: this.fundDividend = "N"; break;
			case 2: this.fundDividend = "C"; break;
			case 3: this.fundDividend = "R"; break;
			default: this.fundDividend = "";
		}
		this.fundCurrency = "Temp";
	}
	
	public void testing() {
		this.testing(-1);
	}
}
