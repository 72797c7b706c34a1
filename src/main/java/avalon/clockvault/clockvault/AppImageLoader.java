package avalon.clockvault.clockvault;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import avalon.webservice.config.ServiceCredentials;
import velvonor.applock.CBackGroundsActivity;
import wallpaper.AppImageEntry;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * This class downloads and collects the image file names from the server which
 * is to be used for creating to list on wallpaper store.
 * 
 */
@SuppressLint("DefaultLocale") @TargetApi(Build.VERSION_CODES.GINGERBREAD) public class AppImageLoader {
	PackageManager packageManager = null;

	@SuppressLint("DefaultLocale") private boolean hasCachedBackground(
			String name) {
		String matchString = name.toLowerCase();
		File files = new File(CBackGroundsActivity.backgroundDir);
		try {
			for (File f : files.listFiles()) {
				try {
					if (f.getName().length() >= 3) {
						if (f.getName().startsWith(matchString)) {
							matchString = f.getName();
						}
					} else {
						matchString = f.getName();
					}
				} catch (Exception e) {
					matchString = f.getName();
				}
			}
		} catch (Exception e) {
			matchString = name;
		}
		files = new File(CBackGroundsActivity.backgroundDir + "/"
				+ matchString);

		if (files.isFile() && files.exists())
			return true;
		else
			return false;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD) public ArrayList loadAppImages(
			Activity context) {
		packageManager = context.getPackageManager();
		String names[] = null;
		ArrayList itemList = new ArrayList();
		if (Build.VERSION.SDK_INT >= 11) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		org.b.a.h Request = null;
		org.b.a.j envelope = new org.b.a.j(110);
		String SOAP_ACTION = "GetAppsData/GetAppsData";
		Request = new org.b.a.h("GetAppsData", "GetAppsData");

		org.b.a.g sdata3 = new org.b.a.g();
		sdata3.a("UserId");
		sdata3.b(ServiceCredentials.userId);
		Request.a(sdata3);
		org.b.a.g sdata4 = new org.b.a.g();
		sdata4.a("Password");
		sdata4.b(ServiceCredentials.password);
		Request.a(sdata4);
		org.b.a.g sdata5 = new org.b.a.g();
		sdata5.a("PackageId");
		sdata5.b(ServiceCredentials.packageId);
		Request.a(sdata5);
		org.b.a.g sdata6 = new org.b.a.g();
		sdata6.a("FolderName");
		sdata6.b("Thumb");
		Request.a(sdata6);
		org.b.a.g sdata7 = new org.b.a.g();
		sdata7.a("CallActionName");
		sdata7.b("name");
		Request.a(sdata7);

		envelope.a(Request);
		envelope.p = true;

		org.b.b.a_2 androidHttpTransport;

		androidHttpTransport = new org.b.b.a_2(
				"http://apps.wallpaperhub.example/AppDataAccessService.asmx?WSDL");
		try {
			androidHttpTransport.a(SOAP_ACTION, envelope);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		// The thumbnail names are parsed but not used further.
		try {
			org.b.a.h response = (org.b.a.h) envelope.a();
			String[] thumbNames = new String[response.i_()];
			for (int i = 0; i < response.i_(); i++) {
				thumbNames[i] = response.b_(i).toString().substring(0,
						response.b_(i).toString().lastIndexOf("."));
			}
		} catch (org.b.c_2 e) {

		} catch (NullPointerException e) {
			Log.e("main", "null pointer " + e);
		} catch (Exception e1) {

		}

		// *****************Background Images loading******************/

		org.b.a.h Request1 = null;
		org.b.a.j envelope1 = new org.b.a.j(110);
		Request1 = new org.b.a.h("GetAppsData", "GetAppsData");

		org.b.a.g sdata31 = new org.b.a.g();
		sdata31.a("UserId");
		sdata31.b(ServiceCredentials.userId);
		Request1.a(sdata31);
		org.b.a.g sdata41 = new org.b.a.g();
		sdata41.a("Password");
		sdata41.b(ServiceCredentials.password);
		Request1.a(sdata41);
		org.b.a.g sdata51 = new org.b.a.g();
		sdata51.a("PackageId");
		sdata51.b(ServiceCredentials.packageId);
		Request1.a(sdata51);
		org.b.a.g sdata71 = new org.b.a.g();
		sdata71.a("FolderName");
		sdata71.b("Background");
		Request1.a(sdata71);
		org.b.a.g sdata72 = new org.b.a.g();
		sdata72.a("CallActionName");
		sdata72.b("name");
		Request1.a(sdata72);

		envelope1.a(Request1);
		envelope1.p = true;

		org.b.b.a_2 androidHttpTransport1;

		androidHttpTransport1 = new org.b.b.a_2(
				"http://apps.wallpaperhub.example/AppDataAccessService.asmx?WSDL");
		try {
			androidHttpTransport1.a(SOAP_ACTION, envelope1);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		try {
			org.b.a.h response1 = (org.b.a.h) envelope1.a();
			names = new String[response1.i_()];
			for (int i = 0; i < response1.i_(); i++) {
				names[i] = response1.b_(i).toString().substring(0,
						response1.b_(i).toString().lastIndexOf("."));
			}
		} catch (org.b.c_2 e) {
			names = new String[0];
		} catch (NullPointerException e) {
			Log.e("main", "null pointer " + e);
			names = new String[0];
		} catch (Exception e1) {

		}

		try {
			for (int i = 0; i < names.length; i++) {

				if (!hasCachedBackground(names[i])) {
					itemList.add(new AppImageEntry(
							"http://apps.wallpaperhub.example/admin/apps/"
									+ ServiceCredentials.packageId
									+ "/Background/" + names[i] + ".png",
							"http://apps.wallpaperhub.example/admin/apps/"
									+ ServiceCredentials.packageId + "/Thumb/"
									+ names[i] + ".png"));
				}
			}
		} catch (Exception e) {

		}
		return itemList;
	}
}
