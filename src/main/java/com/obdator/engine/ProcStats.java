package com.obdator.engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 ** Queries several /proc/ files for relevant data.
 **/
final class ProcStats {

  /**
   ** Enumerates the supported network connection protocols
   **/
  private enum NetProtocol {
    TCP,
    TCP6,
    UDP,
    UDP6
  }

  /**
   * The previous /proc/stat sample is kept across calls so the next call can work out usage from
   * the tick deltas. Until one sample has been stored, no cpuUsagePercent is produced.
   */
  private static boolean initialized = false;
  private static long prevUser = 0;
  private static long prevNice = 0;
  private static long prevSystem = 0;
  private static long prevIdle = 0;
  private static long prevIowait = 0;
  private static long prevIrq = 0;
  private static long prevSoftirq = 0;
  /**
   * The three matchers are shared statics and hold the result of the last match, so one instance
   * serves every caller.
   */
  private static final ProcLineMatcher cpuPattern = buildCpuPattern();
  private static final ProcLineMatcher pidStatPattern = buildPidStatPattern();
  private static final ProcLineMatcher netPattern = buildNetPattern();

  /**
   ** Return a JSON object that contains statistics about the system's CPU
   **/
  public static String getCpuStatsJson() {
    JSONObject json = new JSONObject();
    try {
      File file = new File("/proc/stat");
      // A missing or unreadable file leaves the JSON object empty ("{}").
      if (file.canRead() && file.exists()) {
        FileReader fr = new FileReader(file);
        BufferedReader br = new BufferedReader(fr, 512);
        // Only the first line is read, which is the summed "cpu" line, not the per-core "cpuN"
        // lines.
        String line = br.readLine();
        br.close();
        if (line != null && cpuPattern.matches(line)) {
          long user = cpuPattern.getLong("user", 0L);
          long nice = cpuPattern.getLong("nice", 0L);
          long system = cpuPattern.getLong("system", 0L);
          long idle = cpuPattern.getLong("idle", 0L);
          long iowait = cpuPattern.getLong("iowait", 0L);
          long irq = cpuPattern.getLong("irq", 0L);
          long softirq = cpuPattern.getLong("softirq", 0L);
          json.put("user", user);
          json.put("nice", nice);
          json.put("system", system);
          json.put("idle", idle);
          json.put("iowait", iowait);
          json.put("irq", irq);
          json.put("softirq", softirq);
          // The very first call only stores a baseline, so cpuUsagePercent first appears on the
          // second call.
          if (initialized) {
            // Usage is the share of non-idle ticks between two samples. Example: deltas summing to
            // 200 with an idle delta of 150 give percentIdle 75 and usage 25. The integer division
            // truncates, so the result is always a whole number.
            long totalSum = user + nice + system + idle + iowait + irq + softirq;
            long presum = prevUser + prevNice + prevSystem + prevIdle + prevIowait + prevIrq + prevSoftirq;
            long total = totalSum - presum;
            // Skip the percentage when no ticks passed since the previous sample
            if (total > 0) {
              long percentIdle = (idle - prevIdle) * 100 / total;
              double percent = 100.0 - percentIdle;
              json.put("cpuUsagePercent", (long) (percent));
            }
          }
          // The baseline is updated on every successful match, so each percentage covers only the
          // time since the previous call.
          initialized = true;
          prevUser = user;
          prevNice = nice;
          prevSystem = system;
          prevIdle = idle;
          prevIowait = iowait;
          prevIrq = irq;
          prevSoftirq = softirq;
        }
      }
    } catch (IOException | JSONException e) {
    }
    return json.toString();
  }

  /**
   ** Return a JSON object that contains statistics about the specified process.
   **/
  public static String getProcessStatsJson(int pid) {
    JSONObject json = new JSONObject();
    File file = new File("/proc/" + pid + "/stat");
    if (file.canRead() && file.exists()) {
      try {
        FileReader fr = new FileReader(file);
        BufferedReader br = new BufferedReader(fr, 512);
        String line = br.readLine();
        br.close();
        if (line != null && pidStatPattern.matches(line)) {
          String state = pidStatPattern.getString("state", "X");
          long utime = pidStatPattern.getLong("utime", -1L);
          long stime = pidStatPattern.getLong("stime", -1L);
          // rss is in pages. Multiplying by 4 gives kB on the assumption of 4 kB pages, so 1000
          // pages becomes 4000 kB.
          long rss = pidStatPattern.getLong("rss", -1L) * 4;
          json.put("memResidentKb", rss);
          json.put("state", describeProcState(state));
          json.put("utime", utime);
          json.put("stime", stime);
          // Counted from the entries in /proc/<pid>/task, not from the stat line.
          json.put("threadCount", countThreads(pid));
        }
      } catch (IOException | JSONException e) {
      }
    }
    return json.toString();
  }

  /**
   ** Return an array of thread IDs associated with the specified process ID.
   **/
  public static JSONArray listThreadIds(int pid) {
    JSONArray array = new JSONArray();
    File dir = new File("/proc/" + pid + "/task");
    File[] files = dir.listFiles();
    if (files != null) {
      for (File f : files) {
        array.put(f.getName());
      }
    }
    return array;
  }

  /**
   ** Return the number of threads associated with the specified process
   **/
  public static int countThreads(int pid) {
    return listThreadIds(pid).length();
  }

  /**
   ** Return a JSON object containing memory statistics in kB.
   **/
  public static String getMemInfoJson() {
    JSONObject json = new JSONObject();
    File file = new File("/proc/meminfo");
    if (file.canRead() && file.exists()) {
      try {
        FileReader fr = new FileReader(file);
        BufferedReader br = new BufferedReader(fr, 512);
        String line = br.readLine();
        // Every line is scanned. The last matching line wins for each key, and any key that never
        // matches stays out of the object.
        while (line != null) {
          if (line.startsWith("MemTotal: ")) {
            json.put("totalKb", parseKb(line));
          } else if (line.startsWith("MemFree: ")) {
            json.put("freeKb", parseKb(line));
          } else if (line.startsWith("Cached: ")) {
            json.put("cachedKb", parseKb(line));
          } else if (line.startsWith("Buffers: ")) {
            json.put("buffersKb", parseKb(line));
          }
          line = br.readLine();
        }
        br.close();
      } catch (IOException e) {
      } catch (JSONException e) {
      }
    }
    return json.toString();
  }

  /**
   ** Parse an integer kB value from the specified line of "/proc/meminfo"
   *
   * All non-digit characters are skipped; 0 is returned if no number is found.
   **/
  private static int parseKb(String field) {
    // Every digit in the line is joined into one number, so "MemTotal:  2048 kB" gives 2048. A
    // line with no digits, or a value too large for int, makes parseInt throw, and the result is
    // 0.
    int result = 0;
    try {
      final String digits = "0123456789";
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < field.length(); ++i) {
        char ch = field.charAt(i);
        if (digits.indexOf(ch) >= 0) {
          builder.append(ch);
        }
      }
      result = Integer.parseInt(builder.toString());
    } catch (Exception e) {
    }
    return result;
  }

  /**
   ** Return a string describing the process state indicated by the specified
   * single-character string stored in "/proc/pid/stat".
   **/
  private static String describeProcState(String state) {
    // Matching ignores case. Any letter not listed, including the "X" default from
    // getProcessStatsJson, maps to "Unknown".
    String description = "Unknown";
    if (state.equalsIgnoreCase("R")) {
      description = "Running";
    } else if (state.equalsIgnoreCase("S")) {
      description = "Sleeping";
    } else if (state.equalsIgnoreCase("D")) {
      description = "Disk wait";
    } else if (state.equalsIgnoreCase("Z")) {
      description = "Zombie";
    } else if (state.equalsIgnoreCase("T")) {
      description = "Stopped";
    } else if (state.equalsIgnoreCase("W")) {
      description = "Paging";
    }
    return description;
  }

  /**
   ** Gets the list of all TCP and UDP connections, both IPv4 and IPv6 for each
   * application (as specified by the app's UID).
   *
   * @return A map from application UID to network connection JSON objects, per
   *         `buildConnectionJson`
   */
  public static synchronized HashMap<Integer, JSONArray> getConnectionsByUid() {
    // Entries are grouped by their "uid" value in the order read. An entry without a readable uid
    // throws JSONException and is left out of the map.
    HashMap<Integer, JSONArray> uidConnectionsMap = new HashMap<Integer, JSONArray>();
    JSONArray arrayAll = getConnections(-1);  // -1 ==> All applications (Use PID for one app.)
    for (int i = 0; i < arrayAll.length(); ++i) {
      try {
        JSONObject json = arrayAll.getJSONObject(i);
        int uid = json.getInt("uid");
        JSONArray arrayUid = uidConnectionsMap.get(uid);
        if (arrayUid == null) {
          arrayUid = new JSONArray();
        }
        arrayUid.put(json);
        uidConnectionsMap.put(uid, arrayUid);
      } catch (JSONException e) {
      }
    }
    return uidConnectionsMap;
  }

  /**
   ** Returns the network connections associated with the specified process
   *
   * If pid < 0 returns all system connections, per `/proc/net/[tcp|udp][6]`.
   * Otherwise returns the open tcp and udp connections associated with the process.
   *
   * @return An array of JSON objects, as built by `buildConnectionJson`, and
   *         links each connection with its uid.
   */
  public static synchronized JSONArray getConnections(int pid) {
    JSONArray array = new JSONArray();
    // Protocols are always added in the order TCP, TCP6, UDP, UDP6, so the entries for one
    // protocol stay together in the array.
    addConnections(array, pid, NetProtocol.TCP);
    addConnections(array, pid, NetProtocol.TCP6);
    addConnections(array, pid, NetProtocol.UDP);
    addConnections(array, pid, NetProtocol.UDP6);
    return array;
  }

  /**
   ** Adds the network connections a specified process using a protocol
   *
   * If pid < 0, adds all system connections, per `/proc/net/[tcp|udp][6]`.
   * Otherwise appends the open connections associated with the process
   * from `/proc/[pid]/net/[tcp|udp][6]`.
   *
   * @param array is an array of JSON objects to which connections are added.
   * @param pid   is the Linux process ID. pid < 0 means "all applications"
   * @param proto is one of TCP, TCP6, UDP, or UDP6.
   */
  private static void addConnections(JSONArray array, int pid, NetProtocol proto) {
    String name;
    File file;
    boolean isIpv6 = false;
    switch (proto) {
      case TCP: {
        name = "TCP";
        file =
                (pid < 0)
                        ? new File("/proc/net/tcp")
                        : new File("/proc/" + pid + "/net/tcp");
        break;
      }
      case TCP6: {
        name = "TCP6";
        isIpv6 = true;
        file = (pid < 0)
                ? new File("/proc/net/tcp6")
                : new File("/proc/" + pid + "/net/tcp6");
        break;
      }
      case UDP: {
        name = "UDP";
        file =
                (pid < 0)
                        ? new File("/proc/net/udp")
                        : new File("/proc/" + pid + "/net/udp");
        break;
      }
      case UDP6: {
        name = "UDP6";
        isIpv6 = true;
        file = (pid < 0)
                ? new File("/proc/net/udp6")
                : new File("/proc/" + pid + "/net/udp6");
        break;
      }
      default: {
        return;
      }
    }
    // A missing or unreadable table adds nothing for that protocol and is not treated as an error.
    if (file.canRead() && file.exists()) {
      try {
        FileReader fr = new FileReader(file);
        BufferedReader br = new BufferedReader(fr, 512);
        String line = br.readLine();
        while (line != null) {
          // Only lines with a "N:" entry index followed by hex address:port pairs, a state, three
          // more columns and a decimal uid are added. Other lines are skipped.
          if (netPattern.matches(line)) {
            array.put(buildConnectionJson(
                    name,
                    netPattern.getString("laddr", ""),
                    netPattern.getHexInt("lport", -1),
                    netPattern.getString("raddr", ""),
                    netPattern.getHexInt("rport", -1),
                    netPattern.getHexInt("status", -1),
                    netPattern.getInt("uid", -1),
                    isIpv6));
          }
          line = br.readLine();
        }
        br.close();
      } catch (IOException e) {
      }
    }
  }

  /**
   ** Map TCP connection state code into an English string.
   **/
  public static String describeTcpState(int stateCode) {
    // Codes outside 1 to 11, including the -1 default, give "UNKNOWN".
    String s = "UNKNOWN";
    switch (stateCode) {
      case 1: {
        s = "ESTABLISHED";
        break;
      }
      case 2: {
        s = "SYN_SENT";
        break;
      }
      case 3: {
        s = "SYN_RECV";
        break;
      }
      case 4: {
        s = "FIN_WAIT1";
        break;
      }
      case 5: {
        s = "FIN_WAIT2";
        break;
      }
      case 6: {
        s = "TIME_WAIT";
        break;
      }
      case 7: {
        s = "CLOSE";
        break;
      }
      case 8: {
        s = "CLOSE_WAIT";
        break;
      }
      case 9: {
        s = "LAST_ACK";
        break;
      }
      case 10: {
        s = "LISTEN";
        break;
      }
      case 11: {
        s = "CLOSING";
        break;
      }
    }
    return s;
  }

  /**
   ** Converts the specified hex string into the decimal equivalent
   *
   * @param hexStr is a hex string
   * @return The decimal equivalent of the hex string or the original string
   */
  private static String hexPartToDecimal(String hexStr) {
    // A part that is not valid hex is returned unchanged, so a bad address still produces a
    // string.
    try {
      // Give back the decimal value of the hex string
      hexStr = String.valueOf(Integer.valueOf(hexStr, 16));
    } catch (NumberFormatException e) {
    }
    return hexStr;
  }

  /**
   ** Converts the specified 32-bit little-endian hex grouping into IPv4 format
   * 
   * @param hexStr is a hex string, assumed to be 8 hex digits.
   * @return The hex string converted to IPv4 format; parts that are not valid
   *         hex are kept as they are.
   */
  private static String hexToIpv4(String hexStr) {
    // Padding makes the substrings safe when the input has fewer than 8 digits. The missing digits
    // count as zero.
    String hexExt = hexStr + "00000000";
    return hexPartToDecimal(hexExt.substring(6, 8)) + "." +
            hexPartToDecimal(hexExt.substring(4, 6)) + "." +
            hexPartToDecimal(hexExt.substring(2, 4)) + "." +
            hexPartToDecimal(hexExt.substring(0, 2));
  }

  /**
   ** Translates the specified hex address according to the specified protocol
   *
   * The IPv4 form is built from hex digits 24 to 32 of the zero-padded address.
   *
   * An empty string is returned for an IPv6 null address (all zeros).
   *
   * For loopback IPv6: 00000000000000000000000001000000 is converted to "::1".
   *
   * @param hexStr is the string of hex characters corresponding to the address.
   * @param isIPv4 is true for IPv4 and false for IPv6.
   */
  private static String decodeAddress(String hexStr, boolean isIPv4) {
    final String zeros = "00000000000000000000000000000000";
    String addr = "";
    // The padding guarantees at least 32 characters, so the substring calls below cannot go out of
    // range.
    hexStr = hexStr + zeros;
    if (isIPv4) {
      // IPv4: Build a simple IPv4 address
      addr = hexToIpv4(hexStr.substring(24, 32));
    } else {
      // The checks run from most to least specific. The all-zero test has to come before the
      // shorter 24-zero prefix test, and that prefix test has to come before the general form.
      if (hexStr.startsWith(zeros)) {
        // IPv6 NULL address
        addr = "";
      } else if (hexStr.startsWith("00000000000000000000000001000000")) {
        // IPv6 loopback address
        addr = "::1";
      } else if (hexStr.startsWith("000000000000000000000000")) {
        // IPv6 National address
        addr = "::" + hexToIpv4(hexStr.substring(24, 32));
      } else if ((hexStr.substring(0, 24).compareToIgnoreCase("0000000000000000FFFF0000") == 0)) {
        // IPv4-mapped to IPv6
        addr = "FFFF:" + hexToIpv4(hexStr.substring(24, 32));
      } else {
        // Build a standard IPv6 address
        String[] groups = new String[8];
        for (int i = 0; i < 8; i++) {
          // Each pair of 4-digit groups is swapped, and line 464 swaps the two bytes inside each
          // group, to undo the kernel's word order. The first longest run of two or more "0000"
          // groups collapses into one "::".
          int index = (i % 2 == 0) ? i + 1 : i - 1;
          String cur = hexStr.substring(index * 4, (index * 4) + 4);
          groups[i] = cur.substring(2, 4) + cur.substring(0, 2);
        }
        int bestStart = -1;
        int bestLen = 1;
        int runStart = -1;
        for (int i = 0; i <= 8; i++) {
          if (i < 8 && groups[i].equals("0000")) {
            if (runStart < 0) {
              runStart = i;
            }
          } else if (runStart >= 0) {
            if (i - runStart > bestLen) {
              bestStart = runStart;
              bestLen = i - runStart;
            }
            runStart = -1;
          }
        }
        for (int i = 0; i < 8; i++) {
          if (i == bestStart) {
            addr += "::";
            i += bestLen - 1;
          } else {
            addr += (addr.length() == 0 || addr.endsWith(":")) ? groups[i] : ":" + groups[i];
          }
        }
      }
    }
    return addr;
  }

  /**
   ** Build JSON object that describes a network connection
   *
   * @param protocol is the protocol name
   * @param laddrStr is the local address in hex digits
   * @param lport is the local port number
   * @param raddrStr is the remote address in hex digits
   * @param rport is the remote port number
   * @param statCode is the TCP state code
   * @param uid is the User ID (owner) of the connection
   * @param ipV6Flag is true for IPv6 and false for IPv4
   */
  private static JSONObject buildConnectionJson(
          String protocol,
          String laddrStr,
          int lport,
          String raddrStr,
          int rport,
          int statCode,
          int uid,
          boolean ipV6Flag) {
    JSONObject json = new JSONObject();
    try {
      json.put("ipv6flag", ipV6Flag);
      json.put("protocol", protocol);
      json.put("localport", lport);
      json.put("remoteport", rport);
      // Both the IPv4 and the IPv6 decoding are always stored, whatever ipV6Flag is set to.
      // Consumers pick the form they need using ipv6flag.
      json.put("localip", decodeAddress(laddrStr, true));
      json.put("localipv6", decodeAddress(laddrStr, false));
      json.put("remoteip", decodeAddress(raddrStr, true));
      json.put("remoteipv6", decodeAddress(raddrStr, false));
      json.put("status", describeTcpState(statCode));
      json.put("uid", uid);
    } catch (JSONException e) {
    }
    return json;
  }

  /**
   ** Return a pattern matcher for a line of "/proc/net/[tcp|tcp6|udp|udp6]"
   *
   * All fields are the same except for the IPv6 IP addresses.
   */
  private static ProcLineMatcher buildNetPattern() {
    ProcLineMatcher m = new ProcLineMatcher();
    // This leading group uses addGroup with "\\s+", so the match needs whitespace before the entry
    // index. Its value is captured but never read.
    m.addGroup("ignore_order", "\\s+", "\\d+:");
    m.addGroup("laddr", "\\s+", "[a-fA-F0-9]+");
    m.addGroup("lport", ":", "[a-fA-F0-9]+");
    m.addGroup("raddr", "\\s+", "[a-fA-F0-9]+");
    m.addGroup("rport", ":", "[a-fA-F0-9]+");
    m.addGroup("status", "\\s+", "[a-fA-F0-9]+");
    // Spans the three columns between status and uid so that the uid field lines up.
    m.addGroup("ignore_other", "\\s+", "[\\w:]+\\s+[\\w:]+\\s+\\w+");
    m.addField("uid");
    return m.compile();
  }

  /**
   ** Return a pattern matcher for a CPU status line of "/proc/stat"
   */
  private static ProcLineMatcher buildCpuPattern() {
    // The "cpu" prefix followed by whitespace stops a "cpuN" per-core line from matching. find()
    // still takes the first match in the line.
    ProcLineMatcher m = new ProcLineMatcher("cpu\\s+");
    m.addField("user");
    m.addField("nice");
    m.addField("system");
    m.addField("idle");
    m.addField("iowait");
    m.addField("irq");
    m.addField("softirq");
    return m.compile();
  }

  /**
   ** Return a pattern matcher for a process status line of "/proc/[pid]/stat"
   */
  private static ProcLineMatcher buildPidStatPattern() {
    ProcLineMatcher m = new ProcLineMatcher();
    m.addField("pid");
    // The "\\S+" pattern assumes the process name has no spaces. A name with spaces shifts every
    // later field, and the match fails.
    m.addField("comm", "\\S+");
    m.addField("state", "[A-Z]");
    m.addField("ppid");
    m.addField("pgrp");
    m.addField("session");
    m.addField("tty_nr");
    m.addField("tpgid");
    m.addField("flags");
    m.addField("minflt");
    m.addField("cminflt");
    m.addField("majflt");
    m.addField("cmajflt");
    m.addField("utime");
    m.addField("stime");
    m.addField("cutime");
    m.addField("cstime");
    m.addField("priority");
    m.addField("nice");
    m.addField("zero");
    m.addField("itrealvalue");
    m.addField("starttime");
    m.addField("vsize");
    m.addField("rss");
    return m.compile();
  }

  /**
   ** Builds a regex from named fields and reads the fields of a matched line.
   *
   * Call `matches` before reading any field value.
   **/
  private static class ProcLineMatcher {
    /**
     * The indexes count from 1 in the order fields are added, which matches the regex capture
     * group numbers.
     */
    private Matcher matcher = null;
    private HashMap<String, Integer> groupIndexes = null;
    private StringBuffer buffer = null;
    private Pattern compiledPattern = null;
    private int groupCount = 0;

    /**
     ** Instantiate with a prefix string.
     **/
    public ProcLineMatcher(String prefix) {
      buffer = new StringBuffer();
      groupIndexes = new HashMap<String, Integer>();
      buffer.append(prefix);
    }

    public ProcLineMatcher() {
      this("");
    }

    /**
     ** Adds a numeric field with the default format.
     **/
    public void addField(String name) {
      // The first field gets no leading separator. Every later one needs whitespace before it.
      addGroup(name, ((groupCount > 0) ? "\\s+" : ""), "-?\\d+");
    }

    /**
     ** Add a field with a non-default format.
     **/
    public void addField(String name, String regex) {
      addGroup(name, ((groupCount > 0) ? "\\s+" : ""), regex);
    }

    /**
     ** Adds a field
     *
     * @param name is the name of the field
     * @param separator is the regex prefix that separates this field from the previous one
     * @param regex is the regex pattern for the field
     */
    public void addGroup(String name, String separator, String regex) {
      ++groupCount;
      buffer.append(separator).append("(").append(regex).append(")");
      groupIndexes.put(name, groupCount);
    }

    /**
     ** Compiles the pattern.
     **/
    public ProcLineMatcher compile() {
      if (compiledPattern == null) {
        // Compiled only once. Fields added after the first compile or match are left out of the
        // pattern.
        compiledPattern = Pattern.compile(buffer.toString(), Pattern.CASE_INSENSITIVE);
      }
      return this;
    }

    /**
     ** Run the regex
     **/
    public boolean matches(String line) {
      compile();
      matcher = compiledPattern.matcher(line);
      // find() does not anchor the match, so leading text in the line is tolerated.
      return matcher.find();
    }

    /**
     ** Return the long value of the field.
     **/
    public long getLong(String field, long defaultValue) {
      long result = defaultValue;
      // An unknown field name returns the default. A known field is parsed and throws
      // NumberFormatException if its text does not fit the type.
      Integer index = groupIndexes.get(field);
      if (index != null) {
        result = Long.parseLong(matcher.group(index));
      }
      return result;
    }

    public int getInt(String field, int defaultValue) {
      int result = defaultValue;
      Integer index = groupIndexes.get(field);
      if (index != null) {
        result = Integer.parseInt(matcher.group(index));
      }
      return result;
    }

    public int getHexInt(String field, int defaultValue) {
      int result = defaultValue;
      Integer index = groupIndexes.get(field);
      if (index != null) {
        result = Integer.parseInt(matcher.group(index), 16);
      }
      return result;
    }

    public String getString(String field, String defaultValue) {
      String result = defaultValue;
      Integer index = groupIndexes.get(field);
      if (index != null) {
        result = matcher.group(index);
      }
      return result;
    }
  }
}
