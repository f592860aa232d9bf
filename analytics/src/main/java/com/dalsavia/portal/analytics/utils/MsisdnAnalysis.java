/*
 * Builds two tab-separated reports from a whitespace-delimited log, counting per circle and per
 * matched IP how many lines arrived and how many had no msisdn. Quoted fields are rejoined, only
 * 17-field lines count, and fields 10, 12 and 14 give xff, msisdn and circle. checkMsisdn feeds
 * four static counter maps, which processLogs then reads to write the _circle.xls and _ip.xls
 * files. The maps are never cleared, so repeated processLogs calls in one JVM add up.
 */
package com.dalsavia.portal.analytics.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class MsisdnAnalysis {

	/**
	 * Missed lines per matched IP; ipCountMap and circleCountMap hold missed counts, the two total
	 * maps hold denominators.
	 */
	private static Map<String, Integer> ipCountMap=new HashMap<String,Integer>(); 
	private static Map<String, Integer> totalIPCountMap=new HashMap<String,Integer>();
	/**
	 * Every accepted line is counted here per circle, whether or not its xff matched.
	 */
	private static Map<String, Integer> totalCircleCountMap = new HashMap<String,Integer>(); 
	private static Map<String, Integer> circleCountMap = new HashMap<String,Integer>(); 


	public static void main(String[] args)
	{
		String date=null;
		try
		{
			date=args[0];
			String inputfile=args[1];
			String outputfile=args[2];

			System.out.println(outputfile);
			processLogs(inputfile,outputfile);

			System.out.println("Logs generated for date: "+date);
		}
		catch(Exception ex)
		{
			System.out.println("Exception in generating UU report: "+ex.getMessage());
			ex.printStackTrace();
		}
	}


	public static void processLogs(String fileName, String outputFile) throws Exception
	{
		File file=new File(fileName);
		BufferedReader bufferedReader=new BufferedReader(new FileReader(file));        
		String datarow=null;
		while((datarow=bufferedReader.readLine())!=null)
		{
			StringTokenizer tokenizer=new StringTokenizer(datarow);

			List<String> tokens=new ArrayList<String>();

			// Whitespace-split tokens inside double quotes are joined back into one field
			boolean escaped=false;
			StringBuffer buffer=null;
			while(tokenizer.hasMoreTokens())
			{
				String token=tokenizer.nextToken();
				// Example: tokens "a and b" open a buffer, append both and add the single field "a
				// b" plus a trailing space; a lone token "x" opens and closes at once.
				if(token.startsWith("\""))
				{
					escaped=true;
					buffer=new StringBuffer();
				}
				if(token.endsWith("\""))
				{
					try
					{
						if(buffer != null)
						buffer.append(token).append(" ");
					} catch(Exception exp)
					{
						exp.printStackTrace();
						System.exit(-1);
					}
					escaped=false;
				}

				// A quote that never closes leaves its buffer unadded, so those tokens drop out of
				// the line.
				if(escaped)
				{
					buffer.append(token).append(" ");				   
					continue;
				}
				else
				{
					if(buffer != null)
					{
						tokens.add(buffer.toString());
						buffer=null;
						escaped=false;
					} else
					{
						tokens.add(token);
					}
				}
			}

			// Any other field count, such as one caused by unbalanced quotes, skips the line
			// silently.
			if(tokens.size() != 17)
			{  
				continue;
			}

			// trim removes the trailing space left by rejoining and then the surrounding quotes.
			String xff=trim(tokens.get(10));
			String msisdn=trim(tokens.get(12));
			String circle=trim(tokens.get(14));
			checkMsisdn(xff,msisdn,circle);
		}

		StringBuilder buff=new StringBuilder();
		buff.append("Circle").append("\t").append("Total_Count").append("\t").append("Missed_Count").append("\t").append("Percentage").append("\r\n");

		// Rows follow HashMap order, which is unspecified; a circle may have no missed entry,
		// hence the 0 default, and total 8 with missed 2 gives 25.0.
		Iterator<Map.Entry<String, Integer>> itr = totalCircleCountMap.entrySet().iterator();
		while(itr.hasNext())
		{
			Map.Entry<String, Integer> entry = itr.next();
			String circle=entry.getKey();
			Integer totalCount=(entry.getValue()!=null) ? entry.getValue() : 0;
			Integer missedCount=(circleCountMap.get(circle)!=null) ? circleCountMap.get(circle) : 0;
			double percentage = (totalCount==0) ? 0:((missedCount*100.0)/totalCount);

			buff.append(circle).append("\t").append(totalCount).append("\t").append(missedCount).append("\t").append(percentage).append("\r\n");
		}
		generateFile(outputFile+"_circle.xls", buff.toString());	

		buff=new StringBuilder();
		buff.append("AirtelIP").append("\t").append("Total_Count").append("\t").append("Missed_Count").append("\t").append("Percentage").append("\r\n");

		Iterator<Map.Entry<String, Integer>> itr2 = totalIPCountMap.entrySet().iterator();
		while(itr2.hasNext())
		{
			Map.Entry<String, Integer> entry = itr2.next();
			String ip=entry.getKey();
			Integer totalCount=(entry.getValue()!=null) ? entry.getValue() : 0;
			Integer missedCount=(ipCountMap.get(ip)!=null) ? ipCountMap.get(ip) : 0;
			double percentage = (totalCount==0) ? 0:((missedCount*100.0)/totalCount);

			buff.append(ip).append("\t").append(totalCount).append("\t").append(missedCount).append("\t").append(percentage).append("\r\n");
		}
		generateFile(outputFile+"_ip.xls", buff.toString());

		bufferedReader.close();
	}

	private static void checkMsisdn(String xff, String msisdn, String circle)
	{
		// The circle total is counted before the IP check, so circle totals cover every accepted
		// line while IP totals cover only matched ones.
		getCircleWiseTotalCount(circle);
		String validIP = CommonUtil.getMatchingAirtelIP(xff);
		if(validIP!=null)
			getIpWiseTotalCount(validIP);

		// A blank or "-" msisdn with no matched IP raises the circle total but not its missed
		// count.
		if(("".equals(msisdn) || "-".equals(msisdn)) && validIP!=null)
		{
			getIpWiseCount(validIP);
			getCircleWiseCount(circle);
		}
	}

	/**
	 * Strips whitespace, then at most one leading and one trailing quote; a lone quote becomes
	 * empty.
	 */
	public static String trim(String str)
	{
		if(str!=null)
		{
			str=str.trim();
			if(str.startsWith("\""))
				str=str.substring(1);
			if(str.endsWith("\""))
				str=str.substring(0,str.length()-1);
		}
		return str;
	}

	/**
	 * Each counter method reads then writes its map, starting a new key at 1.
	 */
	public static void getCircleWiseCount(String circle)
	{
		if(circleCountMap.get(circle)!=null)
		{   int count=circleCountMap.get(circle);
		count++;
		circleCountMap.put(circle, count);
		}
		else  circleCountMap.put(circle,1);
	}
	
	public static void getCircleWiseTotalCount(String circle)
	{
		if(totalCircleCountMap.get(circle)!=null)
		{   int count=totalCircleCountMap.get(circle);
		count++;
		totalCircleCountMap.put(circle, count);
		}
		else  totalCircleCountMap.put(circle,1);
	}

	public static void getIpWiseCount(String xff)
	{
		if(ipCountMap.get(xff)!=null)
		{   int count=ipCountMap.get(xff);
		count++;
		ipCountMap.put(xff, count);
		}
		else  ipCountMap.put(xff,1);
	}

	public static void getIpWiseTotalCount(String xff)
	{
		if(totalIPCountMap.get(xff)!=null)
		{   int count=totalIPCountMap.get(xff);
		count++;
		totalIPCountMap.put(xff, count);
		}
		else  totalIPCountMap.put(xff,1);
	}

	private static void generateFile(String fileName, String data) throws IOException
	{
		try 
		{
			File file = new File(fileName);
			// FileWriter replaces any existing content. An IOException is printed and thrown, so
			// main reports the failure.
			if (!file.exists()) 
			{
				file.createNewFile();
			}

			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(data);
			bw.close();
		} catch (IOException e) 
		{
			System.out.println("Exception in writing to xls file: "+e.getMessage());
			throw e;
		}
	}
}
