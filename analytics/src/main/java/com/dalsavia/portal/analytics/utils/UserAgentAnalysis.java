/*
 * Scans an access log for rows that carry no User-Agent and writes one tab-separated line for
 * each, under the headers Msisdn, xff, Rat_type and Operator_IP. main takes a date, an input path
 * and an output prefix, fixes property to "all", and calls processLogs. processLogs writes the
 * header first and then appends one line through generateFile for each matching row, opening and
 * closing the file each time. The row layout is chosen from the token count (16, 17 or 18), and
 * checkUA decides whether the User-Agent token counts as missing.
 */
package com.dalsavia.portal.analytics.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class UserAgentAnalysis {

    /**
     * With "all", the filter in processLogs passes every row; any other value keeps only rows
     * whose raw text contains "GET /" followed by that value.
     */
    public static String property = null;

    public static void main(String[] args) {

        try {
            String date = args[0];
            String inputFile = args[1];
            String outputFile = args[2];
            property = "all";

            // The output path is the third argument followed directly by the date and ".xls", so a
            // directory prefix needs its own trailing separator: "/out/" and D give "/out/D.xls".
            processLogs(inputFile, outputFile + date + ".xls");
            System.out.println("Logs generated for date: ");
        } catch (Exception e) {
            System.out.println("Exception in generating missing UA report: " + e.getMessage());
            e.printStackTrace();
        }

    }

    public static void processLogs(String fileName, String outputFile) throws Exception {

        File file = new File(fileName);
        BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
        String datarow = null;

        // The header is appended before any row is read, so two runs into the same file leave two
        // header lines.
        StringBuilder buff = new StringBuilder();
        buff.append("Msisdn").append("\t").append("xff").append("\t").append("Rat_type").append("\t").append("Operator_IP").append("\r\n");
        generateFile(outputFile, buff.toString());
        // Any exception inside the loop, including a write failure rethrown by generateFile, stops
        // the scan at that row and is only printed; lines already written stay, the finally block
        // closes the reader, and main still prints its success message.
        try {
            while ((datarow = bufferedReader.readLine()) != null) {
    
                // Same whitespace split and quote rejoining as the other reports, so a quoted "-"
                // arrives as "-" with its quotes and a trailing space.
                StringTokenizer tokenizer = new StringTokenizer(datarow);
                List<String> tokens = new ArrayList<String>();
                boolean escaped = false;
                StringBuffer buffer = null;
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    if (token.startsWith("\"")) {
                        escaped = true;
                        buffer = new StringBuffer();
                    }
                    if (token.endsWith("\"")) {
                        try {
                            if (buffer != null) {
                                buffer.append(token).append(" ");
                            }
                        } catch (Exception e) {
                            System.err.println("datarow :" + datarow);
                            System.err.println("token: " + token);
                            e.printStackTrace();
                            System.exit(-1);
                        }
                        escaped = false;
                    }
                    if (escaped) {
                        buffer.append(token).append(" ");
                    } else if (buffer != null) {
                        tokens.add(buffer.toString());
                        buffer = null;
                        escaped = false;
                    } else {
                        tokens.add(token);
                    }
                }
                // The property test looks at the raw row text, not the tokens.
                if (datarow.contains("GET /" + property) || "all".equals(property)) {
                    // Rows with fewer than 16 tokens are printed with their size and skipped.
                    if (tokens.size()<16) {
                        System.out.println("INVALID TOKEN, SIZE:"+ tokens.size() + " datarow: " + datarow);
                        continue;
                    }
                    // The address field can span one, two or three tokens, so the last fields sit
                    // at fixed offsets from the end: msisdn at size-5, User-Agent at size-2 and
                    // the RAT value at size-1, which for 16 tokens are 11, 14 and 15.
                    if (tokens.size() == 16) {
                        String ipList = tokens.get(0);
                        String targetIp = ipList;
                        String userAgent = tokens.get(14);
                        String ratValue = tokens.get(15);
                        String msisdn = tokens.get(11);
                        if (checkUA(userAgent)) {
                            buff = new StringBuilder();
                            // The joined address is passed to CommonUtil's lookup, and its result
                            // fills the Operator_IP column.
                            String matchedIp = CommonUtil.getMatchingAirtelIP(targetIp);
                            buff.append(msisdn).append("\t").append(targetIp).append("\t").append(ratValue).append("\t").append(matchedIp).append("\r\n");
                            generateFile(outputFile, buff.toString());
                        }
                    } else if (tokens.size() == 17) {
                        // The two address tokens are joined with no separator, so "a," and "b"
                        // give "a,b"; msisdn, User-Agent and RAT shift to 12, 15 and 16.
                        String ipList = tokens.get(0) + tokens.get(1);
                        String targetIp = ipList;
                        String userAgent = tokens.get(15);
                        String ratValue = tokens.get(16);
                        String msisdn = tokens.get(12);
                        if (checkUA(userAgent)) {
                            buff = new StringBuilder();
                            String matchedIp = CommonUtil.getMatchingAirtelIP(targetIp);
                            buff.append(msisdn).append("\t").append(targetIp).append("\t").append(ratValue).append("\t").append(matchedIp).append("\r\n");
                            generateFile(outputFile, buff.toString());
                        }
                    } else if (tokens.size() == 18) {
                        // Three address tokens are joined the same way, and the other fields move
                        // to 13, 16 and 17.
                        String ipList = tokens.get(0) + tokens.get(1) + tokens.get(2);
                        String targetIp = ipList;
                        String userAgent = tokens.get(16);
                        String ratValue = tokens.get(17);
                        String msisdn = tokens.get(13);
                        if (checkUA(userAgent)) {
                            buff = new StringBuilder();
                            String matchedIp = CommonUtil.getMatchingAirtelIP(targetIp);
                            buff.append(msisdn).append("\t").append(targetIp).append("\t").append(ratValue).append("\t").append(matchedIp).append("\r\n");
                            generateFile(outputFile, buff.toString());
                        }
                    } else {
                        // Rows with more than 18 tokens are reported on both output streams and
                        // skipped.
                        System.out.println("TOKEN SIZE: not valid");
                        try {
                            System.err.println("Token Size: " + tokens.size() + " >Line : " + datarow + " : " + tokens.get(11));
                        } catch (Exception e) {
                            System.err.println("requestURI : " + datarow + " : " + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("File couldn't be opened because : " + e.getMessage());
        } finally {
            bufferedReader.close();
        }
    }

    /**
     * Creates the file if it is absent and appends data to it; it is called once for the header
     * and once per matching row, and an IOException is printed and then rethrown to processLogs.
     */
    private static void generateFile(String fileName, String data) throws IOException {
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                System.out.println("File created");
                file.createNewFile();
            }

            //BufferedWriter for performance, true to set append to file flag
            FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(data);
            bw.close();
        } catch (IOException e) {
            System.out.println("Exception in writing to xls file: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Checks whether the User-Agent is missing, i.e. null or "-".
     *
     * @param useragent
     * @return true if no User-Agent was logged
     */
    public static boolean checkUA(String useragent) {

        // Mapping null to "-" makes a null User-Agent count as missing.
        if (useragent == null) {
            useragent = "-";
        }
        // Trimming and removing one quote from each end turns the tokenizer's quoted "-" with its
        // trailing space into "-"; any other value returns false.
        useragent = useragent.trim();
        if (useragent.startsWith("\"")) {
            useragent = useragent.substring(1);
        }
        if (useragent.endsWith("\"")) {
            useragent =
                    useragent.substring(0, useragent.length() - 1);
        }
        if (useragent.equals("-")) {
            return true;
        }
        return false;
    }
}
