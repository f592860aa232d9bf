package com.dalsavia.portal.analytics.utils;

/**
 * Each instance builds its own copies of these arrays, because the fields are instance fields
 * rather than static. The arrays are public and non-final, so a caller can replace or change their
 * elements, and such changes are seen only through that one instance.
 */
public class DiwaliPfCircleCatalog

{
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
	 * Holds 23 entries in the order the circle fields are declared, which is not alphabetical (for
	 * example, "Jammu And Kashmir" comes after "MP and Chattisgarh"). That order matters because
	 * G_CIRCLE_SHORT_NAME_LIST is read by the same index.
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
	 * Must stay index-aligned with G_CIRCLE_NAME_LIST: the short code at position i belongs to the
	 * full name at position i. For example, index 4 pairs "DL" with "Delhi" and index 8 pairs "UW"
	 * with "UP West and Uttaranchal". Any insert, removal or reorder here has to be mirrored in
	 * the other list, or lookups will map to the wrong circle.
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
	 * Holds 25 entries and has no short-code counterpart, so nothing else depends on its order.
	 * The spellings differ in case ("Videocon" next to "VODAFONE"), so matching them against other
	 * data needs the exact text.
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
}
