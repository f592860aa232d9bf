package com.dalsavia.portal.fe.device;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Device lookup from a User-Agent, over the device list mddb4j-devices.txt of the resources: one
 * device a line, "User-Agent fragment, device name, group" separated by tabs, first match wins.
 */
public class Mddb4j {

	private static final List<String[]> DEVICES = load();

	private String name = null;
	private String groupName = null;

	private static List<String[]> load() {
		List<String[]> devices = new ArrayList<String[]>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				Mddb4j.class.getClassLoader().getResourceAsStream("mddb4j-devices.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t");
				if (fields.length == 3 && !line.startsWith("#")) {
					devices.add(fields);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read mddb4j-devices.txt", e);
		}
		return devices;
	}

	/**
	 * @return true when a listed device matches the User-Agent; its name and group are then set
	 */
	public boolean getDeviceFromUA(HttpServletRequest request, String ua) {
		if (ua != null) {
			for (String[] device : DEVICES) {
				if (ua.contains(device[0])) {
					name = device[1];
					groupName = device[2];
					return true;
				}
			}
		}
		return false;
	}

	public String GetName() {
		return name;
	}

	public String GetGroup_name() {
		return groupName;
	}

	/**
	 * @return 0 for smart, 1 for middle, 2 for any other group
	 */
	public static int getDeviceGroupType(String groupName) {
		if ("smart".equals(groupName)) {
			return 0;
		}
		return "middle".equals(groupName) ? 1 : 2;
	}
}
