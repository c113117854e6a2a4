/*
 * Stand-in for the cartoon SMS purchase SDK's iap.xml reader, which can't be had here:
 * reads iap.xml from the app's assets.
 */
package sms.purchasesdk.cartoon.file;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import sms.purchasesdk.cartoon.util.GlobalConfig;

public final class IapFileReader {
	/** The file's text, or null when it can't be read. */
	public String readIapXml() {
		try {
			InputStream in = GlobalConfig.getContext().getAssets().open("iap.xml");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
