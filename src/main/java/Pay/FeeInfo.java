package Pay;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Fee data from an asset: app id and app key on the root element, one pay code per index.
 */
public class FeeInfo {
	private String appId = "";
	private String appKey = "";
	private SparseArray<String> payCodes = new SparseArray<String>();

	public void load(Context context, String fileName) {
		try (InputStream in = context.getAssets().open(fileName)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("feedata".equals(parser.getName())) {
					appId = parser.getAttributeValue(null, "appid");
					appKey = parser.getAttributeValue(null, "appkey");
				} else if ("fee".equals(parser.getName())) {
					payCodes.put(Integer.parseInt(parser.getAttributeValue(null, "index")),
							parser.getAttributeValue(null, "paycode"));
				}
			}
		} catch (Exception e) {
			Log.e("FeeInfo", "cannot read " + fileName, e);
		}
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	/** The pay code of an index, or "" when it has none. */
	public String getPayCode(int index) {
		return payCodes.get(index, "");
	}
}
