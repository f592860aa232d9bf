package com.dalsavia.portal.analytics.utils;

public class CommonUtil {

	public final static Long sessionTimeOut = 30 * 60 * 1000L; // Half-Hour in milliseconds

	/**
	 * CIDR blocks in a.b.c.d/prefix form. The lookups below scan them in order, and the first
	 * match wins.
	 */
	public static final String[] AIRTEL_IPS = new String[] {
		"27.56.0.0/13",
		"106.192.0.0/11",
		"110.224.0.0/14",
		"117.96.0.0/14",
		"171.76.0.0/14",
		"223.176.0.0/12",
		"223.224.0.0/12",
		"202.56.231.117/32",
		"203.145.131.164/32",
		"125.20.13.82/32",
		"125.18.235.210/32",
		"125.18.235.213/32",
		"125.18.239.131/32",
		"171.48.0.0/14",
		"206.51.26.240/28",
		"193.109.81.0/24",
		"206.53.144.0/20",
		"216.9.240.0/20",
		"67.223.64.0/19",
		"74.82.64.0/19",
		"131.117.168.0/21",
		"204.187.87.0/24",
		"206.51.26.0/24",
		"68.171.224.0/19",
		"93.186.16.0/20",
		"171.60.0.0/15",
		"182.66.0.0/16",
		"182.67.0.0/16",
		"10.150.0.0/15",
		"10.156.0.0/15",
		"10.159.0.0/16",
		"10.164.0.0/16",
		"10.214.0.0/16",
		"10.217.0.0/16",
		"10.186.0.0/16",
		"10.236.0.0/14",
		"10.174.0.0/15",
		"10.172.0.0/15",
		"10.170.0.0/16"
	};

	public static String getMatchingAirtelIP(String targetIp) {
		try {
			for (String ipAndMask : AIRTEL_IPS) {
				// Get just the IP
				String netip = ipAndMask.split("\\/")[0];
				// Number of network bits; the rest are host bits.
				int netmask = Integer.parseInt(ipAndMask.split("\\/")[1]);
				int hostmask = 32 - netmask;
				long airtelNetwork = ip2long(netip) >> hostmask << hostmask;
				long targetNetwork = ip2long(targetIp.split(",")[0]) >> hostmask << hostmask;
				if (airtelNetwork == targetNetwork) {
					return ipAndMask;
				}
			}
			
			if (targetIp.contains(",")) {
				return CommonUtil.getMatchingAirtelIP(targetIp.split(",")[1]);
			}
			return null;
		} catch (Exception e) {
			// An unreadable first address still leaves the second one to match.
			String[] ips = (targetIp != null) ? targetIp.split(",") : new String[0];
			return (ips.length > 1) ? CommonUtil.getMatchingAirtelIP(ips[1]) : null;
		}
	}

	public static long ip2long(String ip) {

		if (ip != null) {
			ip = ip.trim();
		}

		String[] ips = ip.split("\\.");
		if (ips.length != 4) {
			throw new IllegalArgumentException();
		}

		long ip1 = (Long.parseLong(ips[0])) << 24;
		long ip2 = (Long.parseLong(ips[1])) << 16;
		long ip3 = (Long.parseLong(ips[2])) << 8;
		long ip4 = (Long.parseLong(ips[3]));
		return ip1 + ip2 + ip3 + ip4;
	}

	/**
	 * Same matching as getMatchingAirtelIP, but returns only whether some block matched. Errors
	 * give false, once the second address has been tried.
	 */
	public static boolean isAirtelNetwork(String targetIp) {
		return getMatchingAirtelIP(targetIp) != null;
	}

	
}
