/*
 * Fetches the wallpaper list for the store from a SOAP web service and returns only the
 * backgrounds not yet saved on the device. loadAppImages sends two GetAppsData calls built the
 * same way, one for the Thumb folder and one for the Background folder, each carrying the user id,
 * password and package id from ServiceCredentials. Each response is a list of file names with the
 * last extension dropped. A background name that hasCachedBackground cannot find locally becomes
 * an AppImageEntry. Network and parse failures end in a shorter or empty list, not an exception.
 */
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
import avalon.media.AppImageEntry;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class downloads and collects the image file names from the server which
 * is to be used for creating to list on wallpaper store.
 * 
 */
@SuppressLint("DefaultLocale") @TargetApi(Build.VERSION_CODES.GINGERBREAD) public class AppImageLoader {
	PackageManager packageManager = null;

	/**
	 * Reports whether a file for the given name exists in CBackGroundsActivity.backgroundDir.
	 * Matching is by prefix on the lowercased name, and the match string is replaced by each file
	 * name that starts with it, so later files are compared against that longer name. For example,
	 * name "Sky" and a file "sky.png" give "sky" and then "sky.png", and the final isFile check
	 * returns true.
	 */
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
						// A file name shorter than three characters becomes the match string even
						// when it does not start with it.
						matchString = f.getName();
					}
				} catch (Exception e) {
					matchString = f.getName();
				}
			}
		} catch (Exception e) {
			// Reached when listing fails, for example when listFiles returns null for a missing
			// directory; the original name, not lowercased, is then checked directly.
			matchString = name;
		}
		files = new File(CBackGroundsActivity.backgroundDir + "/"
				+ matchString);

		if (files.isFile() && files.exists())
			return true;
		else
			return false;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD) public ArrayList<AppImageEntry> loadAppImages(
			Activity context) {
		packageManager = context.getPackageManager();
		String names[] = null;
		ArrayList<AppImageEntry> itemList = new ArrayList<AppImageEntry>();
		// The network calls below run on the calling thread; on Honeycomb and later, that thread's
		// StrictMode policy is set to permit everything, so those calls are not rejected there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		SoapObject Request = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		String SOAP_ACTION = "GetAppsData/GetAppsData";
		Request = new SoapObject("GetAppsData", "GetAppsData");

		// The service reads five named parameters, and only FolderName differs between this
		// request and the background request below.
		PropertyInfo thumbUserId = new PropertyInfo();
		thumbUserId.setName("UserId");
		thumbUserId.setValue(ServiceCredentials.userId);
		Request.addProperty(thumbUserId);
		PropertyInfo thumbPassword = new PropertyInfo();
		thumbPassword.setName("Password");
		thumbPassword.setValue(ServiceCredentials.password);
		Request.addProperty(thumbPassword);
		PropertyInfo thumbPackageId = new PropertyInfo();
		thumbPackageId.setName("PackageId");
		thumbPackageId.setValue(ServiceCredentials.packageId);
		Request.addProperty(thumbPackageId);
		PropertyInfo thumbFolderName = new PropertyInfo();
		thumbFolderName.setName("FolderName");
		thumbFolderName.setValue("Thumb");
		Request.addProperty(thumbFolderName);
		PropertyInfo thumbCallActionName = new PropertyInfo();
		thumbCallActionName.setName("CallActionName");
		thumbCallActionName.setValue("name");
		Request.addProperty(thumbCallActionName);

		envelope.setOutputSoapObject(Request);
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport;

		androidHttpTransport = new HttpTransportSE(ServiceCredentials.endpoint(
				"https://apps.wallpaperhub.example/AppDataAccessService.asmx?WSDL"));
		try {
			// Transport errors are only printed, and the code carries on to read whatever response
			// the envelope holds; any failure there is caught below.
			androidHttpTransport.call(SOAP_ACTION, envelope);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		// The thumbnail names are parsed but not used further.
		try {
			SoapObject response = (SoapObject) envelope.getResponse();
			String[] thumbNames = new String[response.getPropertyCount()];
			for (int i = 0; i < response.getPropertyCount(); i++) {
				// Strips everything from the last dot, so "sunset.jpg" becomes "sunset"; a name
				// with no dot makes substring throw, and the generic catch absorbs that.
				thumbNames[i] = response.getProperty(i).toString().substring(0,
						response.getProperty(i).toString().lastIndexOf("."));
			}
		} catch (SoapFault e) {

		} catch (NullPointerException e) {
			Log.e("main", "null pointer " + e);
		} catch (Exception e1) {

		}

		// *****************Background Images loading******************/

		SoapObject Request1 = null;
		SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(110);
		Request1 = new SoapObject("GetAppsData", "GetAppsData");

		PropertyInfo backgroundUserId = new PropertyInfo();
		backgroundUserId.setName("UserId");
		backgroundUserId.setValue(ServiceCredentials.userId);
		Request1.addProperty(backgroundUserId);
		PropertyInfo backgroundPassword = new PropertyInfo();
		backgroundPassword.setName("Password");
		backgroundPassword.setValue(ServiceCredentials.password);
		Request1.addProperty(backgroundPassword);
		PropertyInfo backgroundPackageId = new PropertyInfo();
		backgroundPackageId.setName("PackageId");
		backgroundPackageId.setValue(ServiceCredentials.packageId);
		Request1.addProperty(backgroundPackageId);
		PropertyInfo backgroundFolderName = new PropertyInfo();
		backgroundFolderName.setName("FolderName");
		backgroundFolderName.setValue("Background");
		Request1.addProperty(backgroundFolderName);
		PropertyInfo backgroundCallActionName = new PropertyInfo();
		backgroundCallActionName.setName("CallActionName");
		backgroundCallActionName.setValue("name");
		Request1.addProperty(backgroundCallActionName);

		envelope1.setOutputSoapObject(Request1);
		envelope1.dotNet = true;

		HttpTransportSE androidHttpTransport1;

		androidHttpTransport1 = new HttpTransportSE(ServiceCredentials.endpoint(
				"https://apps.wallpaperhub.example/AppDataAccessService.asmx?WSDL"));
		try {
			androidHttpTransport1.call(SOAP_ACTION, envelope1);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		try {
			SoapObject response1 = (SoapObject) envelope1.getResponse();
			names = new String[response1.getPropertyCount()];
			for (int i = 0; i < response1.getPropertyCount(); i++) {
				names[i] = response1.getProperty(i).toString().substring(0,
						response1.getProperty(i).toString().lastIndexOf("."));
			}
		} catch (SoapFault e) {
			// A SOAP fault or a null response leaves an empty array and so an empty result; any
			// other exception leaves names as it was, possibly still null.
			names = new String[0];
		} catch (NullPointerException e) {
			Log.e("main", "null pointer " + e);
			names = new String[0];
		} catch (Exception e1) {

		}

		try {
			// If names is still null, names.length throws, and the catch returns the list as built
			// so far, which here is empty.
			for (int i = 0; i < names.length; i++) {

				// Only backgrounds missing from local storage are offered, so wallpapers already
				// saved drop out of the list.
				if (!hasCachedBackground(names[i])) {
					// Each entry takes the background image address first and the thumbnail
					// address second, both built from the package id and the name with a .png
					// suffix.
					itemList.add(new AppImageEntry(ServiceCredentials.endpoint(
							"http://apps.wallpaperhub.example/admin/apps/"
									+ ServiceCredentials.packageId
									+ "/Background/" + names[i] + ".png"),
							ServiceCredentials.endpoint("http://apps.wallpaperhub.example/admin/apps/"
									+ ServiceCredentials.packageId + "/Thumb/"
									+ names[i] + ".png")));
				}
			}
		} catch (Exception e) {

		}
		return itemList;
	}
}
