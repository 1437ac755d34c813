package com.nokia.sessioncache;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Mixes an Adler-32 style running checksum with static helpers that read device system properties
 * and build request strings.
 */
class NacUtils {
    private int checksum;

    public NacUtils() {
        // Adler-32 starts with a = 1 and b = 0, packed as b in the high 16 bits and a in the low
        // 16.
        checksum = 1;
    }


    /**
     * Resets the checksum
     */
    public final void reset() {
        checksum = 1;
    }


    /**
     * Updates the checksum
     *
     * @param bytes  Checksum bytes
     * @param offset Input buffer offset
     * @param len    Number of bytes to read from buffer
     */


    public final void update(byte[] bytes, int offset, int len) {
        // Unpack the two 16-bit running sums from the packed value.
        int a = checksum & 0xFFFF;
        int b = (checksum >>> 16) & 0xFFFF;
        int remaining = len;

        while (remaining > 0) {
            // The modulo is deferred for at most 3800 bytes. With a and b below 65521 at block
            // start, b peaks near 2.09e9, which is still under 2^31, so the int never overflows.
            int block = (3800 > remaining) ? remaining : 3800;
            remaining -= block;

            while (--block >= 0) {
                a += bytes[offset++] & 0xFF;
                b += a;
            }

            // 65521 is the Adler-32 modulus, the largest prime below 2^16.
            a %= 65521;
            b %= 65521;
        }

        checksum = (b << 16) | a;
    }


    /**
     * Returns the checksum value
     *
     * @return Checksum
     */


    public final long getValue() {
        // Mask so the packed int reads as an unsigned 32-bit value, e.g. a stored -1 reads as
        // 4294967295.
        return ((long) (checksum) & 0xffffffffL);
    }

    /**
     * Builds CCS request
     *
     * @param baseUrl Request prefix the parameters are appended to
     * @return Request query string
     */


    public static String buildCcsRequest(String baseUrl) {
        StringBuffer buf = new StringBuffer(baseUrl);
        // MNC sources are tried in order: generic, then SIM 1, then SIM 2. The first non-null
        // value wins.
        String mnc = System.getProperty("com.nokia.mid.mnc");

        if (mnc == null) {
            mnc = System.getProperty("com.nokia.multisim.mnc.sim1");
        }

        if (mnc == null) {
            mnc = System.getProperty("com.nokia.multisim.mnc.sim2");
        }

        Logger.logMessage("MNCMCC:" + mnc);

        if (mnc == null) {
            mnc = "null";
        }

        // The first three characters become the MCC and the rest the MNC, e.g. "24405" gives
        // mcc=244 and mnc=05. Three characters or fewer, or no MNC, add neither parameter.
        if (!mnc.equals("null") && mnc.length() > 3) {
            buf.append("&mcc=").append(mnc.substring(0, 3));
            buf.append("&mnc=").append(mnc.substring(3));
        }

        buf.append("&smsc=");
        // Uses the same generic, SIM 1, SIM 2 fallback. A missing SMSC is sent as the text "null".
        String smsc = System.getProperty("wireless.messaging.sms.smsc");

        if (smsc == null) {
            smsc = System.getProperty("com.nokia.multisim.smsc.sim1");
        }

        if (smsc == null) {
            smsc = System.getProperty("com.nokia.multisim.smsc.sim2");
        }

        Logger.logMessage("SMSC: " + smsc);
        if (smsc == null) {
            smsc = "null";
        }
        buf.append(smsc);
        buf.append("&device=").append(getPlatformName());
        buf.append("&appType=").append(getAppType("nokia"));
        buf.append("&nacVersion=j2me%20").append("2.1.5");
        buf.append("&platformVersion=").append(getPlatformVersion());
        buf.append("&platformType=S40");
        buf.append("&protocolVersion=2");

        try {

            // The key is appended before the setting is read. If getSetting throws, "&appName="
            // stays with an empty value, and likewise "&appVersion=".
            buf.append("&appName=").append(Settings.getSetting("appKey"));

        } catch (ProcessException ex) {
            Logger.logException("Failed to get app key", ex);
        }
        try {
            buf.append("&appVersion=").append(Settings.getSetting("appVersion"));
        } catch (ProcessException ex) {
            Logger.logException("Failed to get app version", ex);
        }
        Logger.logDebug("CCS REQUEST: " + buf.toString());

        return buf.toString();
    }


    /**
     * Returns the device manufacturer and model
     *
     * @return Device manufacturer and model name
     */


    static String getPlatformName() {
        String deviceInfo = System.getProperty("microedition.platform");
        Logger.logMessage("Device info: " + deviceInfo);

        // Splits "name/version" at the first slash, e.g. "ABC/1.2" gives "ABC". No slash, or a
        // slash at index 0, returns the whole string. The property must be set, since it is
        // dereferenced without a null check.
        if (deviceInfo.indexOf("/") > 0) {
            return new String(deviceInfo.substring(0, deviceInfo.indexOf("/")));
        }

        return deviceInfo;
    }


    /**
     * Returns the device platform version
     *
     * @return Device platform version
     */


    static String getPlatformVersion() {
        String deviceInfo = System.getProperty("microedition.platform");

        // Same split as getPlatformName, but returns the text after the first slash, e.g. "1.2".
        if (deviceInfo.indexOf("/") > 0) {
            return new String(deviceInfo.substring(deviceInfo.indexOf("/") + 1));
        }

        return deviceInfo;
    }


    /**
     * Returns the Mobile network code
     *
     * @return Mobile network code
     */


    static String getMnc() {
        // Returns the text "null" when no MNC property is set.
        String mnc = "null";
        Vector mncList = new Vector();
        String mnc1 = System.getProperty("com.nokia.mid.mnc");

        if (mnc1 != null) {
            mncList.addElement(mnc1);
        }

        String mnc2 = System.getProperty("com.nokia.multisim.mnc.sim1");

        // Values are compared only against the generic MNC, so SIM 1 and SIM 2 can both be kept
        // even when equal to each other.
        if (mnc2 != null && !mnc2.equals(mnc1)) {
            mncList.addElement(mnc2);
        }

        String mnc3 = System.getProperty("com.nokia.multisim.mnc.sim2");

        if (mnc3 != null && !mnc3.equals(mnc1)) {
            mncList.addElement(mnc3);
        }

        if (mncList.size() > 0) {
            // A single value is returned as is. With two or three values, only the first two are
            // joined, e.g. "24405,24412".
            if (mncList.size() == 1) {
                mnc = (String) mncList.elementAt(0);
            } else {
                mnc = new StringBuffer().append((String) mncList.elementAt(0)).append(",").append((String) mncList.elementAt(1)).toString();
            }
        }

        return mnc;
    }


    /**
     * Returns the network ID (MCC and MNC) of the current cell
     *
     * @return Network ID of the current cell
     */


    static String getCellMccMnc() {
        Logger.logMessage("Getting cell id information...");
        try {
            // Cell data is read only in simple or full location mode; any other mode yields null.
            if (Settings.getLocationMode() != LocationMode.MODE_SIMPLE.getValue() && Settings.getLocationMode() != LocationMode.MODE_FULL.getValue()) {
                return null;
            }

            String cellInfo;

            // SIM 1 is preferred. SIM 2 is read only when SIM 1 reports nothing and a SIM 2 MNC
            // exists.
            if (isMultiSim()) {
                cellInfo = System.getProperty("com.nokia.multisim.networkID.sim1");

                if (cellInfo == null && hasSim2()) {
                    cellInfo = System.getProperty("com.nokia.multisim.networkID.sim2");
                }
            } else {
                cellInfo = System.getProperty("com.nokia.mid.networkID");
            }

            // cellInfo will be null if system property is not defined
            Logger.logMessage("Cell MCCMNC: " + cellInfo);

            return cellInfo;

        } catch (ProcessException ex) {
            Logger.logException(ex.getMessage(), ex);
            return null;
        }


    }


    /**
     * Returns the location area code
     *
     * @return Location area code
     */


    static String getLac() {
        Logger.logMessage("Getting LAC information...");
        String lac;

        // Same SIM 1 then SIM 2 preference as getCellMccMnc.
        if (isMultiSim()) {
            lac = System.getProperty("com.nokia.multisim.lac.sim1");

            if (lac == null && hasSim2()) {
                lac = System.getProperty("com.nokia.multisim.lac.sim2");
            }
        } else {
            lac = System.getProperty("com.nokia.mid.lac");
        }

        // lac will be null if system property is not defined
        Logger.logMessage("LAC: " + lac);

        return lac;
    }


    /**
     * Returns Mobile base cell id
     *
     * @return Mobile base cell id
     */


    static String getCellId() {
        Logger.logMessage("Getting CELL ID information...");
        String cid;

        if (isMultiSim()) {
            cid = System.getProperty("com.nokia.multisim.cellid.sim1");

            if (cid == null && hasSim2()) {
                cid = System.getProperty("com.nokia.multisim.cellid.sim2");
            }
        } else {
            cid = System.getProperty("com.nokia.mid.cellid");
        }

        // cid will be null if system property is not defined
        Logger.logMessage("Cell ID: " + cid);
        return cid;
    }


    /**
     * Checks whether device has multiple SIM cards
     *
     * @return boolean
     */


    private static boolean isMultiSim() {
        // Counts as multi-SIM when either per-SIM MNC property is defined, even if only one is.
        String mnc1 = System.getProperty("com.nokia.multisim.mnc.sim1");
        String mnc2 = System.getProperty("com.nokia.multisim.mnc.sim2");

        if ((mnc1 == null) && (mnc2 == null)) {
            return false;
        }

        return true;
    }


    /**
     * Checks whether device has two SIM cards
     *
     * @return boolean
     */


    private static boolean hasSim2() {
        String sim2 = System.getProperty("com.nokia.multisim.mnc.sim2");

        if (sim2 != null) {
            return true;
        }

        return false;
    }


    /**
     * Returns the app type read from the bundled app-type.txt resource,
     * or the given default when the resource is missing
     *
     * @return Current app type
     */


    static String getAppType(String defaultAppType) {
        String appType = defaultAppType;
        InputStream is = null;
        StringBuffer buf;

        try {
            Runtime rt = Runtime.getRuntime();

            // Only the first line is used; either '\r' or '\n' ends it.
            if ((is = rt.getClass().getResourceAsStream("/com/nokia/nac/app-type.txt")) != null) {
                buf = new StringBuffer("");

                InputStreamReader isr = new InputStreamReader(is);
                int c;
                String result;
                while ((c = isr.read()) != -1) {
                    if (((char) c == '\r') || (char) c == '\n') {
                        result = buf.toString();

                        appType = result;
                        is.close();

                        break;
                    } else {
                        buf.append((char) c);
                    }
                }


                // End of stream reached without a line break
                if (c == -1) {
                    // A resource without a line break returns its whole content. An empty resource
                    // gives null, not the default.
                    result = buf.length() > 0 ? buf.toString() : null;
                    appType = result;
                    is.close();
                }
            }
        } catch (Exception ex) {
        } finally {
            // If reading throws, appType keeps what it held, normally the default.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex1) {
                }


            }
        }

        Logger.logDebug("appType: " + appType);

        return appType;
    }


    /**
     * Generates SHA1 hash
     *
     * @param arg  string for which the hash is generated
     * @return sha1 hash
     */


    private static int[] sha1(String arg) {
        // The input is encoded with the platform default charset before hashing.
        byte[] msg = arg.getBytes();

        int[] w = new int[80];
        // Standard SHA-1 initial chaining values.
        int a = 1732584193;
        int b = -271733879;
        int c = -1732584194;
        int d = 271733878;
        int e = -1009589776;
        // Counts 512-bit blocks for the message, the 0x80 pad byte and the length word, e.g. 55
        // bytes need 1 block and 56 bytes need 2.
        int l = ((msg.length + 8) >> 6) + 1;
        int[] m = new int[l << 4];

        int j;

        for (j = 0; j < msg.length; j++) {
            // Pack bytes big-endian, four per int word.
            m[j >> 2] |= ((msg[j] & 0xff) << (24 - ((j % 4) << 3)));
        }

        // Append the 0x80 marker right after the last message byte.
        m[j >> 2] |= (128 << (24 - ((j % 4) << 3)));
        // The bit length goes in the last word only, so only its low 32 bits are stored.
        m[m.length - 1] = (msg.length << 3);

        for (int i = 0; i < m.length; i += 16) {
            int olda = a;
            int oldb = b;
            int oldc = c;
            int oldd = d;
            int olde = e;
            int t;

            // 80 rounds; each group of 20 rounds uses its own function and constant.
            for (j = 0; j < 80; j++) {
                if (j < 16) {
                    w[j] = m[i + j];
                } else {
                    t = (w[j - 3] ^ w[j - 8] ^ w[j - 14] ^ w[j - 16]);
                    w[j] = (t << 1) | (t >>> 31);
                }

                if (j < 20) {
                    t = 1518500249 + ((b & c) | (~b & d));
                } else {
                    if (j < 40) {
                        t = 1859775393 + (b ^ c ^ d);
                    } else {
                        if (j < 60) {
                            t = -1894007588 + ((b & c) | (b & d) | (c & d));
                        } else {
                            t = -899497514 + (b ^ c ^ d);
                        }
                    }
                }

                t += e + w[j] + ((a << 5) | (a >>> 27));
                e = d;
                d = c;
                c = (b << 30) | (b >>> 2);
                b = a;
                a = t;
            }

            a += olda;
            b += oldb;
            c += oldc;
            d += oldd;
            e += olde;
        }

        // The trailing 0 lets sha1Base64 read hash[l + 1] when the last 6-bit group crosses the
        // fifth word (i = 26 reads hash[5]).
        w = new int[]{a, b, c, d, e, 0};

        return w;
    }


    /**
     * Circular bitwise left shift
     *
     * @param x input
     * @param s size to be shifted
     * @return result
     */


    private static int rotateLeft(int x, int s) {
        return (x << s) | (x >>> (32 - s));
    }


    /**
     * Returns a 26-char base64 (URL-safe alphabet) encoded sha1 hash
     *
     * @param arg String that has to be hashed and base64 encoded
     * @return base64 encoded string
     */


    static String sha1Base64(String arg) {
        if (arg == null) {
            return null;
        }

        int s = 0;
        int[] hash = sha1(arg);

        byte[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();
        byte[] digits = new byte[28];

        // Reads 6-bit groups MSB first: s is the bit offset, l the word, m the offset inside it.
        // Only 26 digits (156 of the 160 bits) are returned, so digits[26] and the '=' are dropped.
        for (int i = 0; i < 27; i++) {
            s = i * 6;

            int l = s >> 5;
            int m = s & 31;

            // m is always even. Up to 26 the group fits in one word; at 28 it takes 4 bits here
            // and 2 from the next word, and at 30 it takes 2 and 4. For example, i = 5 gives s =
            // 30, l = 0, m = 30.
            if (m <= 26) {
                digits[i] = alphabet[(hash[l] >> (26 - m)) & 63];
            } else {
                if (m == 28) {
                    digits[i] = alphabet[(((hash[l] & 15) << 2) | ((hash[l + 1] >> 30) & 3)) & 63];
                } else {
                    digits[i] = alphabet[(((hash[l] & 3) << 4) | ((hash[l + 1] >> 28) & 15)) & 63];
                }
            }
        }

        digits[27] = '=';

        return new String(digits, 0, 26);
    }

    /**
     * Returns the 20-byte SHA-1 as 40 lowercase hex digits, or null for null input.
     */
    static String sha1Hex(String arg) {
        if (arg == null) {
            return null;
        }

        byte[] bytes = new byte[20];
        int[] hash = sha1(arg);

        for (int i = 0; i < 20; i++) {
            // Unpack each word big-endian, high byte first.
            bytes[i] = (byte) (hash[i >> 2] >>> ((3 - (i & 3)) << 3));
        }

        StringBuffer buf = new StringBuffer();

        for (int j = 0; j < 20; j++) {
            char ch1 = (char) ((bytes[j] >>> 4) & 0x0F);
            char ch2 = (char) (bytes[j] & 0x0F);

            ch1 = (char) ((ch1 > 9) ? ('a' + (ch1 - 10)) : ('0' + ch1));
            ch2 = (char) ((ch2 > 9) ? ('a' + (ch2 - 10)) : ('0' + ch2));

            buf.append(ch1);
            buf.append(ch2);
        }

        return buf.toString();
    }

    /**
     * Form-style encoding of UTF-8 bytes: letters, digits and .-_* pass through, space becomes
     * '+', everything else becomes %xx in lowercase. s must be non-null.
     */
    public static String urlEncode(String s) {
        StringBuffer sbuf = new StringBuffer(s.length());
        char[] hex = "0123456789abcdef".toCharArray();
        try {
            byte[] ba = s.getBytes("utf-8");
            for (int i = 0; i < ba.length; i++) {
                // Bytes of 0x80 and above sign-extend to chars above 0xFF80. They match none of
                // the tests, and the nibble masks still give the byte's hex digits, e.g. 0xC3
                // becomes %c3.
                char c = (char) ba[i];
                if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '.' || c == '-'
                        || c == '_' || c == '*') {
                    sbuf.append(c);
                } else if (c == ' ') {
                    sbuf.append('+');
                } else {
                    sbuf.append('%');
                    sbuf.append(hex[(c >> 4) & 0x0f]);
                    sbuf.append(hex[c & 0x0f]);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return sbuf.toString();
    }


}
