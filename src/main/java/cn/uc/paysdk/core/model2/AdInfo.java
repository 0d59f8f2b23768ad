/*
 * Turns server JSON into ad-space entries and picks one ad for a space from the static cache.
 * fromJson builds an entry and flags hasIndexSpace, but it does not add the entry to cache.
 * loadBySpace reads only entries already in cache: pickAds selects one raw ad string, and
 * loadBySpace then parses its id and URL-decoded content. spaceForPayType maps a payment method
 * name to one of the eight space names, so callers can chain it into loadBySpace. clearCache
 * empties the list but leaves hasIndexSpace unchanged.
 */
package cn.uc.paysdk.core.model2;

import android.text.TextUtils;

import cn.uc.paysdk.core.model.PayMethod;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {

	public static final String AD_INFO_KEY = "ad_info";
	public static final String AD_SPACE_KEY = "ad_space";
	public static final String ADS_KEY = "ads";
	public static final String ID_KEY = "id";
	public static final String CONTENT_KEY = "content";

	public static final String INDEX_SPACE = "ugc_psdk_index";
	public static final String UGC_SPACE_1 = "ugc_psdk_1";
	public static final String UGC_SPACE_2 = "ugc_psdk_2";
	public static final String UGC_SPACE_3 = "ugc_psdk_3";
	public static final String UGC_SPACE_4 = "ugc_psdk_4";
	public static final String UGC_SPACE_5 = "ugc_psdk_5";
	public static final String UGC_SPACE_6 = "ugc_psdk_6";
	public static final String UGC_SPACE_7 = "ugc_psdk_7";
	public static final String UGC_SPACE_8 = "ugc_psdk_8";

	/**
	 * Set once any parsed space contains the index space name; nothing shown here sets it back to
	 * false.
	 */
	public static boolean hasIndexSpace = false;

	public static ArrayList<AdInfo> cache = new ArrayList<AdInfo>();

	private String space;
	/**
	 * Raw JSON array text in which each element is itself a JSON object string holding id and
	 * content.
	 */
	private String ads;
	private String adId;
	private String content;

	public String getSpace() {
		return space;
	}

	public void setSpace(String adSpace) {
		this.space = adSpace;
	}

	public String getAds() {
		return ads;
	}

	public void setAds(String adContent) {
		this.ads = adContent;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adID) {
		this.adId = adID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String adContent) {
		this.content = adContent;
	}

	/**
	 * Throws JSONException when ad_space or ads is missing, so the caller never gets a half-filled
	 * entry.
	 */
	public static AdInfo fromJson(JSONObject jsonObject) throws JSONException {
		AdInfo info = new AdInfo();
		String space = jsonObject.getString(AD_SPACE_KEY);
		info.setSpace(space);
		if (space.contains(INDEX_SPACE)) {
			hasIndexSpace = true;
		}
		info.setAds(jsonObject.getString(ADS_KEY));
		return info;
	}

	/**
	 * Always returns a non-null AdInfo. adId and content stay null when no ad matches, the ad
	 * string is empty or parsing or decoding fails, because the exception is only printed.
	 */
	public static AdInfo loadBySpace(String space) {
		AdInfo info = new AdInfo();
		try {
			String ads = pickAds(space);
			if (!TextUtils.isEmpty(ads)) {
				JSONObject body = new JSONObject(ads);
				String content = body.getString(CONTENT_KEY);
				info.adId = body.getString(ID_KEY);
				// Content is stored URL-encoded; for example "a%20b" becomes "a b".
				info.content = URLDecoder.decode(content, "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	// Searching stops only at a matching space with more than one ad; otherwise later matches may override the result.
	private static String pickAds(String space) {
		String ret = "";
		if (!TextUtils.isEmpty(space)) {
			for (AdInfo adsInfo : cache) {
				// Matching is by substring, so a cached space string that contains the requested
				// name also matches.
				if (adsInfo.getSpace().contains(space)) {
					try {
						JSONArray array = new JSONArray(adsInfo.ads);
						ret = array.getString(0);
						if (array.length() > 1) {
							Random rander = new Random();
							int index = rander.nextInt(array.length());
							ret = array.getString(index);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Returns "" for an empty name, a name PayMethod does not recognise, or a method with no case
	 * below. For example, CARD_302_UNICOM gives ugc_psdk_3.
	 */
	public static String spaceForPayType(String payType) {
		String result = "";
		if (TextUtils.isEmpty(payType)) {
			return result;
		}

		PayMethod payMethod = PayMethod.findByName(payType);
		if (payMethod == null) {
			return result;
		}
		switch (payMethod) {
		case UPOINTER_PAY_102:
			result = UGC_SPACE_1;
			break;
		case ALIPAY_207:
			result = UGC_SPACE_2;
			break;
		case CARD_301_MOBILE:
		case CARD_302_UNICOM:
		case CARD_303_TELECOM:
		case CARD_PAY_UNIFY:
			result = UGC_SPACE_3;
			break;
		case BANK:
		case ALIPAY_BANK:
			result = UGC_SPACE_4;
			break;
		case OPERATOR_CHINA_MOBILE:
		case OPERATOR_CHINA_UNICOM:
		case OPERATOR_CHINA_TELECOM:
		case SMS_UNIFY:
			result = UGC_SPACE_5;
			break;
		case NOW_WECHAT_SDK:
		case WECHAT_H5PAY:
			result = UGC_SPACE_6;
			break;
		case QQ_H5PAY:
			result = UGC_SPACE_7;
			break;
		case HUABEI:
			result = UGC_SPACE_8;
			break;
		default:
			break;
		}

		return result;
	}

	public static void clearCache() {
		if (cache != null) {
			cache.clear();
		}
	}
}
