/*
 * Holds one process-wide instance that reads the device's Wi-Fi MAC address once, when it is
 * built, and combines it with the vendor settings from VTunerConfig to ask VTunerGetToken for an
 * encrypted token. The static block loads the native library when the class is first initialised,
 * so the library is in place before getInstance builds the instance. The MAC address is read in
 * one of three ways, chosen by the Android API level.
 */
package com.galsaza.model.vtuner;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.galsaza.action.vtuner.VTunerConfig;
import com.galsaza.app.WAApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class VTunerTokerItem  implements Serializable {
	static {
		System.loadLibrary("VTunerTokenJni");
	}
	private static VTunerTokerItem instance = null;
	
	public String EncryptedToken = "";
	public String macAddress = "";
	
	private VTunerTokerItem() {
		macAddress = getMacAddress();
	}
	
	/**
	 * The first call builds the instance and reads the MAC address; every later call returns that
	 * same object, so the address is not read again.
	 */
	public static VTunerTokerItem getInstance(){
		if (instance == null) {
			instance = new VTunerTokerItem();
		}
		return instance;
	}
	
	public String vTuner_initialize(){
		// Colons and dashes are stripped, so "AA:BB:CC:DD:EE:FF" is sent as "AABBCCDDEEFF";
		// EncryptedToken is passed in as it stands, which is empty unless a caller has assigned
		// it.
		String strMac = macAddress.replaceAll(":", "").replaceAll("-", "");
        return VTunerGetToken.getEncryptedToken(EncryptedToken, VTunerConfig.getVendorId(),VTunerConfig.getVendorKey(), strMac,
        		VTunerConfig.getModelName(), VTunerConfig.getVersionName(), "eng");
	}
	
	private String getMacAddress(){
		String ret = "";		
		// Below M the address comes from WifiManager, from M up to N it comes from the sysfs file
		// for wlan0, and from N onward it comes from the wlan0 NetworkInterface.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			ret = getMacDefault();
		}
		else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && Build.VERSION.SDK_INT <Build.VERSION_CODES.N) {
			ret = getMacAddressM();
		}
		else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			ret = getMacFromHardware();
		}
		return ret;
	}
	
	private String getMacFromHardware() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0"))
					continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}

				// Each byte becomes two uppercase hex digits and a colon, and the trailing colon
				// is then removed, so six bytes give a 17-character string.
				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes) {
					res1.append(String.format("%02X:", b));
				}

				if (!TextUtils.isEmpty(res1)) {
					res1.deleteCharAt(res1.toString().length() - 1);
				}
				return res1.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// This fixed string is returned when no interface is named wlan0 or when listing the
		// interfaces throws.
		return "02:00:00:00:00:00";
	}
	
	private String getMacAddressM(){
		// This value is kept if the file cannot be opened or read; if the file is empty, readLine
		// returns null instead.
		String ret = "02:00:00:00:00:00";
		try (BufferedReader br = new BufferedReader(new FileReader(
					new File("/sys/class/net/wlan0/address")))) {
			ret = br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return ret;
	}
	
	private String getMacDefault(){
		WifiManager wifiMan = (WifiManager) WAApplication.instance.getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		return wifiInf.getMacAddress();
	}
	
}
