package com.dalsavia.portal.analytics.utils;

import java.util.HashMap;

/**
 * Resolves a number to its operator and circle by prefix, and checks circle names, circle codes
 * and operator names against fixed lists. The tables are instance fields, so each new catalog
 * builds its own copy of the map below.
 */
public class DiwaliPfCircleCatalog {
	/**
	 * Codes accepted by checkCircleShortName. This list does not depend on the map: codes such as
	 * "DL" and "UW" are accepted even though no 5-digit entry below yields them.
	 */
	public String[] G_CIRCLE_SHORT_NAME_LIST = { "AS", "AP", "BH", "CH", "DL", "GJ", 
			"HR", "HP", "UW", "KA", "KL", "KO", "MH", "MP", "JK",
			"MB", "NE", "OR", "PB", "RJ", "TN", "UE", "WB" };

	/**
	 * Keys are exactly five digits, taken from the characters at positions 2 to 6 of a number
	 * beginning with 91. A key of any other length can never match. If a key is repeated, only the
	 * last put is kept. The anonymous subclass's initializer block runs every put when the catalog
	 * is constructed, and that subclass holds a reference to the enclosing catalog.
	 */
	private final HashMap<String, DiwaliPfCircleInf> G_CIRCLE_LIST5COL = new HashMap<String, DiwaliPfCircleInf>() {
		// The anonymous subclass inherits Serializable from HashMap. This constant only gives that
		// subclass a fixed serialization id.
		private static final long serialVersionUID = 1L;
		{
			// Each entry takes an operator label, a circle name and a circle code, in that order.
			// The code is always one of G_CIRCLE_SHORT_NAME_LIST.
			put("75893", new DiwaliPfCircleInf("BSNL", "Punjab", "PB"));
			put("75894", new DiwaliPfCircleInf("BSNL", "Punjab", "PB"));
			put("81189", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("81190", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("81198", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("81199", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("81310", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("81318", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("81319", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("81320", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("81328", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("81329", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("81330", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("81338", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("81339", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("81340", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("81348", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("81349", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("81350", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("81358", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("81359", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("81360", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("81368", new DiwaliPfCircleInf("AIRTEL", "Kerala", "KL"));
			put("81369", new DiwaliPfCircleInf("AIRTEL", "Kerala", "KL"));
			put("81370", new DiwaliPfCircleInf("AIRTEL", "Kerala", "KL"));
			put("81378", new DiwaliPfCircleInf("AIRTEL", "Kerala", "KL"));
			put("81379", new DiwaliPfCircleInf("AIRTEL", "Kerala", "KL"));
			put("81380", new DiwaliPfCircleInf("AIRTEL", "Kerala", "KL"));
			put("81388", new DiwaliPfCircleInf("AIRTEL", "Kerala", "KL"));
			put("81389", new DiwaliPfCircleInf("AIRTEL", "Kerala", "KL"));
			put("81390", new DiwaliPfCircleInf("AIRTEL", "Kerala", "KL"));
			put("81398", new DiwaliPfCircleInf("AIRTEL", "Kerala", "KL"));
			put("81580", new DiwaliPfCircleInf("AIRTEL", "West Bengal", "WB"));
			put("81588", new DiwaliPfCircleInf("AIRTEL", "West Bengal", "WB"));
			put("81589", new DiwaliPfCircleInf("AIRTEL", "West Bengal", "WB"));
			put("81590", new DiwaliPfCircleInf("AIRTEL", "West Bengal", "WB"));
			put("81598", new DiwaliPfCircleInf("AIRTEL", "West Bengal", "WB"));
			put("81599", new DiwaliPfCircleInf("AIRTEL", "West Bengal", "WB"));
			put("81700", new DiwaliPfCircleInf("AIRTEL", "West Bengal", "WB"));
			put("81708", new DiwaliPfCircleInf("AIRTEL", "West Bengal", "WB"));
			put("81709", new DiwaliPfCircleInf("AIRTEL", "West Bengal", "WB"));
			put("81720", new DiwaliPfCircleInf("AIRTEL", "West Bengal", "WB"));
			put("81728", new DiwaliPfCircleInf("AIRTEL", "UP East", "UE"));
			put("81729", new DiwaliPfCircleInf("AIRTEL", "UP East", "UE"));
			put("81730", new DiwaliPfCircleInf("AIRTEL", "UP East", "UE"));
			put("81738", new DiwaliPfCircleInf("AIRTEL", "UP East", "UE"));
			put("81739", new DiwaliPfCircleInf("AIRTEL", "UP East", "UE"));
			put("81740", new DiwaliPfCircleInf("AIRTEL", "UP East", "UE"));
			put("81748", new DiwaliPfCircleInf("AIRTEL", "UP East", "UE"));
			put("81749", new DiwaliPfCircleInf("AIRTEL", "UP East", "UE"));
			put("81750", new DiwaliPfCircleInf("AIRTEL", "UP East", "UE"));
			put("81758", new DiwaliPfCircleInf("AIRTEL", "UP East", "UE"));
			put("82830", new DiwaliPfCircleInf("AIRTEL", "Punjab", "PB"));
			put("82838", new DiwaliPfCircleInf("AIRTEL", "Punjab", "PB"));
			put("82839", new DiwaliPfCircleInf("AIRTEL", "Punjab", "PB"));
			put("82840", new DiwaliPfCircleInf("AIRTEL", "Punjab", "PB"));
			put("82848", new DiwaliPfCircleInf("AIRTEL", "Punjab", "PB"));
			put("82849", new DiwaliPfCircleInf("AIRTEL", "Punjab", "PB"));
			put("82880", new DiwaliPfCircleInf("AIRTEL", "Punjab", "PB"));
			put("82888", new DiwaliPfCircleInf("AIRTEL", "Punjab", "PB"));
			put("82889", new DiwaliPfCircleInf("AIRTEL", "Punjab", "PB"));
			put("82890", new DiwaliPfCircleInf("AIRTEL", "Punjab", "PB"));
			put("84130", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("84138", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("84139", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("84140", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("84148", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("84149", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("84150", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("84158", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("84159", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("84160", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("84509", new DiwaliPfCircleInf("AIRTEL", "Mumbai", "MB"));
			put("84510", new DiwaliPfCircleInf("AIRTEL", "Mumbai", "MB"));
			put("84518", new DiwaliPfCircleInf("AIRTEL", "Mumbai", "MB"));
			put("84519", new DiwaliPfCircleInf("AIRTEL", "Mumbai", "MB"));
			put("84520", new DiwaliPfCircleInf("AIRTEL", "Mumbai", "MB"));
			put("84528", new DiwaliPfCircleInf("AIRTEL", "Mumbai", "MB"));
			put("84529", new DiwaliPfCircleInf("AIRTEL", "Mumbai", "MB"));
			put("84540", new DiwaliPfCircleInf("AIRTEL", "Mumbai", "MB"));
			put("84548", new DiwaliPfCircleInf("AIRTEL", "Mumbai", "MB"));
			put("84549", new DiwaliPfCircleInf("AIRTEL", "Mumbai", "MB"));
			put("84550", new DiwaliPfCircleInf("AIRTEL", "Orissa", "OR"));
			put("84558", new DiwaliPfCircleInf("AIRTEL", "Orissa", "OR"));
			put("84559", new DiwaliPfCircleInf("AIRTEL", "Orissa", "OR"));
			put("84560", new DiwaliPfCircleInf("AIRTEL", "Orissa", "OR"));
			put("84568", new DiwaliPfCircleInf("AIRTEL", "Orissa", "OR"));
			put("84569", new DiwaliPfCircleInf("AIRTEL", "Orissa", "OR"));
			put("84570", new DiwaliPfCircleInf("AIRTEL", "Orissa", "OR"));
			put("84578", new DiwaliPfCircleInf("AIRTEL", "Orissa", "OR"));
			put("84579", new DiwaliPfCircleInf("AIRTEL", "Orissa", "OR"));
			put("84580", new DiwaliPfCircleInf("AIRTEL", "Orissa", "OR"));
			put("84718", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("84719", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("84720", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("84728", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("84729", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("84730", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("84738", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("84739", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("84740", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("84748", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("84910", new DiwaliPfCircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84918", new DiwaliPfCircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84919", new DiwaliPfCircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84920", new DiwaliPfCircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84928", new DiwaliPfCircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84929", new DiwaliPfCircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84930", new DiwaliPfCircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84938", new DiwaliPfCircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84939", new DiwaliPfCircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84940", new DiwaliPfCircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("85698", new DiwaliPfCircleInf("AIRTEL", "Haryana", "HR"));
			put("85699", new DiwaliPfCircleInf("AIRTEL", "Haryana", "HR"));
			put("85700", new DiwaliPfCircleInf("AIRTEL", "Haryana", "HR"));
			put("85708", new DiwaliPfCircleInf("AIRTEL", "Haryana", "HR"));
			put("85709", new DiwaliPfCircleInf("AIRTEL", "Haryana", "HR"));
			put("85710", new DiwaliPfCircleInf("AIRTEL", "Haryana", "HR"));
			put("85718", new DiwaliPfCircleInf("AIRTEL", "Haryana", "HR"));
			put("85719", new DiwaliPfCircleInf("AIRTEL", "Haryana", "HR"));
			put("85720", new DiwaliPfCircleInf("AIRTEL", "Haryana", "HR"));
			put("85728", new DiwaliPfCircleInf("AIRTEL", "Haryana", "HR"));
			put("85828", new DiwaliPfCircleInf("AIRTEL", "Kolkata", "KO"));
			put("85829", new DiwaliPfCircleInf("AIRTEL", "Kolkata", "KO"));
			put("85830", new DiwaliPfCircleInf("AIRTEL", "Kolkata", "KO"));
			put("85838", new DiwaliPfCircleInf("AIRTEL", "Kolkata", "KO"));
			put("85839", new DiwaliPfCircleInf("AIRTEL", "Kolkata", "KO"));
			put("85840", new DiwaliPfCircleInf("AIRTEL", "Kolkata", "KO"));
			put("85848", new DiwaliPfCircleInf("AIRTEL", "Kolkata", "KO"));
			put("85849", new DiwaliPfCircleInf("AIRTEL", "Kolkata", "KO"));
			put("85850", new DiwaliPfCircleInf("AIRTEL", "Kolkata", "KO"));
			put("85858", new DiwaliPfCircleInf("AIRTEL", "Kolkata", "KO"));
			put("86268", new DiwaliPfCircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86269", new DiwaliPfCircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86270", new DiwaliPfCircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86278", new DiwaliPfCircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86279", new DiwaliPfCircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86280", new DiwaliPfCircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86288", new DiwaliPfCircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86289", new DiwaliPfCircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86290", new DiwaliPfCircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86298", new DiwaliPfCircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("87298", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("87299", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("87300", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("87308", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("87309", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("87310", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("87318", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("87319", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("87320", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("87328", new DiwaliPfCircleInf("AIRTEL", "North East", "NE"));
			put("87539", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("87610", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("87618", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("87619", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("87640", new DiwaliPfCircleInf("BSNL", "Rajasthan", "RJ"));
			put("87641", new DiwaliPfCircleInf("BSNL", "Rajasthan", "RJ"));
			put("87642", new DiwaliPfCircleInf("BSNL", "Rajasthan", "RJ"));
			put("87643", new DiwaliPfCircleInf("BSNL", "Rajasthan", "RJ"));
			put("87650", new DiwaliPfCircleInf("BSNL_GSM", "UP East", "UE"));
			put("87651", new DiwaliPfCircleInf("BSNL_GSM", "UP East", "UE"));
			put("88110", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("88118", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("88119", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("88120", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("88128", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("88129", new DiwaliPfCircleInf("AIRTEL", "Assam", "AS"));
			put("89006", new DiwaliPfCircleInf("BSNL", "West Bengal", "WB"));
			put("89007", new DiwaliPfCircleInf("BSNL", "West Bengal", "WB"));
			put("89010", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("89011", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("89012", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("89013", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("89014", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("89015", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("89468", new DiwaliPfCircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89469", new DiwaliPfCircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89470", new DiwaliPfCircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89478", new DiwaliPfCircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89479", new DiwaliPfCircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89520", new DiwaliPfCircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89528", new DiwaliPfCircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89529", new DiwaliPfCircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89630", new DiwaliPfCircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89638", new DiwaliPfCircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89639", new DiwaliPfCircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89640", new DiwaliPfCircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89648", new DiwaliPfCircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89649", new DiwaliPfCircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89650", new DiwaliPfCircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89658", new DiwaliPfCircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89659", new DiwaliPfCircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89660", new DiwaliPfCircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89668", new DiwaliPfCircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89669", new DiwaliPfCircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("91900", new DiwaliPfCircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91901", new DiwaliPfCircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91902", new DiwaliPfCircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91903", new DiwaliPfCircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91904", new DiwaliPfCircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91905", new DiwaliPfCircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91906", new DiwaliPfCircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91907", new DiwaliPfCircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91908", new DiwaliPfCircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91909", new DiwaliPfCircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			// 92640-92644 and 92645-92649 share the 4-digit prefix 9264 but map to different
			// circles. They therefore need separate 5-digit keys rather than one 4-digit entry.
			put("92640", new DiwaliPfCircleInf("TATA_CDMA", "Tamil Nadu", "TN"));
			put("92641", new DiwaliPfCircleInf("TATA_CDMA", "Tamil Nadu", "TN"));
			put("92642", new DiwaliPfCircleInf("TATA_CDMA", "Tamil Nadu", "TN"));
			put("92643", new DiwaliPfCircleInf("TATA_CDMA", "Tamil Nadu", "TN"));
			put("92644", new DiwaliPfCircleInf("TATA_CDMA", "Tamil Nadu", "TN"));
			put("92645", new DiwaliPfCircleInf("TATA_CDMA", "West Bengal", "WB"));
			put("92646", new DiwaliPfCircleInf("TATA_CDMA", "West Bengal", "WB"));
			put("92647", new DiwaliPfCircleInf("TATA_CDMA", "West Bengal", "WB"));
			put("92648", new DiwaliPfCircleInf("TATA_CDMA", "West Bengal", "WB"));
			put("92649", new DiwaliPfCircleInf("TATA_CDMA", "West Bengal", "WB"));
			put("94680", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("94681", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("94682", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("94683", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("94684", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			// The 9468 block splits the same way: 94680-94684 go to Haryana and 94685-94689 go to
			// Rajasthan.
			put("94685", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("94686", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("94687", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("94688", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("94689", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("94730", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Bihar and Jharkhand", "BH")); 
			// Within the 9473 block, 94731 carries a different operator label from its neighbours,
			// and 94735-94739 switch to UP East. Each key stands alone; nothing here treats these
			// entries as a range.
			put("94731", new DiwaliPfCircleInf("BSNL_GSM", "Bihar and Jharkhand", "BH"));
			put("94732", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Bihar and Jharkhand", "BH")); 
			put("94733", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Bihar and Jharkhand", "BH"));
			put("94734", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Bihar and Jharkhand", "BH")); 
			put("94735", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "UP East", "UE"));
			put("94736", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "UP East", "UE"));
			put("94737", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "UP East", "UE"));
			put("94738", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "UP East", "UE"));
			put("94739", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "UP East", "UE"));
			put("95300", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("95301", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("95302", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("95303", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("95304", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("95305", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Punjab", "PB"));
			put("95306", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Punjab", "PB"));
			put("95307", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Punjab", "PB"));
			put("95308", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Punjab", "PB"));
			put("95309", new DiwaliPfCircleInf("MTNL_BSNL_GSM", "Punjab", "PB"));
		}
	};

	/**
	 * Declares Exception although the body throws nothing, so every caller must catch or declare
	 * it. The map is already filled by the field initializer before this body runs.
	 */
	public DiwaliPfCircleCatalog() throws Exception {
	}

	// Looks up the circle by the 5-digit prefix after the "91" country code,
	// falling back to the 4-digit prefix table.
	public DiwaliPfCircleInf getCircleInfObj(String msisdn) {
		// A null number has no circle. Returning early keeps the length and substring calls from
		// throwing.
		if (null == msisdn) {
			return null;
		}
		// Seven characters is the minimum that substring(2, 7) needs. Fifteen matches the E.164
		// maximum length. Characters are not checked to be digits, so a key containing letters
		// simply misses both tables.
		if (msisdn.length() < 7 || msisdn.length() > 15) {
			return null;
		}
		// The first two characters are always read as the 91 country code. A leading '+' or '0'
		// gives null, and a number that starts with 91 for any other reason is still split at this
		// point.
		if (!msisdn.substring(0, 2).equals("91")) {
			return null;
		} else {
			// Example: "919190312345" gives the key "91903", which maps to BSNL_CDMA, MP and
			// Chattisgarh.
			DiwaliPfCircleInf obj = G_CIRCLE_LIST5COL.get(msisdn.substring(2, 7));

			// The 5-digit table is tried first, so its entries override any broader 4-digit
			// prefix. Example: "919812345678" misses "98123" here and then looks up "9812". The
			// result is null when both tables miss.
			if (null == obj) {
				return G_CIRCLE_LIST4COL.get(msisdn.substring(2, 6));
			} else {
				return obj;
			}
		}
	}

	/**
	 * Exact, case-sensitive match against G_CIRCLE_NAME_LIST. A null argument gives false, because
	 * equals(null) is false. The scan is linear, so its cost grows with the list length.
	 */
	public boolean checkCircleName(String circleName) {
		for (String name : G_CIRCLE_NAME_LIST) {
			if (name.equals(circleName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same matching rule as checkCircleName. A true result does not mean getCircleInfObj can ever
	 * return this code.
	 */
	public boolean checkCircleShortName(String shortName) {
		for (String name : G_CIRCLE_SHORT_NAME_LIST) {
			if (name.equals(shortName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exact match, so operator strings must be spelled as stored in G_OPERATOR_NAME_LIST,
	 * including case and underscores as in "MTNL_BSNL_GSM".
	 */
	public boolean checkOperatorName(String operatorName) {
		for (String name : G_OPERATOR_NAME_LIST) {
			if (name.equals(operatorName)) {
				return true;
			}
		}
		return false;
	}
}
