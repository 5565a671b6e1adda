package com.vellevel.securitytoday.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class for accessing general storage information.
 */
public class StorageUtils {
	/**
	 * index is -1 for the default external storage. Other accepted volumes get 1, 2, ... in
	 * /proc/mounts order.
	 */
	public static class VolumeInfo {
		final public String path;
		final public boolean removable;
		final public boolean readOnly;
		final public int index;

		VolumeInfo(String path, boolean removable, boolean readonly, int index) {
			this.path = path;
			this.removable = removable;
			this.readOnly = readonly;
			this.index = index;
		}
	}

	/**
	 * Returns true if a removable storage device (such as an SD card) is present.
	 */
	public static boolean hasRemovableStorage() {
		// Each call rescans /proc/mounts, and the getExternal* methods scan a second time when
		// fetching the path.
		return getRemovableStoragePath() != null;
	}

	/**
	 * Gets number of bytes of internal storage currently available.
	 */
	public static long getDataAvailableBytes() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are longs before multiplying, so large volumes do not overflow int.
		return availableBlocks * blockSize;
	}

	/**
	 * Gets the total capacity (in bytes) of internal storage.
	 */
	public static long getDataTotalBytes() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * Gets number of bytes of removable storage currently available, or 0 if there is none.
	 */
	public static long getExternalAvailableBytes() {
		long availableBytes = 0;
		if (hasRemovableStorage()) {
			File removableStoragePath = getRemovableStoragePath();
			StatFs stat = new StatFs(removableStoragePath.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			availableBytes = availableBlocks * blockSize;
		}

		return availableBytes;
	}

	/**
	 * Gets total capacity (in bytes) of removable storage, or 0 if there is none.
	 */
	public static long getExternalTotalBytes() {
		long totalBytes = 0;
		if (hasRemovableStorage()) {
			File removableStoragePath = getRemovableStoragePath();
			StatFs stat = new StatFs(removableStoragePath.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			totalBytes = totalBlocks * blockSize;
		}

		return totalBytes;
	}

	/** True when the primary external storage is mounted. */
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Lists the mounted storage volumes read from /proc/mounts, the default external storage first.
	 */
	public static List<VolumeInfo> getMountedVolumes() {
		List<VolumeInfo> volumes = new ArrayList<VolumeInfo>();

		String defaultPath = Environment.getExternalStorageDirectory().getPath();
		boolean defaultPathRemovable = Environment.isExternalStorageRemovable();
		// Used only by the fallback below, when /proc/mounts does not list the default path.
		boolean defaultIsMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ||
				Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
		
		boolean defaultPathReadonly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);

		BufferedReader br = null;
		try {
			HashSet<String> volumesEncountered = new HashSet<String>();
			br = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			int counter = 1;
			while ((line = br.readLine()) != null) {
				// Each /proc/mounts line is "device mountpoint fstype options ...", separated by
				// spaces. Only lines mentioning vfat or /mnt are parsed.
				if (line.contains("vfat") || line.contains("/mnt")) {
					StringTokenizer tokens = new StringTokenizer(line, " ");

					String unused = tokens.nextToken(); // device
					String mountPoint = tokens.nextToken(); // mount point
					// The first accepted entry for a mount point wins. Rejected lines are not
					// recorded, so a later line for the same point can still match.
					if (volumesEncountered.contains(mountPoint)) {
						continue;
					}

					unused = tokens.nextToken(); // file system
					List<String> flags = Arrays.asList(tokens.nextToken().split(",")); // flags
					// Options are comma-separated, and an exact "ro" entry marks the volume
					// read-only.
					boolean readonly = flags.contains("ro");
					
					if(mountPoint.equals(defaultPath)) {
						volumesEncountered.add(defaultPath);
						// The default storage always goes to the front of the list.
						volumes.add(0, new VolumeInfo(defaultPath, defaultPathRemovable, readonly, -1));
					} else if(line.contains("/dev/block/vold"))
					{
						// Secure, asec, obb, device-mapper and tmpfs mounts are excluded.
						if (!line.contains("/mnt/secure")
								&& !line.contains("/mnt/asec")
								&& !line.contains("/mnt/obb")
								&& !line.contains("/dev/mapper")
								&& !line.contains("tmpfs")) {

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //KitKat 4.4 and above
								String externalStorageStr = System.getenv("ANDROID_STORAGE");
								if(externalStorageStr != null) {
							        // For example, /mnt/media_rw/sdcard1 with
							        // ANDROID_STORAGE=/storage becomes /storage/sdcard1. The
							        // rewritten path is what gets recorded and returned.
							        mountPoint = mountPoint.replace("/mnt/media_rw", externalStorageStr);
							    }								
							}
							
							volumesEncountered.add(mountPoint);
							volumes.add(new VolumeInfo(mountPoint, false, readonly, counter));
							counter++;
						}
					}
				}
			}

			// If the default path is mounted but absent from /proc/mounts, it is still listed
			// first. Its read-only flag then comes from the storage state.
			if (volumesEncountered.contains(defaultPath) == false) {
				if (defaultIsMounted) {
					volumes.add(0, new VolumeInfo(defaultPath, defaultPathRemovable, defaultPathReadonly, -1));
				}
			}

		} catch (FileNotFoundException e) {
			// Read failures are only printed, and the volumes gathered so far are returned,
			// possibly none.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return volumes;
	}

	/**
	 * Returns the first readable volume whose path differs from the primary external storage, or
	 * null. File.equals compares path strings, so two different paths to the same storage count as
	 * different.
	 */
	public static File getRemovableStoragePath() {
		// Get the primary external storage path
		File externalStorage = Environment.getExternalStorageDirectory();
		
		// Get a list of all mounted volumes
		List<VolumeInfo> storageVolumes = getMountedVolumes();
		
		// Nothing to search without the primary storage or any mounted volume
		if(externalStorage == null || storageVolumes == null || storageVolumes.size() < 1) {
			return null;
		}
		
		// Loop through all of the storage volumes to locate the removable storage location
		for(VolumeInfo storage : storageVolumes) {
			File storagePath = new File(storage.path);
			if(!externalStorage.equals(storagePath)) {
				if(storagePath.canRead()) {
					// Readable storage other than the primary one found
					return storagePath;
				}
			}
		}
		
		// No external storage
		return null;
	}
}
