/*
 * Reads device identifiers: the Bluetooth address from secure settings, the SDK level, the model,
 * and the Wi-Fi MAC. The Wi-Fi MAC is read in a different way for each platform level. Each MAC
 * getter returns an empty string instead of null when nothing can be read, and upper-cases any
 * value it finds.
 */
package com.vellevel.fileutil;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfoUtil {

	public static String getBluetoothMac(Context ctx) {
		String blueMac = Settings.Secure.getString(ctx.getContentResolver(), "bluetooth_address");
		if (blueMac == null) {
			blueMac = "";
		} else {
			blueMac = blueMac.toUpperCase();
		}

		return blueMac;
	}

	public static int getSdkVersion()
	  {
		return Build.VERSION.SDK_INT;
	  }

	public static String getModel()
	  {
		return Build.MODEL;
	  }

	  public static String getWifiMac(Context ctx)
	  {
		String wifiMac = readWifiMac(ctx);
		if ((wifiMac == null) || (wifiMac == "")) {
		  return "";
		}
		return wifiMac.toUpperCase();
	  }

	  private static String cachedMac = null;

	  private static String readWifiMac(Context ctx)
	  {
		// On API 24 and above this returns an empty string without reading anything.
		if (Build.VERSION.SDK_INT >= 24) {
			return "";
		}
		if (Build.VERSION.SDK_INT >= 23) {
			String macSerial = "";
			FileReader fstream = null;
			try {
				// On API 23 the MAC is read from the wlan0 sysfs file; if the file is missing, the
				// result is an empty string.
				fstream = new FileReader("/sys/class/net/wlan0/address");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return macSerial;
			}
			BufferedReader in = new BufferedReader(fstream);
			StringBuffer sb = new StringBuffer(1000);
			int bufferSize = 1024;
			char[] buffer = new char[bufferSize];
			try
			{
				int numRead = 0;
				while ((numRead = in.read(buffer)) != -1) {
					String readData = String.valueOf(buffer, 0, numRead);
					sb.append(readData);
				}

				in.close();
				macSerial = sb.toString();
				// Keeps the 17 characters of a colon-separated MAC such as AA:BB:CC:DD:EE:FF and
				// drops the trailing newline.
				macSerial = macSerial.substring(0, 17);
				if ((macSerial != null) && (macSerial.length() > 0)) {
					macSerial = macSerial.toUpperCase();
				}
				Logger.logDebug("macAddress= " + macSerial);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					if (fstream != null) {
						fstream.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return macSerial;
		}
	    // Below API 23 the MAC comes from the current Wi-Fi connection info; getWifiMac turns a
	    // null result into "".
	    WifiManager wifi = (WifiManager)ctx.getSystemService("wifi");
		WifiInfo info = wifi.getConnectionInfo();
		
		  if (info == null) {
		    return "";
		  }
		  String wifiMac = info.getMacAddress();
		  return wifiMac;
	  }
}
