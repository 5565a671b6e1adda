/*
 * Runs a one-shot scan on whichever thread calls run(), picking its mode from the Class given to
 * the constructor. BaseScanResult gathers installed packages and, optionally, files on mounted
 * volumes, while UrlScanResult gathers SMS and MMS messages. Each gathered item's hash is looked
 * up in the DetectionStore opened by the constructor, and hits are filled in, stored back and
 * reported. The ScanCallback hears about each gathered item, then the whole list, then each hit
 * and finished item, and finally the results. The setters must be called before run() for them to
 * affect that run.
 */
package com.vellevel.engine.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.vellevel.engine.AppConstants;
import com.vellevel.engine.clock.Clock;
import com.vellevel.engine.core.exception.CertificateException2;
import com.vellevel.engine.core.exception.DatabaseException;
import com.vellevel.fileutil.Logger;
import com.vellevel.fileutil.PackageInfoUtil;
import com.vellevel.fileutil.SmsMmsReader;
import com.vellevel.securitytoday.util.StorageUtils;
import com.vellevel.securitytoday.util.StorageUtils.VolumeInfo;
import com.vellevel.cache.database.DetectionStore;
import com.vellevel.cache.database.SignatureDbManager;
import com.vellevel.scan.model.BaseScanResult;
import com.vellevel.scan.model.Digestible;
import com.vellevel.scan.model.UrlScanResult;
import com.vellevel.engine.vaccine.AppScanResult;
import com.vellevel.engine.vaccine.FileScanResult;
import com.vellevel.engine.vaccine.InstalledPackageResult;
import com.vellevel.engine.vaccine.ScanResult;
import com.vellevel.engine.vaccine.UrlResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * スキャンタスク
 */
public class ScanTask<T extends Digestible> implements Runnable
{
    private final String tag = ScanTask.class.getSimpleName();

    private Context context;
    /**
     * Both flags start false, so a task with neither set gathers nothing and reports only an empty
     * list and empty results.
     */
    private boolean scanApps = false;
    /**
     * Only read when scanApps is also true, because the volume walk is nested inside the app
     * branch.
     */
    private boolean scanExternalStorage = false;
    /**
     * Compared with equals against exactly BaseScanResult.class or UrlScanResult.class; any other
     * class, subclasses included, matches neither branch, so run only reports completion.
     */
    private Class<T> type;
    private ScanCallback callback;

    private long startTime;

    /**
     * Created on the first run and never cleared, so running the same task twice appends the
     * second run's hits after the first run's.
     */
    private List<ScanResult> results = null;

    /**
     * Stays null if SignatureDbManager throws, in which case run stops at countByCategory and ends
     * in the outer catch without calling onScanComplete.
     */
    private DetectionStore database = null;

    /**
     * Opens the signature store at construction; a DatabaseException is printed and swallowed
     * rather than thrown to the caller.
     */
    public ScanTask(Context context, Class<T> type)
    {
        this.context = context;
        this.type = type;
		try {
			database = new SignatureDbManager(context);
		} catch (DatabaseException e) {
			e.printStackTrace();
		}
    }

    public void setCallback(ScanCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
    	startTime = System.currentTimeMillis();
		if(results == null){
			results = new ArrayList<ScanResult>();
		}
    	// Holds installed-package and file entries in app mode, or message entries in URL mode;
    	// the same list is handed to onItemsCollected and then walked for lookups.
    	List<Digestible> list = new ArrayList<Digestible>();
        try {
			if(type.equals(BaseScanResult.class)){
				Logger.logDebug("scanning..");
				if(scanApps){
					// Installed packages are added before any files, so they are looked up first.
					list.addAll(listInstalledApps(context));
					if(scanExternalStorage) {
						List<VolumeInfo> vols = StorageUtils.getMountedVolumes();
						if(vols != null) {
							for(VolumeInfo vol : vols) {
								// An interrupt stops the walk between volumes, and the lookup loop
								// below sees the same still-set flag and stops at once, though
								// completion is still reported.
								if(Thread.currentThread().isInterrupted()){
									break;
								}
								// scanDirectory appends to and returns the list it is given, so a
								// fresh list per volume keeps that volume's files from being added
								// to list twice.
								List<Digestible> itemList = new ArrayList<Digestible>();
								list.addAll(scanDirectory(context, vol.path, itemList));
							}
						}
					}
				}
				if(callback != null){
					// Called once with the full collection before any lookup begins.
					callback.onItemsCollected(list);
				}
				Logger.logDebug("analysis..");
				// The returned value is only passed on as the first argument of insertEntry for
				// each hit in this run.
				long categoryId = database.countByCategory(0);
				PackageManager pkgmanager = context.getPackageManager();
				try {
					Iterator<Digestible> nameIterator = list.iterator();
					while(nameIterator.hasNext()) {
			    		if(Thread.currentThread().isInterrupted()){
			    			break;
			    		}
			            // Declared outside the try so the finally block can report it; it is still
			            // null there if next() or the cast throws.
			            BaseScanResult entry = null;
						try {
							entry = (BaseScanResult)nameIterator.next();
							// system apps are skipped
							if(entry instanceof InstalledPackageResult){
								// FileScanResult entries carry no flags and so are never skipped
								// by this check.
								if((((InstalledPackageResult) entry).getFlags() & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0){
									try {
										// An interrupt that lands during this sleep is restored on
										// the thread, so the check at the top of the loop sees it.
										Thread.sleep(10L);
									} catch (InterruptedException e) {
										e.printStackTrace();
										Thread.currentThread().interrupt();
									}
									// continue still runs the finally block, so skipped system
									// apps are reported as finished too.
									continue;
								}
							}
							// Keyed on the SHA-1 of the entry's file from getHash; a null record
							// means no match, and the item is only logged and finished.
							AppScanResult record = database.findEntry(entry.getHash());
							if(record != null){
								PackageInfo info = null;
					            
					            if(entry instanceof InstalledPackageResult){
					            	String packageName = ((InstalledPackageResult)entry).getPackageName();
					            	// Installed entries are resolved by package name and file
					            	// entries by parsing the archive at their path; a null result
					            	// skips the hit without storing or reporting it.
					            	info = PackageInfoUtil.getInstalledPackageInfo(context, packageName);
					            } else if(entry instanceof FileScanResult){
					            	String filePath = ((FileScanResult)entry).getPath();
					            	info = PackageInfoUtil.getArchivePackageInfo(context, filePath);
					            }
					            if(info != null && info.applicationInfo != null){
					            	record.setSourceDir(info.packageName);
									// The package's firstInstallTime goes into flaggedAt, which
									// makes the record's isFlagged() true whenever that time is
									// positive, while the record's firstInstallTime gets the scan
									// time from Clock.
									record.setFlaggedAt(info.firstInstallTime);
									record.setLabel(info.applicationInfo.loadLabel(pkgmanager).toString());
									record.setPackageName(entry.getPath());
									// getKind() is "File" for file entries and null for installed
									// packages.
									record.setInstaller(entry.getKind());
									record.setFirstInstallTime(Clock.currentTimestamp(context));
									record.setScanFlags(1);
									database.insertEntry(categoryId, record);
									if(callback != null){
										callback.onEntryFound(record);
										results.add(record);
									}
					            } else {
					            	// continue skips the debug log below but still runs the
					            	// finally block.
					            	continue;
					            }
							}
							Logger.logDebug("scaned app : " + entry.getHash());
						} catch (CertificateException2 e) {
							e.printStackTrace();
						} finally {
							if(callback != null){
								callback.onItemFinished(entry);
							}
						}
			        }
				} catch (Exception e) {
					Log.e(tag, String.valueOf(e.getCause()));
				}
			}else if(type.equals(UrlScanResult.class)){
				// Step times are logged in whole seconds because integer division truncates, so a
				// 999 ms read logs 0.
				long startMs = System.currentTimeMillis();
				if(scanApps){
					// scanApps also gates the message reads, so a URL scan needs
					// setScanApps(true); SMS messages are added before MMS.
					list.addAll(SmsMmsReader.readSms(context));
					long smsMs = System.currentTimeMillis();
					Logger.logDebug("step1 :: " + (smsMs - startMs)/1000);
					list.addAll(SmsMmsReader.readAllMms(context));
					long mmsMs = System.currentTimeMillis();
					Logger.logDebug("step2 :: " + (mmsMs - smsMs)/1000);
				}
				if(callback != null){
					callback.onItemsCollected(list);
				}
				long categoryId = database.countByCategory(1);
				if(list != null){
					try {
						Logger.logDebug("scaned URL Count : " + list.size());
						Iterator<Digestible> nameIterator = list.iterator();
						while(nameIterator.hasNext()) {
				    		if(Thread.currentThread().isInterrupted()){
				    			break;
				    		}
				            // The cast sits outside the try, so a ClassCastException ends the loop
				            // through the outer catch without an onItemFinished for that item.
				            UrlScanResult entry = (UrlScanResult) nameIterator.next();
				            try {
				            	// Only messages whose raw text holds a URL are looked up, keyed on
				            	// the hash of the extracted URL plus the URL itself; others go
				            	// straight to finally.
				            	if(entry.isValidNumber()){
									UrlResult record = database.findRecord(entry.getHash(), entry.getFormattedNumber());
									if(record != null){
										// The message details are copied onto the stored record
										// before insertRecord writes it.
										record.setAddress(entry.getAddress());
										record.setFormattedNumber(entry.getFormattedNumber());
										record.setTimestamp(entry.getTimestamp());
										record.setBody(entry.getBody());
										record.setSubject(entry.getSubject());
										record.setMessageType(entry.getMessageType());
										record.setRawNumber(entry.getRawNumber());
										database.insertRecord(categoryId, record);
										if(callback != null){
											callback.onEntryFound(record);
											results.add(record);
										}
										
						            	Logger.logDebug("url : " + entry.getFormattedNumber() + ", hash : " + entry.getHash());
									}
				            	}
				            } catch (CertificateException2 e) {
								e.printStackTrace();
							} finally {
								if(callback != null){
									callback.onItemFinished(entry);
								}
							}
				        }
					} catch (Exception e) {
						Log.e(tag, String.valueOf(e.getCause()));
					}
				}
			}
	        // Reached after an interrupt or a caught loop error as well, carrying whatever results
	        // were gathered.
	        if(callback != null){
	        	long doneIn = System.currentTimeMillis() - startTime;
				callback.onScanComplete(results);
	        }
        } catch (Exception e) {
        	Log.e(tag, e.getMessage());
		}
    }

	/**
	 * Gates gathering in both modes: packages and files in a BaseScanResult scan, SMS and MMS in a
	 * UrlScanResult scan.
	 */
	public void setScanApps(boolean scanApps) {
		this.scanApps = scanApps;
	}

	public void setScanExternalStorage(boolean scanExternalStorage) {
		this.scanExternalStorage = scanExternalStorage;
	}

    /**
     * Builds one entry per package the PackageManager returns and calls onItemScanned as each is
     * made; if loading the label throws, appName stays unset but the entry is still added.
     */
    public List<InstalledPackageResult> listInstalledApps(Context context)
    {
        List<InstalledPackageResult> packages = new ArrayList<InstalledPackageResult>();
        PackageManager pm = context.getPackageManager();

        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_META_DATA))
        {
            InstalledPackageResult entry = new InstalledPackageResult();
            try {
            	entry.setAppName(info.applicationInfo.loadLabel(pm).toString());
			} catch (Exception e) {
				Logger.logDebug(e.getMessage());
			}
            entry.setPath(info.applicationInfo.sourceDir);
            entry.setInstallTime(info.firstInstallTime);
            entry.setPackageName(info.packageName);
            entry.setFlags(info.applicationInfo.flags);

            packages.add(entry);
			if(callback != null){
				callback.onItemScanned(entry);
			}
        }
        return packages;
    }

    /**
     * Walks path depth-first, appending each scannable regular file to list and returning that
     * same list; a missing path, a non-directory or an unreadable directory adds nothing.
     */
    public List<Digestible> scanDirectory(Context context, String path, List<Digestible> list)
    {
        List<Digestible> fileList = list;
        File directory = new File(path);

        if (directory != null && directory.exists() && directory.isDirectory())
        {
            File[] children = directory.listFiles();
            if (children != null)
            {
                for (File file : children)
                {
                    if (file.isDirectory())
                    {
                        // The recursive call appends into the same list, so its return value is
                        // not needed.
                        scanDirectory(context, file.getAbsolutePath(), list);
                    }
                    else if (file.isFile())
                    {
                        FileScanResult entry = new FileScanResult();
                        entry.setPath(file.getAbsolutePath());
                        entry.setLastModified(file.lastModified());
                        entry.setFileName(file.getName());
                        // The entry is built before the extension check, but only accepted files
                        // are added and reported through onItemScanned.
                        if(isScannableFile(context, file.getAbsolutePath())){
							try {
	                        	fileList.add(entry);
								if(callback != null){
									callback.onItemScanned(entry);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
                        }
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * Takes the text after the last dot in the whole path and matches it case-sensitively against
     * AppConstants.SCANNABLE_EXTENSIONS; "/sdcard/a.APK" yields "APK", "/sdcard/dir.d/file" yields
     * "d/file", and a path with no dot is rejected.
     */
    public boolean isScannableFile(Context context, String path)
    {
        if (path != null && path.indexOf(".") != -1)
        {
            String extension = path.substring(path.lastIndexOf(".") + 1);
            if (Arrays.asList(AppConstants.SCANNABLE_EXTENSIONS).contains(extension))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * In run the order is onItemScanned per gathered item (app mode only), one onItemsCollected,
     * then for each looked-up item an optional onEntryFound before onItemFinished, then
     * onScanComplete, all on the thread running run().
     */
    public interface ScanCallback
    {
        public void onItemScanned(Digestible entry);
        public void onItemsCollected(List<Digestible> item);
        public void onEntryFound(ScanResult result);
        public void onItemFinished(Digestible entry);
        public void onScanComplete(List<ScanResult> results);
    }
}
