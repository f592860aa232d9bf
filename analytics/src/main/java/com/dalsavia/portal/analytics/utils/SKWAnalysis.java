/*
 * Tallies keyword searches from log lines whose first quoted text contains SKW_, taking the
 * keyword from "/"-segment 14 and a result count from segment 15. Three static maps hold per
 * keyword the search count, the sum of result counts and the zero-result count; processLogs fills
 * them, then writeOutputFile writes one tab-separated row per keyword. The maps are never cleared
 * between calls.
 */
package com.dalsavia.portal.analytics.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SKWAnalysis {
	/**
	 * incTotalCount seeds each new keyword with 0 here, so every written row has a zero count.
	 */
	public static Map<String,Integer> zeroCountMap=new HashMap<String,Integer>();
	public static Map<String,Integer> resultCountMap=new HashMap<String,Integer>();
	public static Map<String,Integer> totalCountMap=new HashMap<String,Integer>();

	public static void main(String[] args) {
		String date=null;
		try{
			date=args[0];
			String inputfile=args[1];
			String outputfile=args[2];

			processLogs(inputfile,outputfile+date+".xls");

			System.out.println("Logs generated for date: "+date);
		}
		catch(Exception ex)
		{
			System.out.println("Exception in generating UU report: "+ex.getMessage());
			ex.printStackTrace();

		}

	}

	public static void processLogs(String inputfile,String outputfile) throws Exception{
		File file = new File (inputfile);
		BufferedReader buffin = new BufferedReader(new FileReader(file));
		String datarow = null;     
		while ((datarow = buffin.readLine()) != null) {
			// Takes the text between the first two double quotes. A line with no quoted text, such
			// as a blank line, is skipped.
			String[] quoted = datarow.split("\"");
			String msg = quoted.length > 1 ? quoted[1] : "";
			if(msg.contains("SKW_")){
				try{
					int keywordResultCount=0;
					// Example: "SKW_red%20car" decodes to "SKW_red car" and loses four characters
					// to give "red car". Too few segments, a short keyword or a bad % escape
					// throws, and the outer catch skips the line before anything is counted.
					String keyword=decodeKeyword(msg.split("\\/")[14]);
					keyword=keyword.substring(4,keyword.length());
					incTotalCount(keyword);
					
					try {
						String count=msg.split("\\/")[15];
						// Any failure here leaves the count at 0, so the search is recorded as
						// zero-result.
						count=count.substring(5,count.length());
						keywordResultCount=Integer.parseInt(count);
					} catch(Exception e){
						System.out.println("Result count not found in logs : "+e.getMessage());
					}
					
					// Both branches call incResultCount, so every counted keyword has a result sum
					// for the unboxing in writeOutputFile.
					if(keywordResultCount==0){
						incZeroCount(keyword);
						incResultCount(keyword,0);
					} else {
						incResultCount(keyword,keywordResultCount);
					}
				} 
				catch(Exception e){
					System.out.println("Some error in logs"+e.getMessage());
				}
			}
		}
		buffin.close();
		writeOutputFile(outputfile);
	}

	public static String decodeKeyword(String keyWord) throws Exception{
		// URLDecoder turns + into a space and decodes %xx escapes.
		if(keyWord!=null)
			return URLDecoder.decode(keyWord, "UTF-8");
		else
			return null;
	}

	// Calculating Total Keyword Searched with Frequency
	public static void incTotalCount(String keyword){
		if(totalCountMap.get(keyword)!=null){
			int totcount=totalCountMap.get(keyword);
			totcount++;
			totalCountMap.put(keyword, totcount);
		}
		else{
			totalCountMap.put(keyword, 1);
			zeroCountMap.put(keyword, 0);
		}
	}

	// Calculating Zero Count Keyword Searched with Frequency
	public static void incZeroCount(String keyword){
		if(zeroCountMap.get(keyword)!=null){
			int zeros=zeroCountMap.get(keyword);
			zeros++;
			zeroCountMap.put(keyword, zeros);
		}
		else{
			zeroCountMap.put(keyword, 1);
		}
	}

	// Summing Result Count of Keyword Searched, used for the average
	public static void incResultCount(String keyword,int count){
		if(resultCountMap.get(keyword)!=null){
			int results=resultCountMap.get(keyword);
			results=results+count;
			resultCountMap.put(keyword, results);
		}
		else{
			resultCountMap.put(keyword, count);
		}
	}

	//Generating tab-separated .xls file
	public static void writeOutputFile(String outputFile) throws IOException{
		File file = new File(outputFile);
		FileWriter fw = new FileWriter(file);
		BufferedWriter bw = new BufferedWriter(fw);
		StringBuffer buff=new StringBuffer();
		String keyword="";

		System.out.println("Testing");

		buff.append("Keyword").append("\t").append("Total_Count").append("\t").append("Average_Result_Count").append("\t").append("Zero_Count").append("\r\n");
		bw.write(buff.toString());

		Iterator<Map.Entry<String, Integer>> itr1 = totalCountMap.entrySet().iterator();
		while(itr1.hasNext())
		{
			Map.Entry<String, Integer> entry = itr1.next();
			keyword=entry.getKey();
			StringBuffer buffer1=new StringBuffer(); //Buffer has been used to create List of  keyword, Total_Count, Avg_Result_Count
			int total=totalCountMap.get(keyword);
			buffer1.append(keyword+"\t"+total+"\t");
			int results=resultCountMap.get(keyword);
			// Integer division truncates: a sum of 25 over 4 searches writes 6; zero-result
			// searches add 0 but still count in the divisor.
			results=results/total;
			buffer1.append(results+"\t");
			buffer1.append(zeroCountMap.get(keyword)+"\t"+ "\r\n");
			bw.write(buffer1.toString());
		}
		bw.close();
	}
}
