/*
 * Gives the rest of the program one set of static file operations that work either on the local
 * disk or on HDFS, chosen by the isHadoop flag. Callers always pass local-style paths. In Hadoop
 * mode most methods map those paths through localPathToHadoopPath, so one path string names the
 * same file in both stores. A static initializer reads hadoop.properties into the shared
 * Configuration. Before any HDFS call, initFs lazily builds a single shared FileSystem from it.
 * Cleanup goes further and removes a path from HDFS, the local disk and the remote side through
 * SFPDelegator.
 */
package com.calvolia.mip.util;

import com.calvolia.framework.util.SystemUtils;
import com.calvolia.mip.protocol.dps.SFPDelegator;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.FileUtil;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;
import org.apache.hadoop.io.IOUtils;
import org.apache.log4j.Logger;

public class HadoopUtils {

    private static Logger log = Logger.getLogger(HadoopUtils.class);

    /**
     * Shared HDFS client, null until the first initFs call; every Hadoop branch uses this one
     * instance.
     */
    private static FileSystem fs = null;

    /**
     * Settings read by FileSystem.get in initFs and passed to the copy helpers; filled by the
     * static initializer.
     */
    private static Configuration conf = new Configuration();
    
    /**
     * Selects HDFS (true) or the local disk (false) in every method that tests it. It is parsed
     * from the "enable" property, so a missing value or anything other than "true" (any case)
     * means local mode. It is public and not final, and each call checks it afresh.
     */
    public static boolean isHadoop = false;

    static {

        // Loads hadoop.properties from the classpath once, when the class is first used. Any
        // IOException while loading is swallowed; in that case isHadoop stays false and none of
        // the conf settings below are applied.
        Properties p = new Properties();
        InputStream in = null;
        try {
            in = new BufferedInputStream(HadoopUtils.class.getClassLoader().getResourceAsStream("hadoop.properties"));
            p.load(in);

            isHadoop = Boolean.parseBoolean(p.getProperty("enable"));

            // fs.default.name is set only when given; otherwise Configuration keeps its own
            // default.
            if (!StringUtils.isBlank(p.getProperty("fs.default.name"))) {
                conf.set("fs.default.name", p.getProperty("fs.default.name"));
            }

            // Each remaining key falls back to a fixed value when blank: user and group root, a
            // block size of 5242880 bytes (5 × 1024 × 1024) and replication 3.
            if (!StringUtils.isBlank(p.getProperty("hadoop.job.ugi"))) {
                conf.set("hadoop.job.ugi", p.getProperty("hadoop.job.ugi"));
            } else {
                conf.set("hadoop.job.ugi", "root,root");
            }

            if (!StringUtils.isBlank(p.getProperty("dfs.block.size"))) {
                conf.set("dfs.block.size", p.getProperty("dfs.block.size"));
            } else {
                conf.set("dfs.block.size", "5242880");
            }
            if (!StringUtils.isBlank(p.getProperty("dfs.replication"))) {
                conf.set("dfs.replication", p.getProperty("dfs.replication"));
            } else {
                conf.set("dfs.replication", "3");
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Creates the shared FileSystem on first use and reuses it afterwards. Every HDFS branch calls
     * this before touching fs, so conf must be complete before the first such call.
     */
    private static void initFs() throws IOException {
        if(fs==null){
            fs = FileSystem.get(conf);
        }
    }

    /**
     * In Hadoop mode, first copies the HDFS counterpart of filepath down to that same local path,
     * keeping the source, so the returned File points at fresh local data. Otherwise it only wraps
     * the path, without checking that it exists.
     */
    public static File getFile(String filepath) throws IOException {

        if (isHadoop) {
            hadoopToLocal(localPathToHadoopPath(filepath), filepath, false);
        }
        return new File(filepath);
    }
    
    /**
     * Size in bytes, taken from the HDFS file status or from File.length. File.length gives 0 for
     * a missing local file, while getFileStatus throws FileNotFoundException.
     */
    public static long getFileLength(String filepath) throws IOException{
        if(isHadoop){
            initFs();
            return fs.getFileStatus(new Path(localPathToHadoopPath(filepath))).getLen();
        }else{
            return new File(filepath).length();
        }
    }
    

    /**
     * Creates the directory and any missing parents. The result comes straight from
     * FileSystem.mkdirs or File.mkdirs, and File.mkdirs returns false when the directory already
     * exists.
     */
    public static boolean mkdirs(String filepath) throws IOException {
        if (isHadoop) {
            initFs();
            return fs.mkdirs(new Path(localPathToHadoopPath(filepath)));
        } else {
            return new File(filepath).mkdirs();
        }
    }

    /**
     * Writes the whole stream to filepath, replacing any existing file. The input stream is closed
     * here in both modes, so callers must not reuse it.
     */
    public static void save(InputStream in, String filepath) throws IOException {
        if (isHadoop) {
            initFs();
            // This IOUtils is Hadoop's; the overload taking a Configuration closes both streams
            // after copying, so the HDFS output is not left open.
            IOUtils.copyBytes(in, fs.create(new Path(localPathToHadoopPath(filepath))), conf);
        } else {
            FileOutputStream out = null;
            try {
                File f = new File(filepath);
                // Creates missing parent directories so FileOutputStream does not fail on a new
                // path.
                File p = f.getParentFile();
                if (!p.exists()) {
                    p.mkdirs();
                }
                out = new FileOutputStream(filepath);
                org.apache.commons.io.IOUtils.copy(in, out);
            } finally {
                // Closes the input before the output and swallows close errors, so a failing close
                // cannot replace an exception thrown by the copy.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Copies a file or directory tree and keeps the source. In HDFS, FileUtil.copy overwrites the
     * target (overwrite flag true), and its result is returned.
     */
    public static boolean copy(String src, String des) throws IOException {
        if (isHadoop) {
            initFs();
            return FileUtil.copy(fs, new Path(localPathToHadoopPath(src)), fs, new Path(localPathToHadoopPath(des)), false, true, conf);
        } else {
            File sf = new File(src);
            File df = new File(des);
            // The order of the local cases matters. A file copied into an existing directory keeps
            // its name. A file copied to any other target lands at that exact path. A directory is
            // copied recursively. A missing source matches no branch, and the method still returns
            // true.
            if (sf.isFile() && df.isDirectory()) {
                FileUtils.copyFileToDirectory(sf, df);
            } else if (sf.isFile()) {
                FileUtils.copyFile(sf, df);
            } else if (sf.isDirectory()) {
                FileUtils.copyDirectory(sf, df);
            }
            return true;
        }
    }

    /**
     * Like copy, but the source is removed afterwards. In HDFS this is FileUtil.copy with
     * deleteSource true, which copies and then deletes rather than renaming.
     */
    public static boolean move(String src, String des) throws IOException {
        if (isHadoop) {
            initFs();
            return FileUtil.copy(fs, new Path(localPathToHadoopPath(src)), fs, new Path(localPathToHadoopPath(des)), true, true, conf);
        } else {
            File sf = new File(src);
            File df = new File(des);
            // FileUtils.moveFile refuses an existing destination, so any old target file is
            // deleted first; this gives the move overwrite behaviour.
            if (sf.isFile() && !df.isDirectory()) {
                FileUtils.deleteQuietly(df);
                FileUtils.moveFile(sf, df);
            } else if (sf.isFile() && df.isDirectory()) {
                // Moves the file into the directory under its own name.
                FileUtils.moveFileToDirectory(sf, df, true);
            } else if (sf.isDirectory() && df.isDirectory()) {
                FileUtils.moveDirectory(sf, df);
            }
            return true;
        }
    }

    /**
     * Plain rename in both modes, with no copy fallback; both branches report failure through the
     * boolean.
     */
    public static boolean rename(String src, String des) throws IOException {
        if (isHadoop) {
            initFs();
            return fs.rename(new Path(localPathToHadoopPath(src)), new Path(localPathToHadoopPath(des)));
        } else {
            File sf = new File(src);
            File df = new File(des);
            return sf.renameTo(df);
        }
    }

    public static boolean exists(String filePath) throws IOException {
        if (isHadoop) {
            initFs();
            return fs.exists(new Path(localPathToHadoopPath(filePath)));
        } else {
            return new File(filePath).exists();
        }
    }

    /**
     * Removes a file or a whole directory tree. HDFS deletes recursively and returns its result.
     * Locally, a file is deleted quietly, while anything else goes to deleteDirectory, which
     * throws on failure, so that branch returns true whenever it returns at all.
     */
    public static boolean delete(String filePath) throws IOException {
        if (isHadoop) {
            initFs();
            return fs.delete(new Path(localPathToHadoopPath(filePath)), true);
        } else {
            File f = new File(filePath);
            if (f.isFile()) {
                return FileUtils.deleteQuietly(f);
            } else {
                FileUtils.deleteDirectory(f);
                return true;
            }
        }
    }

    public static boolean isFile(String filePath) throws IOException {
        if (isHadoop) {
            initFs();
            return fs.isFile(new Path(localPathToHadoopPath(filePath)));
        } else {
            return new File(filePath).isFile();
        }
    }

    /**
     * Opens filePath for reading. FSDataInputStream already extends DataInputStream, so the HDFS
     * stream is returned as is. The caller owns the stream and must close it.
     */
    public static DataInputStream getInputStream(String filePath) throws IOException {
        if (isHadoop) {
            initFs();
            FSDataInputStream iStream = null;
            Path p = new Path(localPathToHadoopPath(filePath));
            iStream = fs.open(p);
            return iStream;
        } else {
            return new DataInputStream(new FileInputStream(new File(filePath)));
        }
    }

    /**
     * Turns a local path into an HDFS path: resolve it to absolute form, drop everything up to and
     * including the first colon (a Windows drive letter), and switch to forward slashes. Example:
     * "D:\data\in\" becomes "\data\in\" and then "/data/in/", while "/tmp/a.txt" stays unchanged.
     * Relative paths resolve against the working directory.
     */
    public static String localPathToHadoopPath(String localpath) {
        String hadooppath = null;
        File localF = new File(localpath);
        // getAbsolutePath drops a trailing separator, so it is added back to keep the directory
        // form of the input.
        if (localpath.replace("\\", "/").endsWith("/")) {
            localpath = localF.getAbsolutePath() + File.separator;
        } else {
            localpath = localF.getAbsolutePath();
        }
        hadooppath = localpath;
        if (localpath.indexOf(":") >= 0) {
            hadooppath = localpath.substring(localpath.indexOf(":") + 1);
        }
        // Collapses doubled slashes. For example, the root "/" with its separator re-added gives
        // "//", which becomes "/".
        return hadooppath.replace("\\", "/").replace("//", "/");
    }

    /**
     * Uploads a local file to its mapped HDFS path, so the other methods can find it later from
     * the same local path.
     */
    public static void localToHadoop(String localpath, boolean delsrc, boolean overwrite) throws IOException {
        String hadooppath = localPathToHadoopPath(localpath);
        localToHadoop(localpath, hadooppath, delsrc, overwrite);
    }

    /**
     * Streams inStream into hadoopPath, which is used as given without mapping; with overwrite
     * false, fs.create fails if the file exists. Data is copied in 512-byte chunks until read
     * returns 0 or -1, and then both streams are closed.
     */
    public static void localToHadoopByInputStream(InputStream inStream, String hadoopPath, boolean delsrc, boolean overwrite) throws IOException {
        initFs();
        Path dstpath = new Path(hadoopPath);
        FSDataOutputStream oStream = fs.create(dstpath, overwrite);
        byte[] buffer = new byte[512];
        int length = 0;
        while ((length = inStream.read(buffer)) > 0) {
            oStream.write(buffer, 0, length);
        }
        oStream.flush();
        oStream.close();
        inStream.close();
    }

    /**
     * Both paths are used as given. copyFromLocalFile removes the local source when delsrc is true
     * and replaces an existing target only when overwrite is true.
     */
    public static void localToHadoop(String localpath, String hadooppath, boolean delsrc, boolean overwrite) throws IOException {
        initFs();
        fs.copyFromLocalFile(delsrc,
                overwrite,
                new Path(localpath),
                new Path(hadooppath));
    }

    /**
     * Downloads hadooppath to localpath, both used as given, and deletes the HDFS source when
     * delsrc is true.
     */
    public static void hadoopToLocal(String hadooppath, String localpath, boolean delsrc) throws IOException {
        initFs();
        fs.copyToLocalFile(delsrc,
                new Path(hadooppath),
                new Path(localpath));
    }

    /**
     * Removes filePath from HDFS (in Hadoop mode), then from the local disk, then on the remote
     * side through SFPDelegator. Each stage has its own catch, so a failure in one stage never
     * stops the next, and no exception reaches the caller.
     */
    public static void clearLocalAndHadoopAndDpsFiles(String filePath) {
        Process p = null;
        //hadoop 清除
        log.debug("清除文件夹: " + filePath);
        try {
            if (isHadoop) {
                initFs();
                fs.delete(new Path(localPathToHadoopPath(filePath)), true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        //本地硬盘清除
        try {
            File f = new File(filePath);
            // Single files are deleted in-process; anything else is handed to the system's rm -rf
            // or rd /q /s.
            if (f.isFile()) {
                FileUtils.deleteQuietly(f);
            } else {
                Runtime r = Runtime.getRuntime();
                String command = "";
                String[] cmdarray;
                if (!SystemUtils.isWindowsSystem()) {
                    command = "rm -rf " + filePath;
                    // The array form passes the path as one argument without a shell, so spaces
                    // stay intact; command is built only for the debug log.
                    cmdarray = new String[]{"rm", "-rf", filePath};
                } else {
                    command = "cmd /c rd /q /s " + filePath.replace("/", "\\");
                    // rd needs backslashes, so forward slashes are converted.
                    cmdarray = new String[]{"cmd", "/c", "rd", "/q", "/s", filePath.replace("/", "\\")};
                }
                try {
                    log.debug(command);
                    p = r.exec(cmdarray);
                } finally {
                    // Waits for the external delete so the method does not return while it is
                    // still running; an interrupt is swallowed, and the process is destroyed
                    // either way.
                    if (p != null) {
                        try {
                            p.waitFor();
                        } catch (InterruptedException e) {
                        }
                        p.destroy();
                    }
                }
            }
        } catch (Exception e) {
            // Messages starting with "Unable to delete" are treated as a locked path and only
            // logged at debug level; other errors print a stack trace.
            if (e.getMessage().startsWith("Unable to delete")) {
                log.debug(filePath + " 被锁定,跳过清除.");
            } else {
                e.printStackTrace();
            }
        }
        //dps清除
        try {
            SFPDelegator.clearServerFiles(filePath);
        } catch (Exception e) {
            // Same locked-path handling as the local stage, applied to the remote clear.
            if (e.getMessage().startsWith("Unable to delete")) {
                log.debug("dps服务器上的 " + filePath + " 被锁定,跳过清除.");
            } else {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens filePath for writing, creating it or truncating an existing file. Locally, missing
     * parent directories are created first. FSDataOutputStream extends DataOutputStream, so the
     * HDFS stream is returned directly, and the caller must close it.
     */
    public static DataOutputStream createAndGetOutputStream(String filePath) throws IOException {
        if (isHadoop) {
            initFs();
            return fs.create(new Path(localPathToHadoopPath(filePath)), true);
        } else {
            File f = new File(filePath);
            if (!f.exists()) {
                f.getParentFile().mkdirs();
            }
            return new DataOutputStream(new FileOutputStream(filePath, false));
        }
    }

    /**
     * 获取一个目录下的所有文件,包括文件夹
     */
    public static File[] listFiles(String filePath) throws IOException {
        // In Hadoop mode, lists the mapped directory and rebuilds local-style File objects by
        // joining the drive prefix (up to the first colon) to each entry's HDFS path. Example:
        // "D:/data" lists "/data", and an entry "/data/a.txt" becomes File "D:/data/a.txt".
        // Without a colon, only the HDFS path is used.
        if (isHadoop) {
            initFs();
            FileStatus[] fss = fs.listStatus(new Path(localPathToHadoopPath(filePath)));
            int end = filePath.indexOf(":");
            if (end > 0) {
                filePath = filePath.substring(0, end + 1);
            } else {
                filePath = "";
            }
            // A null listing yields an empty array.
            File[] files = new File[fss == null ? 0 : fss.length];
            for (int i = 0; i < files.length; i++) {
                files[i] = new File(filePath + fss[i].getPath().toUri().getPath());
            }
            return files;
        } else {
            // File.listFiles returns null when the path is not a directory or cannot be read.
            return new File(filePath).listFiles();
        }
    }

    /**
     * Callback for the filtered listFiles; it receives an entry's full path and its last name
     * component.
     */
    public static interface FileSearchFilter {

        public boolean accept(String path, String name);
    }

    /**
     * Lists the direct children of searchPath that the filter accepts and whose file-ness equals
     * isFile: true keeps only files, false only non-files such as directories. The filter sees
     * Path.toString() in Hadoop mode and the absolute local path otherwise, so the path format it
     * gets differs between modes.
     */
    public static File[] listFiles(String searchPath, final FileSearchFilter filter, final boolean isFile) throws IOException {
        if (isHadoop) {
            initFs();
            FileStatus[] fss = fs.listStatus(new Path(localPathToHadoopPath(searchPath)), new PathFilter() {
                @Override
                public boolean accept(Path path) {
                    try {
                        // fs.isFile needs a status lookup for each entry; an IOException there is
                        // printed, and the entry is left out.
                        if (filter.accept(path.toString(), path.getName()) && fs.isFile(path) == isFile) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            // When the search path has a drive prefix such as "D:", only that prefix is kept and
            // put before each listed HDFS path.
            int end = searchPath.indexOf(":");
            if (end > 0) {
                searchPath = searchPath.substring(0, end + 1);
            }
            File[] files = new File[fss.length];
            for (int i = 0; i < fss.length; i++) {
                files[i] = new File(searchPath + fss[i].getPath().toUri().getPath());
            }
            return files;
        } else {
            // Local listing; File.listFiles returns null when searchPath is not a directory.
            return new File(searchPath).listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (filter.accept(pathname.getAbsolutePath(), pathname.getName()) && pathname.isFile() == isFile) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
