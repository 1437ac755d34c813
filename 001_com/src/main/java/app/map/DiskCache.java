/*
 * Writes map tiles to files under a root directory laid out as scheme/zoom/x/y, and removes
 * expired ones. Every file starts with a fixed header constant followed by an int and two
 * big-endian longs. Tile files hold data length, write time, expiry and then the tile bytes; the
 * info file holds the file count and a zero. store and saveInfo create missing directories through
 * openConnection, and purgeDirectory reads headers back to delete stale or unreadable tiles.
 * fileCount changes on each create and delete and is guarded by lock.
 */
package app.map;

import com.nokia.maps.service.Utils;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class DiskCache {
    private static RequestQueueThread writer = null; 
    private static SuspendableWorker listener = null; 
    
    private int fileCount;
    private final Object lock = new Object();
    
    /**
     * The scheme is lower-cased so names differing only in case share a directory. For scheme
     * "Normal", zoom 3, x 4 and y 5, the path ends in "/normal/3/4/5".
     */
    private String buildPath(String scheme, int zoom, int tileX, int tileY) {
        StringBuffer buffer = new StringBuffer(getRootPath());
        buffer.append("/");
        buffer.append(scheme.toLowerCase());
        buffer.append("/");
        buffer.append(zoom);
        buffer.append("/");
        buffer.append(tileX);
        buffer.append("/");
        buffer.append(tileY);
        return buffer.toString();
    }

    /**
     * fileCount is decremented and the info file rewritten only when the file existed. All errors
     * are swallowed.
     */
    private void deleteFile(String path) {
        FileConnection conn = null;

        try {
            synchronized (lock) {
                conn = (FileConnection)Connector.open(path, Connector.READ_WRITE);
                if (conn.exists()) {
                    conn.delete();
                    fileCount--;
                    saveInfo(false);
                }
            }
        } catch (Throwable e1) {
        } finally {
            Utils.closeQuietly(conn);
        }
    }

    /**
     * The entry is marked persisted only after the write and close finish, and that flag lets
     * TileRingBuffer.trim drop it from memory. An early return or a thrown IOException leaves the
     * entry unmarked.
     */
    public final void store(CacheEntry entry) throws IOException {
        FileConnection conn = null;
        OutputStream output = null;

        String path = buildPath(entry.scheme, entry.zoom, entry.tileX, entry.tileY);

        synchronized (lock) {
            boolean store = fileCount >= 0 && availableSpacePercent() >= 0;
            if (!store) {
                ((SuspendableWorker)(null)).wake(false);
            }
            if (!store) {
                return;
            }

            try {
                conn = openConnection(path, false, false);
                output = openWriter(conn);
                
                // The body fields come after the header that openWriter writes. purgeDirectory
                // reads the first three of them back.
                writeInt(output, entry.data.length);
                writeLong(output, System.currentTimeMillis());
                writeLong(output, entry.expiry);
                output.write(entry.data);
                output.flush();
            } finally {
                Utils.closeQuietly(output);
                Utils.closeQuietly(conn);
            }
        }

        entry.persisted = true;
    }

    public final String getRootPath()
    {
        return null;
    }
    
    /**
     * An existing file is truncated to empty and returned open. Otherwise the method walks the
     * path slash by slash, creates each missing directory, fails if a path component exists as a
     * plain file, and then creates the file. Only non-special files that are newly created add to
     * fileCount.
     */
    private FileConnection openConnection(String path, boolean isSpecialFile, boolean isScheme)
    {
        try {
            FileConnection conn = (FileConnection)Connector.open(path, Connector.READ_WRITE);
            if (conn.exists()) {
                conn.truncate(0);
                return conn;
            }
            conn.close();

            int previusSlashIdx;
            int indexOfNextSlash;

            // lastIndexOf searches backward from index 9, and the result is raised to at least 8.
            // For a path whose only colon is at index 4, the start is 8. This start is used only
            // when both flags are set; otherwise the walk begins at the end of the root path.
            if (isSpecialFile) {
                previusSlashIdx = path.lastIndexOf(':', 9);
                if (8 > previusSlashIdx) {
                    previusSlashIdx = 8;
                }
            } else {
                previusSlashIdx = getRootPath().length();
            }

            if (isSpecialFile && isScheme) {
                indexOfNextSlash = path.indexOf('/', previusSlashIdx + 1);
            } else {
                indexOfNextSlash = getRootPath().length();
            }

            while (indexOfNextSlash > 0 && indexOfNextSlash < path.length()) {
                // Each sub-path keeps its trailing slash so it names a directory.
                String subPath = path.substring(0, indexOfNextSlash + 1);
                FileConnection connSub = (FileConnection)Connector.open(subPath,
                        Connector.READ);
                if (connSub.exists()) {
                    if (!connSub.isDirectory()) {
                        connSub.close();
                        throw new IOException("directory cannot be created"
                                + subPath);
                    }
                } else {
                    connSub.close();
                    connSub = (FileConnection)Connector.open(subPath,
                            Connector.READ_WRITE);
                    connSub.mkdir();
                }
                connSub.close();
                indexOfNextSlash = path.indexOf('/', indexOfNextSlash + 1);
            }

            if (!isSpecialFile) {
                synchronized (lock) {
                    fileCount++;
                }
            }
            conn = (FileConnection)Connector.open(path, Connector.READ_WRITE);
            conn.create();

            return conn;
        } catch (Throwable e1) {
            throw rethrow(e1);
        }
    }

    /**
     * The free space as a percent of the root's total size. Any failure opening the root or
     * reading its sizes leaves space at 0.
     */
    private int availableSpacePercent()
    {
        FileConnection root = null;

        long space = 0;
        long total = 0;
        try {
            root = (FileConnection) Connector.open(getRootPath(),
                    Connector.READ_WRITE);
            space = root.availableSize();
            total = root.totalSize();
        } catch (Throwable e) {
        } finally {
            Utils.closeQuietly(root);
        }

        // Both sizes are shifted right by 7 first so that 100 times the free size fits in a long,
        // and the divisor is at least 1. For example, 50 free of 200 total after shifting gives
        // 25.
        return (int)((100L * (space >>> 7)) / Math.max(1L, total >>> 7));
    }

    /**
     * Rewrites the info file under the root as the header, fileCount and a zero long.
     */
    public final void saveInfo(boolean messageAllTime) throws IOException {
        FileConnection conn = null;
        OutputStream output = null;

        StringBuffer buffer = new StringBuffer();
        buffer.append(getRootPath());
        buffer.append("/");
        buffer.append("info");

        synchronized (lock) {
            try {
                conn = openConnection(buffer.toString(), true, false);
                output = openWriter(conn);

                writeInt(output, fileCount);
                writeLong(output, 0);
                output.flush();
            } finally {
                Utils.closeQuietly(output);
                Utils.closeQuietly(conn);
            }
        }
    }

    /**
     * Writes big-endian, top byte first. OutputStream.write keeps only the low 8 bits, so
     * 0x01020304 is written as 01 02 03 04.
     */
    private static void writeInt(OutputStream output, int value) {
        try {
            output.write(value >> 24);
            output.write((byte)(value >> 16));
            output.write((byte)(value >> 8));
            output.write((byte)value);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Turns end of stream into an IOException, so a truncated file fails instead of reading -1 as
     * data.
     */
    private static int readByte(InputStream is) throws IOException {
        int c = is.read();
        if (c < 0) {
            throw new IOException("unexpected end of stream");
        }
        return c;
    }

    /**
     * Rebuilds the big-endian int that writeInt produces.
     */
    private static int readInt(InputStream is) throws IOException {
        return 0 | ((readByte(is) & 0xff) << 24)
          | ((readByte(is) & 0xff) << 16)
          | ((readByte(is) & 0x0ff) << 8)
          | (readByte(is) & 0xff);
    }

    /**
     * Writes the high 32 bits first, then the low 32, matching readLong.
     */
    private static void writeLong(OutputStream output, long n) {
        writeInt(output, (int)(n >> 32));
        writeInt(output, (int)n);
    }

    /**
     * dirPath must end with a slash because child names are appended directly. Subdirectories are
     * purged recursively and then deleted if empty. Files are examined only when scheme is true,
     * which holds for every level below the first call. A file is deleted when its expiry is
     * before now, its creation time is negative, or reading it raises IOException. Other failures
     * are rethrown.
     */
    public final void purgeDirectory(String dirPath, boolean scheme)
    {
        try {

            FileConnection conn = null;
            Enumeration e = null;
            String filePath = null;

            try {
                /* list all the files and directories in the current directory */
                conn = (FileConnection)Connector.open(dirPath, Connector.READ_WRITE);
                e = conn.list();
            } finally {
                Utils.closeQuietly(conn);
                conn = null;
            }

            while (e.hasMoreElements()) {
                String fileName = (String)e.nextElement();
                if (fileName.endsWith("/")) {
                    /* Recurse into the subdirectory */
                    StringBuffer sb = new StringBuffer(dirPath);
                    sb.append(fileName);
                    purgeDirectory(sb.toString(), true);

                    filePath = sb.toString();
                    try{
                        conn = (FileConnection)Connector.open(filePath, Connector.READ_WRITE);
                        if(!conn.list().hasMoreElements()){
                            conn.delete();
                        }
                    } finally {
                        Utils.closeQuietly(conn);
                    }

                    sb = null;
                } else {
                    if (scheme) {
                        StringBuffer sb = new StringBuffer(dirPath);
                        sb.append(fileName);
                        filePath = sb.toString();

                        long now, expiry = 0, created;
                        FileConnection fconn = null;
                        InputStream is = null;
                        try {
                            synchronized (lock) {
                                fconn = (FileConnection)Connector.open(filePath, Connector.READ_WRITE);
                                if (fconn.exists()) {
                                    is = openReader(fconn);
                                    Utils.closeQuietly(fconn);

                                    int version = readInt(is);
                                    created = readLong(is);
                                    expiry = readLong(is);
                                    now = System.currentTimeMillis();

                                    Utils.closeQuietly(is);
                                    is = null;

                                    if (expiry < now || created < 0) {
                                        /* Delete if its expired */
                                        deleteFile(filePath);
                                    }
                                }
                            }
                        } catch (IOException e1) {
                            deleteFile(filePath);
                        } finally {
                            Utils.closeQuietly(is);
                            Utils.closeQuietly(fconn);
                        }

                        /* Allow other threads to access the cache */
                        Thread.sleep(20);
                    }
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Returns the stream positioned just after the header. A mismatched header raises IOException,
     * which purgeDirectory treats as a reason to delete the file.
     */
    private static InputStream openReader(FileConnection fconn)
    {
        try {
            InputStream is = fconn.openInputStream();
            int version = readInt(is);
            /* Every cache file starts with this magic number */
            if (0xDEADBEEF != version) {
                throw new IOException("Corrupt header");
            }
            return is;
        } catch (Throwable e1) {
            throw rethrow(e1);
        }
    }

    /**
     * Returns the stream with the header already written, so callers write only the body.
     */
    private static OutputStream openWriter(FileConnection conn) throws IOException
    {
        OutputStream os = conn.openOutputStream();
        writeInt(os, 0xDEADBEEF);
        return os;
    }

    /**
     * The low word is masked so its sign bit cannot spill into the high half. For example, high=1
     * and low=-1 give 0x1FFFFFFFF.
     */
    private static long readLong(InputStream is) throws IOException {
        int high = readInt(is);
        int low = readInt(is);
        return ((((long)high & 0xffffffffL) << 32) & 0xffffffff00000000L)
          | (((long)low) & 0xffffffffL);
    }

    /* Rethrows any throwable without declaring it */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets callers write "throw rethrow(e)", so a checked exception leaves
        // methods that do not declare it while the compiler still sees a terminating statement.
        throw (T) thrown;
    }
}
