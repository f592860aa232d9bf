/*
 * Counts, for each user, the log rows that show a video-related link path for the chosen property,
 * then writes a tab-separated table of how many users reached each count. main ignores its
 * arguments and uses a fixed input path, property and labels, which it stores in static fields
 * before processLogs runs. processLogs splits each row into tokens with the same quote-rejoining
 * loop as the session report and filters rows by category id and path fragments. It passes each
 * match to countUUVideos, which adds one to the user's entry in the static uuidVideoDownload map,
 * and main then turns that map into the table.
 */
package com.dalsavia.portal.analytics.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class UUVideoDownload {
    
    private static String property = null;
    private static String time = null;
    /**
     * Count of matching rows per user id; a user is added only on a first match, so users with no
     * match do not appear in the report.
     */
    private static Map<String, Integer> uuidVideoDownload = new HashMap<String, Integer>();

    public static void main(String[] args) {
        try {
            // The date and time strings only label the output file name; property has to be one of
            // the five names tested in processLogs for any row to match.
            String date = "2013-05-01";
            String file = "/data/analytics/clickLogs/till15May";
            property = "video";
            time = "till15May";

            UUVideoDownload task = new UUVideoDownload();
            task.processLogs(file);
            // The output path has the form property_time_date.xls under
            // /data/analytics/uuVDownloads/; an existing file is appended to.
            String outputPath = "/data/analytics/uuVDownloads/"+ property + "_" + time + "_" + date + ".xls";
            Collection<Integer> c = uuidVideoDownload.values();
            // Each distinct count becomes one row, with frequency giving the number of users:
            // users a and b with 2 and c with 5 give the rows "2 2" and "5 1", in unsorted HashSet
            // order.
            Set<Integer> downloadedVid = new HashSet<Integer>(uuidVideoDownload.values());
            StringBuffer buffer = new StringBuffer();
            buffer.append("VID_DOWNLOAD_COUNT").append("\t").append("UU_COUNT").append("\r\n");
            for (Integer vid : downloadedVid) {
                int count = Collections.frequency(c, vid);
                buffer.append(vid).append("\t").append(count).append("\r\n");
            }
            generateFile(outputPath, buffer.toString());
            System.out.println("Logs generated for date: " + date);
        } catch (Exception e) {
            System.out.println("Exception in generating UU_VID_DOWNLOAD report: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void processLogs(String fileName) throws Exception {
        File file = new File(fileName);
        BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
        String datarow = null;
        while ((datarow = bufferedReader.readLine()) != null) {
            // Whitespace tokens are rejoined so that a quoted group such as "x y" becomes one
            // token that keeps its quotes and gains a trailing space.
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
            // This report reads only 15-token rows, while the session report reads 17-token rows,
            // and it uses positions 0, 1, 7 and 13; rows with any other count are skipped.
            if (tokens.size() != 15) {
                continue;
            }
            String dt = tokens.get(0);
            String tm = tokens.get(1);
            String msgText = tokens.get(7);
            String uuid = tokens.get(13);
            Long ts = getTimeStamp(dt, tm);
            String categoryId = null;
            if (property.equals("video")) {
                categoryId = "4-V-1";
            } else if (property.equals("photo")) {
                categoryId = "4-P-";
            } else if (property.equals("stars")) {
                categoryId = "4-SP-1";
            } else if (property.equals("cricket")) {
                categoryId = "4-S-1";
            } else if (property.equals("movies")) {
                categoryId = "4-M-";
            }
            // Rows whose message contains GET /bc/ are dropped first; the rest need the category
            // id as a substring, so "4-V-1" also matches longer ids that start with it.
            if (!msgText.contains("GET /bc/") && (categoryId != null && msgText.contains(categoryId))) {
                // Any one of the 13 path fragments is enough, and a row counts once even when it
                // holds several: a message with both /VID/VVID/TIT and /VID/VVID/IMG adds 1, not
                // 2.
                if (msgText.contains("/VID/VVID/TIT")
                        || msgText.contains("/VID/VVID/IMG")
                        || msgText.contains("/VID/VVID/VLK")
                        || msgText.contains("/CAT/VLST/VLNK")
                        || msgText.contains("/CRP/VLST/VLNK")
                        || msgText.contains("/CPP/VLST/VLNK")
                        || msgText.contains("/SRST/SLST/VLNK")
                        || msgText.contains("/SRST/SLST/IMG")
                        || msgText.contains("/SRST/SLST/TIT")
                        || msgText.contains("/CAT/CLST/IMG")
                        || msgText.contains("/CAT/CLST/TIT")
                        || msgText.contains("/VID/CLST/TIT")
                        || msgText.contains("/VID/CLST/IMG")) {
                    countUUVideos(uuid, ts);
                }
            }
        }
        bufferedReader.close();
    }

    /**
     * Joins the two tokens with a space, parses them with the pattern yyyy/MM/dd hh:mm:ss in the
     * default time zone, and returns epoch milliseconds or -1 if parsing fails.
     */
    private Long getTimeStamp(String dt, String tm) {
        String date = dt + " " + tm;
        Long timestamp = -1L;
        SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
        try {
            timestamp = dateformatter.parse(date).getTime();
        } catch (ParseException e) {
            System.out.println("ParseException: " + e.getMessage());
        }
        return timestamp;
    }

    /**
     * Increments the video download count of the given user.
     *
     * @param uuid
     * @param accessTime
     */
    private void countUUVideos(String uuid, Long accessTime) {
        try {
            // The first match stores 1, and each later match for the same id stores the old value
            // plus 1.
            Integer count = uuidVideoDownload.get(uuid);
            if (count != null) {
                count = count +1;
            } else {
                count = 1;
            }
            uuidVideoDownload.put(uuid, count);
        } catch (NumberFormatException e) {
            //Do nothing
        }
    }

    /**
     * Creates the file if absent and always appends. IO errors are printed and thrown.
     */
    private static void generateFile(String sFileName, String data) throws IOException {
        try {
            File file = new File(sFileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // The true flag opens the file in append mode, and closing the BufferedWriter flushes
            // it to disk.
            FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(data);
            bw.close();
        } catch (IOException e) {
            System.out.println("Exception in writing to xls file: " + e.getMessage());
            throw e;
        }
    }
}
