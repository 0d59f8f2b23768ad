/*
 * Stores the encrypted channel list in private preferences and uses it to classify the current
 * channel as "SELF" or "OTHER". When no list is stored, classifyChannel falls back to an encrypted
 * asset chosen by the channel id prefix. saveChannelList persists a new list and then immediately
 * recomputes AppConfig.channelType.
 */
package cn.uc.paysdk.core.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.uc.paysdk.core.utils.IoUtil;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.crypto.Base64Codec;
import cn.uc.paysdk.framework.common.crypto.CryptoUtil;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.config.AppConfig;

import java.io.Closeable;
import java.io.InputStream;
import java.util.ArrayList;

public class ChannelListStore {

	public static final String CHANNEL_LIST_KEY = "channellist";
	public static final String DEFAULT_IMAGE_DIR = "UCPaySDK/res/images/";

	/**
	 * Preferences hold Base64 of the encrypted text. When the decoded bytes are empty, the raw
	 * stored string is returned unchanged. Any decode or decrypt failure yields "".
	 */
	public static String getChannelList(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				CHANNEL_LIST_KEY, Context.MODE_PRIVATE);
		String chnls = "";
		try {
			chnls = sharedPreferences.getString(CHANNEL_LIST_KEY, "");
			byte[] bytes = Base64Codec.decode(chnls);
			if (bytes.length > 0)
				chnls = CryptoUtil.decrypt(bytes);
		} catch (Exception e) {
			chnls = "";
		}
		return chnls;
	}

	public static void saveChannelList(Context context, String channellist) {
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					CHANNEL_LIST_KEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(CHANNEL_LIST_KEY,
					Base64Codec.encode(CryptoUtil.encrypt(channellist)));
			editor.commit();
			// With the channel list feature disabled, the type is forced to "OTHER" and
			// classification is skipped; the list is still saved first.
			if (!AppConfig.channelListEnabled) {
				AppConfig.channelType = "OTHER";
				return;
			}
			AppConfig.channelType = classifyChannel(context, PaySdk.channelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readDefaultChannelList() {
		String result = "";
		InputStream is = null;
		try {
			// The first two characters of the channel id pick an asset subfolder; for example,
			// "AB123" reads DEFAULT_IMAGE_DIR + "AB/channellist". An id shorter than two
			// characters reads the file directly under DEFAULT_IMAGE_DIR.
			String channelCode = "";
			if (PaySdk.channelId.length() >= 2)
				channelCode = PaySdk.channelId.substring(0, 2) + "/";
			is = PaySdk.appContext.getAssets().open(
					DEFAULT_IMAGE_DIR + channelCode + CHANNEL_LIST_KEY);
			if (is != null) {
				byte[] bs = IoUtil.toByteArray(is);
				if (bs.length > 0) {
					result = CryptoUtil.decrypt(bs);
				}
			}
		} catch (Exception e) {
			// A missing asset or a decrypt failure leaves result as "", so classification then
			// finds no entries and returns "OTHER".
			Logger.logInfo("channelList", "channelList",
					"no default file");
		} finally {
			IoUtil.closeQuietly((Closeable) is);
		}

		return result;
	}

	/**
	 * Splits on commas and trims each entry. Entries that start with "-" form the exclude list
	 * with the dash removed; all other entries form the include list. For example, "A1,-B2, C3"
	 * gives ["B2"] for exclude and ["A1","C3"] for include.
	 */
	private static String[] splitChannels(String channellist,
			boolean isExcludeList) {
		ArrayList<String> chnlist = new ArrayList<>();
		if (channellist == null || channellist.trim().length() <= 0) {
			return chnlist.toArray(new String[] {});
		}

		String[] split = channellist.split(",");
		for (String string : split) {
			string = string.trim();
			if (TextUtils.isEmpty(string) || string.length() <= 0) {
				continue;
			}

			if (isExcludeList) {
				if (string.startsWith("-")) {
					chnlist.add(string.substring(1));
				}
			} else if (!string.startsWith("-")) {
				chnlist.add(string);
			}
		}

		String[] retChnArrry = new String[chnlist.size()];
		for (int i = 0; i < chnlist.size(); i++) {
			retChnArrry[i] = chnlist.get(i);
		}

		return retChnArrry;
	}

	public static String classifyChannel(Context context, String channelId) {
		// The list is upper-cased, but channelId is compared as given.
		String chnls = getChannelList(context).toUpperCase();

		if (TextUtils.isEmpty(chnls) || chnls.trim().length() == 0)
			chnls = readDefaultChannelList().toUpperCase();

		// Any exclude entry makes the include entries irrelevant: a channel id starting with an
		// excluded prefix is "OTHER", and every other id is "SELF". With "A1,-B2", "B2x" gives
		// OTHER and "Z9" gives SELF.
		String[] splits = splitChannels(chnls, true);
		if (splits.length > 0) {
			for (String string : splits) {
				if (channelId.startsWith(string)) {
					return "OTHER";
				}
			}

			return "SELF";
		}

		// Without exclude entries, only an id starting with an included prefix is "SELF"; an empty
		// list therefore always gives "OTHER".
		splits = splitChannels(chnls, false);
		for (String self : splits) {
			if (channelId.startsWith(self)) {
				return "SELF";
			}
		}

		return "OTHER";
	}

}
