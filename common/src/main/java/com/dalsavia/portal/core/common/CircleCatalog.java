/*
 * Resolves a mobile number that starts with the country code 91 to an operator, a circle name and
 * a circle short name, and checks given names against fixed lists of known circles and operators.
 * getCircleInfObj reads two prefix tables held by each instance, the 5-digit table first and the
 * 4-digit table only when the first has no entry. The three check methods each scan one public
 * array built from the private name constants. None of the methods here changes a field after
 * construction, so one instance can answer any number of lookups, while each new instance builds
 * its own copies of both tables.
 */
package com.dalsavia.portal.core.common;

import java.util.HashMap;

public class CircleCatalog

{
	/**
	 * Full circle names. Each has a short code below with the same two-letter suffix, and the two
	 * arrays built from them keep the same order, so index i of one names the same circle as index
	 * i of the other.
	 */
	private final String D_CIRCLE_NAME_AS 	= "Assam";	
	private final String D_CIRCLE_NAME_AP 	= "Andhra Pradesh";
	private final String D_CIRCLE_NAME_BH 	= "Bihar and Jharkhand";
	private final String D_CIRCLE_NAME_CH 	= "Chennai";
	private final String D_CIRCLE_NAME_DL 	= "Delhi";
	private final String D_CIRCLE_NAME_GJ 	= "Gujarat";	
	private final String D_CIRCLE_NAME_HR 	= "Haryana";
	private final String D_CIRCLE_NAME_HP 	= "Himachal Pradesh";
	private final String D_CIRCLE_NAME_UW 	= "UP West and Uttaranchal";
	private final String D_CIRCLE_NAME_KA 	= "Karnataka";
	private final String D_CIRCLE_NAME_KL 	= "Kerala";	
	private final String D_CIRCLE_NAME_KO 	= "Kolkata";
	private final String D_CIRCLE_NAME_MH 	= "Maharashtra and Goa";
	private final String D_CIRCLE_NAME_MP 	= "MP and Chattisgarh";	
	private final String D_CIRCLE_NAME_JK 	= "Jammu And Kashmir";
	private final String D_CIRCLE_NAME_MB 	= "Mumbai";
	private final String D_CIRCLE_NAME_NE 	= "North East";
	private final String D_CIRCLE_NAME_OR 	= "Orissa";	
	private final String D_CIRCLE_NAME_PB 	= "Punjab";
	private final String D_CIRCLE_NAME_RJ 	= "Rajasthan";
	private final String D_CIRCLE_NAME_TN 	= "Tamil Nadu";
	private final String D_CIRCLE_NAME_UE 	= "UP East";
	private final String D_CIRCLE_NAME_WB 	= "West Bengal";
	
	/**
	 * Two-letter circle codes. The third argument of every entry in both prefix tables is one of
	 * these values, so a circle found by getCircleInfObj also passes checkCircleShortName.
	 */
	private final String D_SH_CIRCLE_NAME_AS = "AS";	
	private final String D_SH_CIRCLE_NAME_AP = "AP";
	private final String D_SH_CIRCLE_NAME_BH = "BH";
	private final String D_SH_CIRCLE_NAME_CH = "CH";
	private final String D_SH_CIRCLE_NAME_DL = "DL";
	private final String D_SH_CIRCLE_NAME_GJ = "GJ";	
	private final String D_SH_CIRCLE_NAME_HR = "HR";
	private final String D_SH_CIRCLE_NAME_HP = "HP";
	private final String D_SH_CIRCLE_NAME_UW = "UW";
	private final String D_SH_CIRCLE_NAME_KA = "KA";
	private final String D_SH_CIRCLE_NAME_KL = "KL";	
	private final String D_SH_CIRCLE_NAME_KO = "KO";
	private final String D_SH_CIRCLE_NAME_MH = "MH";
	private final String D_SH_CIRCLE_NAME_MP = "MP";	
	private final String D_SH_CIRCLE_NAME_JK = "JK";
	private final String D_SH_CIRCLE_NAME_MB = "MB";
	private final String D_SH_CIRCLE_NAME_NE = "NE";
	private final String D_SH_CIRCLE_NAME_OR = "OR";	
	private final String D_SH_CIRCLE_NAME_PB = "PB";
	private final String D_SH_CIRCLE_NAME_RJ = "RJ";
	private final String D_SH_CIRCLE_NAME_TN = "TN";
	private final String D_SH_CIRCLE_NAME_UE = "UE";
	private final String D_SH_CIRCLE_NAME_WB = "WB";
	
	/**
	 * Operator names are compared with exact, case-sensitive equality by checkOperatorName, so
	 * "Airtel" is rejected while "AIRTEL" passes. The list mixes upper-case codes with mixed-case
	 * names such as "Dolphin MTNL".
	 */
	private final String D_OPERATOR_NAME_AC = "AIRCEL";
	private final String D_OPERATOR_NAME_AT = "AIRTEL";
	private final String D_OPERATOR_NAME_BS = "BSNL";	
	private final String D_OPERATOR_NAME_BC = "BSNL_CDMA";
	private final String D_OPERATOR_NAME_BG = "BSNL_GSM";
	private final String D_OPERATOR_NAME_DP = "Dolphin MTNL";
	private final String D_OPERATOR_NAME_ET = "ETISALAT";
	private final String D_OPERATOR_NAME_HF = "HFCL";	
	private final String D_OPERATOR_NAME_HC = "HFCL_CDMA";
	private final String D_OPERATOR_NAME_HG = "HFCL_GSM";
	private final String D_OPERATOR_NAME_ID = "IDEA";
	private final String D_OPERATOR_NAME_LO = "LOOP";
	private final String D_OPERATOR_NAME_MG = "MTNL_BSNL_GSM";	
	private final String D_OPERATOR_NAME_MT = "MTS";
	private final String D_OPERATOR_NAME_RC = "RELIANCE_CDMA";
	private final String D_OPERATOR_NAME_RG = "RELIANCE_GSM";
	private final String D_OPERATOR_NAME_ST = "STEL";	
	private final String D_OPERATOR_NAME_SS = "Sistema Shyam";
	private final String D_OPERATOR_NAME_TT = "TATA";
	private final String D_OPERATOR_NAME_TC = "TATA_CDMA";
	private final String D_OPERATOR_NAME_TG = "TATA_GSM";
	private final String D_OPERATOR_NAME_UN = "UNINOR";	
	private final String D_OPERATOR_NAME_UW = "Unitech Wireless";
	private final String D_OPERATOR_NAME_VF = "VODAFONE";
	private final String D_OPERATOR_NAME_VC = "Videocon";
	
	private final String D_COUNTRY_NUM  	= "91";
	
	/**
	 * Holds 23 full circle names in the same order as G_CIRCLE_SHORT_NAME_LIST. The array is
	 * public and not final, so checkCircleName consults whatever it holds at the time of the call.
	 */
	public String G_CIRCLE_NAME_LIST[] = {D_CIRCLE_NAME_AS,
										  D_CIRCLE_NAME_AP,
										  D_CIRCLE_NAME_BH,
										  D_CIRCLE_NAME_CH,
										  D_CIRCLE_NAME_DL,
										  D_CIRCLE_NAME_GJ,
										  D_CIRCLE_NAME_HR,
										  D_CIRCLE_NAME_HP,
										  D_CIRCLE_NAME_UW,
										  D_CIRCLE_NAME_KA,
										  D_CIRCLE_NAME_KL,
										  D_CIRCLE_NAME_KO,
										  D_CIRCLE_NAME_MH,
										  D_CIRCLE_NAME_MP,
										  D_CIRCLE_NAME_JK,
										  D_CIRCLE_NAME_MB,
										  D_CIRCLE_NAME_NE,
										  D_CIRCLE_NAME_OR,
										  D_CIRCLE_NAME_PB,
										  D_CIRCLE_NAME_RJ,
										  D_CIRCLE_NAME_TN,
										  D_CIRCLE_NAME_UE,
										  D_CIRCLE_NAME_WB};
	
	/**
	 * Short codes parallel to G_CIRCLE_NAME_LIST: Assam at index 0 pairs with AS at index 0, and
	 * so on to West Bengal and WB at index 22.
	 */
	public String G_CIRCLE_SHORT_NAME_LIST[] = {D_SH_CIRCLE_NAME_AS,
										  D_SH_CIRCLE_NAME_AP,
										  D_SH_CIRCLE_NAME_BH,
										  D_SH_CIRCLE_NAME_CH,
										  D_SH_CIRCLE_NAME_DL,
										  D_SH_CIRCLE_NAME_GJ,
										  D_SH_CIRCLE_NAME_HR,
										  D_SH_CIRCLE_NAME_HP,
										  D_SH_CIRCLE_NAME_UW,
										  D_SH_CIRCLE_NAME_KA,
										  D_SH_CIRCLE_NAME_KL,
										  D_SH_CIRCLE_NAME_KO,
										  D_SH_CIRCLE_NAME_MH,
										  D_SH_CIRCLE_NAME_MP,
										  D_SH_CIRCLE_NAME_JK,
										  D_SH_CIRCLE_NAME_MB,
										  D_SH_CIRCLE_NAME_NE,
										  D_SH_CIRCLE_NAME_OR,
										  D_SH_CIRCLE_NAME_PB,
										  D_SH_CIRCLE_NAME_RJ,
										  D_SH_CIRCLE_NAME_TN,
										  D_SH_CIRCLE_NAME_UE,
										  D_SH_CIRCLE_NAME_WB};
	
	/**
	 * Holds 25 operator names that checkOperatorName searches in order. Only whether a name is
	 * present affects the result; its position does not.
	 */
	public String G_OPERATOR_NAME_LIST[] = {D_OPERATOR_NAME_AC,
											 D_OPERATOR_NAME_AT,
											 D_OPERATOR_NAME_BS,
											 D_OPERATOR_NAME_BC,
											 D_OPERATOR_NAME_BG,
											 D_OPERATOR_NAME_DP,
											 D_OPERATOR_NAME_ET,
											 D_OPERATOR_NAME_HF,
											 D_OPERATOR_NAME_HC,
											 D_OPERATOR_NAME_HG,
											 D_OPERATOR_NAME_ID,
											 D_OPERATOR_NAME_LO,
											 D_OPERATOR_NAME_MG,
											 D_OPERATOR_NAME_MT,
											 D_OPERATOR_NAME_RC,
											 D_OPERATOR_NAME_RG,
											 D_OPERATOR_NAME_ST,
											 D_OPERATOR_NAME_SS,
											 D_OPERATOR_NAME_TT,
											 D_OPERATOR_NAME_TC,
											 D_OPERATOR_NAME_TG,
											 D_OPERATOR_NAME_UN,
											 D_OPERATOR_NAME_UW,
											 D_OPERATOR_NAME_VF,
											 D_OPERATOR_NAME_VC
											 };
	/**
	 * Keys are the five digits at positions 2 to 6 of the number, the digits right after the
	 * leading 91. The map is filled by an instance initializer inside an anonymous HashMap
	 * subclass, so each CircleCatalog gets its own filled map. Each value is built from an
	 * operator, a circle name and a short name, and every such string appears in the matching list
	 * above, so a found entry also passes all three check methods.
	 */
	private final HashMap<String, CircleInf> G_CIRCLE_LIST5COL = new HashMap<String, CircleInf>() {
		// The anonymous subclass inherits Serializable from HashMap, so it declares its own
		// serialVersionUID.
		private static final long serialVersionUID = 1L;
		{
			// Keys 75893 and 75894 differ only in the last digit. Each block is listed key by key
			// because lookups use exact HashMap equality, not ranges.
			put("75893", new CircleInf("BSNL", "Punjab", "PB"));
			put("75894", new CircleInf("BSNL", "Punjab", "PB"));
			put("81189", new CircleInf("AIRTEL", "North East", "NE"));
			put("81190", new CircleInf("AIRTEL", "North East", "NE"));
			put("81198", new CircleInf("AIRTEL", "North East", "NE"));
			put("81199", new CircleInf("AIRTEL", "North East", "NE"));
			put("81310", new CircleInf("AIRTEL", "North East", "NE"));
			put("81318", new CircleInf("AIRTEL", "North East", "NE"));
			put("81319", new CircleInf("AIRTEL", "North East", "NE"));
			put("81320", new CircleInf("AIRTEL", "North East", "NE"));
			put("81328", new CircleInf("AIRTEL", "North East", "NE"));
			put("81329", new CircleInf("AIRTEL", "North East", "NE"));
			put("81330", new CircleInf("AIRTEL", "Assam", "AS"));
			put("81338", new CircleInf("AIRTEL", "Assam", "AS"));
			put("81339", new CircleInf("AIRTEL", "Assam", "AS"));
			put("81340", new CircleInf("AIRTEL", "Assam", "AS"));
			put("81348", new CircleInf("AIRTEL", "Assam", "AS"));
			put("81349", new CircleInf("AIRTEL", "Assam", "AS"));
			put("81350", new CircleInf("AIRTEL", "Assam", "AS"));
			put("81358", new CircleInf("AIRTEL", "Assam", "AS"));
			put("81359", new CircleInf("AIRTEL", "Assam", "AS"));
			put("81360", new CircleInf("AIRTEL", "Assam", "AS"));
			put("81368", new CircleInf("AIRTEL", "Kerala", "KL"));
			put("81369", new CircleInf("AIRTEL", "Kerala", "KL"));
			put("81370", new CircleInf("AIRTEL", "Kerala", "KL"));
			put("81378", new CircleInf("AIRTEL", "Kerala", "KL"));
			put("81379", new CircleInf("AIRTEL", "Kerala", "KL"));
			put("81380", new CircleInf("AIRTEL", "Kerala", "KL"));
			put("81388", new CircleInf("AIRTEL", "Kerala", "KL"));
			put("81389", new CircleInf("AIRTEL", "Kerala", "KL"));
			put("81390", new CircleInf("AIRTEL", "Kerala", "KL"));
			put("81398", new CircleInf("AIRTEL", "Kerala", "KL"));
			put("81580", new CircleInf("AIRTEL", "West Bengal", "WB"));
			put("81588", new CircleInf("AIRTEL", "West Bengal", "WB"));
			put("81589", new CircleInf("AIRTEL", "West Bengal", "WB"));
			put("81590", new CircleInf("AIRTEL", "West Bengal", "WB"));
			put("81598", new CircleInf("AIRTEL", "West Bengal", "WB"));
			put("81599", new CircleInf("AIRTEL", "West Bengal", "WB"));
			put("81700", new CircleInf("AIRTEL", "West Bengal", "WB"));
			put("81708", new CircleInf("AIRTEL", "West Bengal", "WB"));
			put("81709", new CircleInf("AIRTEL", "West Bengal", "WB"));
			put("81720", new CircleInf("AIRTEL", "West Bengal", "WB"));
			put("81728", new CircleInf("AIRTEL", "UP East", "UE"));
			put("81729", new CircleInf("AIRTEL", "UP East", "UE"));
			put("81730", new CircleInf("AIRTEL", "UP East", "UE"));
			put("81738", new CircleInf("AIRTEL", "UP East", "UE"));
			put("81739", new CircleInf("AIRTEL", "UP East", "UE"));
			put("81740", new CircleInf("AIRTEL", "UP East", "UE"));
			put("81748", new CircleInf("AIRTEL", "UP East", "UE"));
			put("81749", new CircleInf("AIRTEL", "UP East", "UE"));
			put("81750", new CircleInf("AIRTEL", "UP East", "UE"));
			put("81758", new CircleInf("AIRTEL", "UP East", "UE"));
			// AIRTEL appears under many circles in this table, so the operator alone never fixes
			// the circle; both come from the key.
			put("82830", new CircleInf("AIRTEL", "Punjab", "PB"));
			put("82838", new CircleInf("AIRTEL", "Punjab", "PB"));
			put("82839", new CircleInf("AIRTEL", "Punjab", "PB"));
			put("82840", new CircleInf("AIRTEL", "Punjab", "PB"));
			put("82848", new CircleInf("AIRTEL", "Punjab", "PB"));
			put("82849", new CircleInf("AIRTEL", "Punjab", "PB"));
			put("82880", new CircleInf("AIRTEL", "Punjab", "PB"));
			put("82888", new CircleInf("AIRTEL", "Punjab", "PB"));
			put("82889", new CircleInf("AIRTEL", "Punjab", "PB"));
			put("82890", new CircleInf("AIRTEL", "Punjab", "PB"));
			put("84130", new CircleInf("AIRTEL", "North East", "NE"));
			put("84138", new CircleInf("AIRTEL", "North East", "NE"));
			put("84139", new CircleInf("AIRTEL", "North East", "NE"));
			put("84140", new CircleInf("AIRTEL", "North East", "NE"));
			put("84148", new CircleInf("AIRTEL", "North East", "NE"));
			put("84149", new CircleInf("AIRTEL", "North East", "NE"));
			put("84150", new CircleInf("AIRTEL", "North East", "NE"));
			put("84158", new CircleInf("AIRTEL", "North East", "NE"));
			put("84159", new CircleInf("AIRTEL", "North East", "NE"));
			put("84160", new CircleInf("AIRTEL", "North East", "NE"));
			put("84509", new CircleInf("AIRTEL", "Mumbai", "MB"));
			put("84510", new CircleInf("AIRTEL", "Mumbai", "MB"));
			put("84518", new CircleInf("AIRTEL", "Mumbai", "MB"));
			put("84519", new CircleInf("AIRTEL", "Mumbai", "MB"));
			put("84520", new CircleInf("AIRTEL", "Mumbai", "MB"));
			put("84528", new CircleInf("AIRTEL", "Mumbai", "MB"));
			put("84529", new CircleInf("AIRTEL", "Mumbai", "MB"));
			put("84540", new CircleInf("AIRTEL", "Mumbai", "MB"));
			put("84548", new CircleInf("AIRTEL", "Mumbai", "MB"));
			put("84549", new CircleInf("AIRTEL", "Mumbai", "MB"));
			put("84550", new CircleInf("AIRTEL", "Orissa", "OR"));
			put("84558", new CircleInf("AIRTEL", "Orissa", "OR"));
			put("84559", new CircleInf("AIRTEL", "Orissa", "OR"));
			put("84560", new CircleInf("AIRTEL", "Orissa", "OR"));
			put("84568", new CircleInf("AIRTEL", "Orissa", "OR"));
			put("84569", new CircleInf("AIRTEL", "Orissa", "OR"));
			put("84570", new CircleInf("AIRTEL", "Orissa", "OR"));
			put("84578", new CircleInf("AIRTEL", "Orissa", "OR"));
			put("84579", new CircleInf("AIRTEL", "Orissa", "OR"));
			put("84580", new CircleInf("AIRTEL", "Orissa", "OR"));
			put("84718", new CircleInf("AIRTEL", "Assam", "AS"));
			put("84719", new CircleInf("AIRTEL", "Assam", "AS"));
			put("84720", new CircleInf("AIRTEL", "Assam", "AS"));
			put("84728", new CircleInf("AIRTEL", "Assam", "AS"));
			put("84729", new CircleInf("AIRTEL", "Assam", "AS"));
			put("84730", new CircleInf("AIRTEL", "Assam", "AS"));
			put("84738", new CircleInf("AIRTEL", "Assam", "AS"));
			put("84739", new CircleInf("AIRTEL", "Assam", "AS"));
			put("84740", new CircleInf("AIRTEL", "Assam", "AS"));
			put("84748", new CircleInf("AIRTEL", "Assam", "AS"));
			put("84910", new CircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84918", new CircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84919", new CircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84920", new CircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84928", new CircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84929", new CircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84930", new CircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84938", new CircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84939", new CircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("84940", new CircleInf("AIRTEL", "Jammu And Kashmir", "JK"));
			put("85698", new CircleInf("AIRTEL", "Haryana", "HR"));
			put("85699", new CircleInf("AIRTEL", "Haryana", "HR"));
			put("85700", new CircleInf("AIRTEL", "Haryana", "HR"));
			put("85708", new CircleInf("AIRTEL", "Haryana", "HR"));
			put("85709", new CircleInf("AIRTEL", "Haryana", "HR"));
			put("85710", new CircleInf("AIRTEL", "Haryana", "HR"));
			put("85718", new CircleInf("AIRTEL", "Haryana", "HR"));
			put("85719", new CircleInf("AIRTEL", "Haryana", "HR"));
			put("85720", new CircleInf("AIRTEL", "Haryana", "HR"));
			put("85728", new CircleInf("AIRTEL", "Haryana", "HR"));
			put("85828", new CircleInf("AIRTEL", "Kolkata", "KO"));
			put("85829", new CircleInf("AIRTEL", "Kolkata", "KO"));
			put("85830", new CircleInf("AIRTEL", "Kolkata", "KO"));
			put("85838", new CircleInf("AIRTEL", "Kolkata", "KO"));
			put("85839", new CircleInf("AIRTEL", "Kolkata", "KO"));
			put("85840", new CircleInf("AIRTEL", "Kolkata", "KO"));
			put("85848", new CircleInf("AIRTEL", "Kolkata", "KO"));
			put("85849", new CircleInf("AIRTEL", "Kolkata", "KO"));
			put("85850", new CircleInf("AIRTEL", "Kolkata", "KO"));
			put("85858", new CircleInf("AIRTEL", "Kolkata", "KO"));
			put("86268", new CircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86269", new CircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86270", new CircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86278", new CircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86279", new CircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86280", new CircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86288", new CircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86289", new CircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86290", new CircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("86298", new CircleInf("AIRTEL", "Himachal Pradesh", "HP"));
			put("87298", new CircleInf("AIRTEL", "North East", "NE"));
			put("87299", new CircleInf("AIRTEL", "North East", "NE"));
			put("87300", new CircleInf("AIRTEL", "North East", "NE"));
			put("87308", new CircleInf("AIRTEL", "North East", "NE"));
			put("87309", new CircleInf("AIRTEL", "North East", "NE"));
			put("87310", new CircleInf("AIRTEL", "North East", "NE"));
			put("87318", new CircleInf("AIRTEL", "North East", "NE"));
			put("87319", new CircleInf("AIRTEL", "North East", "NE"));
			put("87320", new CircleInf("AIRTEL", "North East", "NE"));
			put("87328", new CircleInf("AIRTEL", "North East", "NE"));
			put("87539", new CircleInf("AIRTEL", "Assam", "AS"));
			put("87610", new CircleInf("AIRTEL", "Assam", "AS"));
			put("87618", new CircleInf("AIRTEL", "Assam", "AS"));
			put("87619", new CircleInf("AIRTEL", "Assam", "AS"));
			// Nearby prefixes can belong to different operators and circles: 87640 to 87643 give
			// BSNL in Rajasthan, while 87650 and 87651 give BSNL_GSM in UP East.
			put("87640", new CircleInf("BSNL", "Rajasthan", "RJ"));
			put("87641", new CircleInf("BSNL", "Rajasthan", "RJ"));
			put("87642", new CircleInf("BSNL", "Rajasthan", "RJ"));
			put("87643", new CircleInf("BSNL", "Rajasthan", "RJ"));
			put("87650", new CircleInf("BSNL_GSM", "UP East", "UE"));
			put("87651", new CircleInf("BSNL_GSM", "UP East", "UE"));
			put("88110", new CircleInf("AIRTEL", "Assam", "AS"));
			put("88118", new CircleInf("AIRTEL", "Assam", "AS"));
			put("88119", new CircleInf("AIRTEL", "Assam", "AS"));
			put("88120", new CircleInf("AIRTEL", "Assam", "AS"));
			put("88128", new CircleInf("AIRTEL", "Assam", "AS"));
			put("88129", new CircleInf("AIRTEL", "Assam", "AS"));
			// 89006 and 89007 give BSNL in West Bengal, and the following 89010 to 89015 give
			// MTNL_BSNL_GSM in Haryana. A key missing between them, such as 89008, falls through
			// to the 4-digit table, where 8900 is absent too, so the result is null.
			put("89006", new CircleInf("BSNL", "West Bengal", "WB"));
			put("89007", new CircleInf("BSNL", "West Bengal", "WB"));
			put("89010", new CircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("89011", new CircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("89012", new CircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("89013", new CircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("89014", new CircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("89015", new CircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			// 89638 returns AIRCEL in Rajasthan, but the next key 89639 returns IDEA in MP and
			// Chattisgarh, so a block boundary can fall inside one run of ten numbers.
			put("89468", new CircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89469", new CircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89470", new CircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89478", new CircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89479", new CircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89520", new CircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89528", new CircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89529", new CircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89630", new CircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89638", new CircleInf("AIRCEL", "Rajasthan", "RJ"));
			put("89639", new CircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89640", new CircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89648", new CircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89649", new CircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89650", new CircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89658", new CircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89659", new CircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89660", new CircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89668", new CircleInf("IDEA", "MP and Chattisgarh", "MP"));
			put("89669", new CircleInf("IDEA", "MP and Chattisgarh", "MP"));
			// For 919190512345 the first two characters are taken as the country code, so the key
			// is 91905 and the result is BSNL_CDMA in MP and Chattisgarh. The key's own leading 91
			// belongs to the rest of the number.
			put("91900", new CircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91901", new CircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91902", new CircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91903", new CircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91904", new CircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91905", new CircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91906", new CircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91907", new CircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91908", new CircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			put("91909", new CircleInf("BSNL_CDMA", "MP and Chattisgarh", "MP"));
			// 92640 to 92644 give Tamil Nadu and 92645 to 92649 give West Bengal for the same
			// operator, so the circle depends on the fifth digit. Only a 5-digit key can separate
			// them.
			put("92640", new CircleInf("TATA_CDMA", "Tamil Nadu", "TN"));
			put("92641", new CircleInf("TATA_CDMA", "Tamil Nadu", "TN"));
			put("92642", new CircleInf("TATA_CDMA", "Tamil Nadu", "TN"));
			put("92643", new CircleInf("TATA_CDMA", "Tamil Nadu", "TN"));
			put("92644", new CircleInf("TATA_CDMA", "Tamil Nadu", "TN"));
			put("92645", new CircleInf("TATA_CDMA", "West Bengal", "WB"));
			put("92646", new CircleInf("TATA_CDMA", "West Bengal", "WB"));
			put("92647", new CircleInf("TATA_CDMA", "West Bengal", "WB"));
			put("92648", new CircleInf("TATA_CDMA", "West Bengal", "WB"));
			put("92649", new CircleInf("TATA_CDMA", "West Bengal", "WB"));
			// The fifth digit splits the circle in the same way here: 94680 to 94684 resolve to
			// Haryana and 94685 to 94689 to Rajasthan.
			put("94680", new CircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("94681", new CircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("94682", new CircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("94683", new CircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("94684", new CircleInf("MTNL_BSNL_GSM", "Haryana", "HR"));
			put("94685", new CircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("94686", new CircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("94687", new CircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("94688", new CircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("94689", new CircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			// In the 94730 to 94734 block the operator varies by key. 94731 yields BSNL_GSM while
			// its neighbours yield MTNL_BSNL_GSM, all in Bihar and Jharkhand.
			put("94730", new CircleInf("MTNL_BSNL_GSM", "Bihar and Jharkhand", "BH")); 
			put("94731", new CircleInf("BSNL_GSM", "Bihar and Jharkhand", "BH"));
			put("94732", new CircleInf("MTNL_BSNL_GSM", "Bihar and Jharkhand", "BH")); 
			put("94733", new CircleInf("MTNL_BSNL_GSM", "Bihar and Jharkhand", "BH"));
			put("94734", new CircleInf("MTNL_BSNL_GSM", "Bihar and Jharkhand", "BH")); 
			put("94735", new CircleInf("MTNL_BSNL_GSM", "UP East", "UE"));
			put("94736", new CircleInf("MTNL_BSNL_GSM", "UP East", "UE"));
			put("94737", new CircleInf("MTNL_BSNL_GSM", "UP East", "UE"));
			put("94738", new CircleInf("MTNL_BSNL_GSM", "UP East", "UE"));
			put("94739", new CircleInf("MTNL_BSNL_GSM", "UP East", "UE"));
			// 95300 to 95304 map to Rajasthan and 95305 to 95309 map to Punjab, all under
			// MTNL_BSNL_GSM.
			put("95300", new CircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("95301", new CircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("95302", new CircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("95303", new CircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("95304", new CircleInf("MTNL_BSNL_GSM", "Rajasthan", "RJ"));
			put("95305", new CircleInf("MTNL_BSNL_GSM", "Punjab", "PB"));
			put("95306", new CircleInf("MTNL_BSNL_GSM", "Punjab", "PB"));
			put("95307", new CircleInf("MTNL_BSNL_GSM", "Punjab", "PB"));
			put("95308", new CircleInf("MTNL_BSNL_GSM", "Punjab", "PB"));
			put("95309", new CircleInf("MTNL_BSNL_GSM", "Punjab", "PB"));
		}
	};

	/**
	 * Keys are exactly four digits, taken from the characters at positions 2 to 5 of a number
	 * beginning with 91. Read only when the 5-digit table has no entry for the number.
	 */
	private final HashMap<String, CircleInf> G_CIRCLE_LIST4COL = new HashMap<String, CircleInf>() {
		private static final long serialVersionUID = 1L;
		{
			// For 919810123456 the 5-digit key 98101 is absent from the table above, so the lookup
			// takes 9810 and returns AIRTEL, Delhi, DL. The neighbouring key 9811 yields VODAFONE
			// for the same circle, so all four digits decide the operator.
			put("9810", new CircleInf("AIRTEL", "Delhi", "DL"));
			put("9811", new CircleInf("VODAFONE", "Delhi", "DL"));
			put("9812", new CircleInf("IDEA", "Haryana", "HR"));
			put("9818", new CircleInf("AIRTEL", "Delhi", "DL"));
			put("9820", new CircleInf("VODAFONE", "Mumbai", "MB"));
			put("9822", new CircleInf("IDEA", "Maharashtra and Goa", "MH"));
			put("9830", new CircleInf("VODAFONE", "Kolkata", "KO"));
			put("9840", new CircleInf("AIRTEL", "Chennai", "CH"));
			put("9841", new CircleInf("AIRCEL", "Chennai", "CH"));
			put("9845", new CircleInf("AIRTEL", "Karnataka", "KA"));
		}
	};

	/**
	 * The body does nothing; the field initializers have already filled both tables by the time it
	 * runs. Because the constructor declares throws Exception, every caller must catch or declare
	 * that checked exception.
	 */
	public CircleCatalog() throws Exception {
	}

	// Looks up the circle by the 5-digit prefix after the "91" country code,
	// falling back to the 4-digit prefix table.
	public CircleInf getCircleInfObj(String msisdn) {
		// Null input returns null rather than throwing. This is the same result as an unknown
		// prefix, so a caller cannot tell the two cases apart from the return value.
		if (null == msisdn) {
			return null;
		}
		// Seven characters is the shortest length for which substring(2, 7) cannot throw, and
		// fifteen is the longest number E.164 allows. A ten-digit number without the country code,
		// such as 9810123456, passes this check but fails the prefix test below.
		if (msisdn.length() < 7 || msisdn.length() > 15) {
			return null;
		}
		// The number must start with the characters 91 exactly, so a leading plus sign or a
		// leading zero makes the result null. Later characters are not checked for digits, so
		// spaces or letters only cause a failed lookup.
		if (!msisdn.substring(0, 2).equals("91")) {
			return null;
		} else {
			// For example, 918131012345 gives the key 81310 and returns AIRTEL, North East, NE
			// without reading the 4-digit table.
			CircleInf obj = G_CIRCLE_LIST5COL.get(msisdn.substring(2, 7));

			// The 5-digit table wins whenever it has an entry, so a new 5-digit key overrides any
			// 4-digit key that shares its first four digits.
			if (null == obj) {
				// substring(2, 6) is the first four digits of the 5-digit key. If this table lacks
				// it too, HashMap.get returns null and so does the method.
				return G_CIRCLE_LIST4COL.get(msisdn.substring(2, 6));
			} else {
				return obj;
			}
		}
	}

	/**
	 * Exact, case-sensitive match against G_CIRCLE_NAME_LIST. A null or empty argument returns
	 * false, because String.equals matches neither against the listed names.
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
	 * Uses the same linear scan as checkCircleName, over the 23 two-letter codes, so "as" in lower
	 * case is not accepted.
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
	 * Scans the 25 operator names. BSNL and BSNL_GSM are listed separately, so each exact string
	 * is accepted on its own, with no prefix or partial matching.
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
