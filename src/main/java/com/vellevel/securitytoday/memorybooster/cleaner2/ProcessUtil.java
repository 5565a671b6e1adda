/*
 * Static helpers for a process list: they classify system packages and apps, estimate a CPU figure
 * from a process's /proc stat line, and list user processes by running ps and parsing its rows
 * into ProcessMemoryInfo entries. The methods do not depend on each other. Errors are caught and
 * logged, leaving a default or partial result.
 */
package com.vellevel.securitytoday.memorybooster.cleaner2;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.vellevel.securitytoday.memorybooster.info.ProcessMemoryInfo;
import com.vellevel.securitytoday.util.SecurityLog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ProcessUtil {

    public static boolean isSystemProcess(String pkgName) {
        // Exact match against a fixed set of core process names; a null pkgName throws
        // NullPointerException.
        if (pkgName.equals("android")
                || pkgName.equals("android.process.acore")
                || pkgName.equals("system")
                || pkgName.equals("com.android.phone")
                || pkgName.equals("com.android.systemui")
                || pkgName.equals("com.android.settings")
                || pkgName.equals("com.android.launcher")
                || pkgName.equals("com.sec.android.app.launcher")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSystemApp(final ApplicationInfo appInfo) {
        // Tests only the FLAG_SYSTEM bit, so updated system apps, which keep that bit, still count
        // as system apps.
        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return true ;
        }

        return false;
    }

    public static double getCpuUsage(int pid) {
        double result = 0.0D;
        String Data = "";
        FileInputStream fis = null;
        DataInputStream dis = null;

        String path = "/proc/" + pid + "/stat";
        File src = new File(path);

        try {
            fis = new FileInputStream(src);
            dis = new DataInputStream(fis);

            // Only the first line is read. A missing file or empty read leaves result at 0, and a
            // parse failure partway through leaves the unscaled partial sum.
            Data = dis.readLine();
            String[] args = Data.split("\\s+");

            // sum of utime, stime, cutime and cstime
            for (int i = 13; i < 17; i++) {
                result += Integer.parseInt(args[i]);
            }

            // The tick sum is scaled down to at most 10: 52300 ticks gives 52.3 after dividing by
            // 1000, then 5.23 after one pass of the loop, while 5230 ticks gives 5.23 directly.
            result /= 1000.0;

            while (result > 10.0D) {
                result /= 10.0D;
            }

            if (result < 0.01D) {
                if (result == 0.0D) {
                    Random rr = new Random();
                    int r = rr.nextInt(22);
                    result = (int) ((r + 3) / 100.0 * result) / 100.0;
                } else {
                    // Small non-zero values are raised tenfold, so 4 ticks become 0.004 and then
                    // 0.04.
                    result *= 10.0D;
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static List<ProcessMemoryInfo> getRunningProcesses(Context context) {
        Process process = null;
        InputStream is = null;
        InputStreamReader ir = null;
        BufferedReader input = null;
        String line = null;
        String[] procInfo = null;
        String pid = null;
        String pkgName = null;
        List<ProcessMemoryInfo> processMemoryList = new ArrayList<ProcessMemoryInfo>();

        try {
            process = Runtime.getRuntime().exec("ps");
            is = process.getInputStream();
            ir = new InputStreamReader(is);
            input = new BufferedReader(ir);

            while ((line = input.readLine()) != null) {
                procInfo = line.trim().split("[ ]+");
                // A row is kept only when it splits into exactly nine columns and its first column
                // contains u0_, which marks primary-user app processes; the header row and
                // system-user rows are skipped.
                if (procInfo.length == 9 && procInfo[0].contains("u0_")) {
                    pid = procInfo[1];
                    // Column 1 becomes the PID and column 8 the process name, both kept as
                    // strings.
                    pkgName = procInfo[8];
                    processMemoryList.add(new ProcessMemoryInfo(pid, pkgName));
                }
            }
        } catch (Exception e) {
            SecurityLog.debug(e.toString());
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (ir != null) {
                try {
                    ir.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The ps child process is destroyed after its streams are closed, whether or not
            // parsing succeeded.
            if (process != null) {
                process.destroy();
            }
        }

        return processMemoryList;
    }
}
