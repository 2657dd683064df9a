/*
 * Walks the numbered entries of /proc and returns the first one whose command line looks like a
 * package name and whose cgroup and oom_score_adj files mark it as in front. The read helper loads
 * each of these files whole.
 */
package wave.unlock.screenunlock.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds the app in front without a Context, from /proc, where the running-task lists no longer
 * tell (API 22 on): an app process whose command line is a package name, that sits in the
 * foreground cgroup and has oom_score_adj 0.
 */
public class CurrentAppResolver {

    /**
     * Two or more dot-joined parts, each starting with a letter: com.a.b passes, while
     * system_server, paths and names with a colon suffix fail.
     */
    private static final String PACKAGE_NAME = "[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+";

    /**
     * Returns "" when no such process is found or /proc can't be read.
     */
    public static String getForegroundPackage() {
        // listFiles gives null if /proc can't be listed.
        File[] processes = new File("/proc").listFiles();
        if (processes == null) {
            return "";
        }
        for (File process : processes) {
            if (!process.getName().matches("\\d+")) {
                continue;
            }
            try {
                // Arguments are NUL-separated, so after the swap and trim a one-word command line
                // stays whole, while one with arguments contains a space and fails the pattern.
                String cmdline = read(new File(process, "cmdline")).replace('\0', ' ').trim();
                if (!cmdline.matches(PACKAGE_NAME)) {
                    continue;
                }
                // The first match in listFiles order is returned, and that order is not fixed.
                if (isForeground(read(new File(process, "cgroup")))
                        && read(new File(process, "oom_score_adj")).trim().equals("0")) {
                    return cmdline;
                }
            } catch (IOException e) {
                // the process ended or is not readable: look at the next one
            }
        }
        return "";
    }

    /**
     * Where the cpuset controller is listed it decides (top-app or foreground); otherwise a cpu
     * group other than bg_non_interactive counts as the foreground.
     */
    private static boolean isForeground(String cgroup) {
        String cpu = null;
        for (String line : cgroup.split("\n")) {
            if (line.contains(":cpuset:")) {
                // A cpuset line returns at once, even after a cpu line: 4:cpuset:/top-app gives
                // true and 4:cpuset:/background gives false.
                return line.endsWith("/top-app") || line.endsWith("/foreground");
            }
            if (line.contains(":cpu:") || line.contains(":cpu,cpuacct:")) {
                cpu = line;
            }
        }
        // When there is no cpu line at all, the process counts as not in front.
        return cpu != null && !cpu.endsWith("bg_non_interactive");
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
