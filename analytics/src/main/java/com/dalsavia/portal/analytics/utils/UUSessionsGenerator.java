/*
 * Reads a space-separated access log, keeps rows whose message text holds the category id for the
 * chosen property, and splits each user's hits into sessions by a timeout gap. It then writes a
 * tab-separated table of how many users had each session count. main reads four arguments (date
 * label, input path, property, time label) and stores property and time in static fields before
 * calling processLogs. processLogs passes each kept row to countSessions, which keeps per-user
 * session counts and last-hit times in two static maps. Because this state is static, property
 * must be set before processLogs, and repeated runs in one JVM add to the same counts.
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

public class UUSessionsGenerator {
    
    /**
     * Set by main from the third argument and read by processLogs to pick the category id; while
     * it is null, processLogs throws NullPointerException on the first 17-token row.
     */
    private static String property = null;
    private static String time = null;
    /**
     * Session count per user id token; written only by countSessions and read by main to build the
     * histogram.
     */
    private static Map<String, Integer> uuidSessions = new HashMap<String, Integer>();
    /**
     * Epoch milliseconds of each user's latest counted hit; it is updated on every counted hit, so
     * the timeout gap is measured from the previous hit, not from the start of the session.
     */
    private static Map<String, Long> uuidLastAccessTime = new HashMap<String, Long>();

    public static void main(String[] args) {
        try {
            // A missing argument throws ArrayIndexOutOfBoundsException, which the catch below
            // prints; no file is written.
            String date = args[0];
            String file = args[1];
            property = args[2];
            time = args[3];

            UUSessionsGenerator task = new UUSessionsGenerator();
            task.processLogs(file);
            // For example, property video, time label T and date label D give
            // /data/uuSessions/video_T_D.xls; the content is tab-separated text.
            String outputPath = "/data/uuSessions/" + property + "_" + time + "_" + date + ".xls";
            Collection<Integer> c = uuidSessions.values();
            // Each distinct session count becomes one row, and frequency counts the users that
            // have it: for {a=1, b=1, c=3} the rows are "1 2" and "3 1", in HashSet order, which
            // is not sorted.
            Set<Integer> uniqueSessions = new HashSet<Integer>(uuidSessions.values());
            StringBuffer buffer = new StringBuffer();
            buffer.append("SESSION_COUNT").append("\t").append("UU_COUNT").append("\r\n");
            for (Integer uSession : uniqueSessions) {
                int count = Collections.frequency(c, uSession);
                buffer.append(uSession).append("\t").append(count).append("\r\n");
            }
            // The write appends, so a rerun with the same arguments adds a second header and table
            // below the first.
            generateFile(outputPath, buffer.toString());
            System.out.println("Logs generated for date: " + date);
        } catch (Exception e) {
            System.out.println("Exception in generating UU report: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void processLogs(String fileName) throws Exception {
        File file = new File(fileName);
        BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
        String datarow = null;
        while ((datarow = bufferedReader.readLine()) != null) {
            // StringTokenizer splits on whitespace, and the loop below rejoins quoted groups: "GET
            // /a HTTP/1.1" becomes a single token that keeps its quotes and gains a trailing
            // space.
            StringTokenizer tokenizer = new StringTokenizer(datarow);
            List<String> tokens = new ArrayList<String>();
            boolean escaped = false;
            StringBuffer buffer = null;
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                // An opening quote always starts a fresh buffer, so an earlier group that never
                // closed is dropped.
                if (token.startsWith("\"")) {
                    escaped = true;
                    buffer = new StringBuffer();
                }
                // The closing token is appended here, and escaped is cleared so that the else-if
                // below adds the whole buffer as one token; a lone "-" therefore becomes "-" with
                // a trailing space.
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
                // A token that ends with a quote while no buffer is open falls through to the last
                // branch and is added as a plain token.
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
            // The fixed positions below (0 date, 1 time, 7 message text, 13 user id) only hold for
            // 17-token rows, so a row with any other count is skipped without notice.
            if (tokens.size() != 17) {
                continue;
            }
            String dt = tokens.get(0);
            String tm = tokens.get(1);
            String msgText = tokens.get(7);
            String uuid = tokens.get(13);
            // An unparsable date or time gives -1, and the row is not counted.
            Long ts = getTimeStamp(dt, tm);
            String categoryId = null;
            // The match is by substring, so "4-V-1" also matches longer ids that begin with it,
            // and "4-P-" and "4-M-" match any suffix; an unknown property leaves categoryId null
            // and no row is counted.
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
            if (categoryId != null && msgText.contains(categoryId) && ts != -1) {
                countSessions(uuid, ts);
            }
        }
        bufferedReader.close();
    }

    /**
     * Joins date and time with a space, parses them with yyyy/MM/dd HH:mm:ss in the default time
     * zone, and returns epoch milliseconds.
     */
    private Long getTimeStamp(String dt, String tm) {
        String date = dt + " " + tm;
        Long timestamp = -1L;
        SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            timestamp = dateformatter.parse(date).getTime();
        } catch (ParseException e) {
            System.out.println("ParseException: " + e.getMessage());
        }
        return timestamp;
    }

    /**
     * Counts sessions per user. A new session starts when the time since the
     * user's last access reaches the session timeout.
     *
     * @param uuid
     * @param accessTime
     */
    private void countSessions(String uuid, Long accessTime) {
        try {
            Long lastAccessTime = uuidLastAccessTime.get(uuid);
            int userSessions = 0;
            // With timeout T, hits at 0, T-1 and 2T-1 leave gaps of T-1 and T, so the user ends
            // with 2 sessions; the second gap counts because the test is >=.
            if (lastAccessTime != null) {
                if (accessTime - lastAccessTime >= CommonUtil.sessionTimeOut) {
                    Integer sessions = uuidSessions.get(uuid);
                    userSessions = (sessions != null) ? sessions + 1 : 1;
                } else {
                    Integer sessions = uuidSessions.get(uuid);
                    // A last time is only stored together with a session count below, so sessions
                    // is not null here.
                    userSessions = (sessions != null) ? sessions : 1;
                }
            } else {
                userSessions = 1;
            }
            // Both maps are written on every call, so a user's first hit sets the count to 1 and
            // records the time at once.
            uuidSessions.put(uuid, userSessions);
            uuidLastAccessTime.put(uuid, accessTime);
        } catch (NumberFormatException e) {
            //Do nothing
        }
    }

    /**
     * Creates the file if absent and always appends. IO errors are printed and thrown, so main
     * reports the failure.
     */
    private static void generateFile(String sFileName, String data) throws IOException {
        try {
            File file = new File(sFileName);
            if (!file.exists()) {
                file.createNewFile();
            }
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
