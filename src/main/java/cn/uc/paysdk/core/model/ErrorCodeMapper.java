/*
 * Translates a server error-code string into the SDK's integer error code by case-insensitive
 * comparison against a fixed list of names.
 */
package cn.uc.paysdk.core.model;

public class ErrorCodeMapper {

	/**
	 * Unknown codes fall through to -1, the same value as SYSTEM_ERROR, so the result can't tell
	 * the two apart. A null argument throws NullPointerException at the first comparison. Two
	 * pairs of names share a value: both verify failures give 3, and both certification codes give
	 * 4110.
	 */
	public static int mapErrorCode(String error_code)
	{
		int ret = -1;
		if(error_code.equalsIgnoreCase("SYSTEM_ERROR"))
		{
			ret = -1;
		}else if(error_code.equalsIgnoreCase("INVALID_REQUEST_IP"))
		{
			ret = -2;
		}else if(error_code.equalsIgnoreCase("INVALID_REQUEST_PARAM"))
		{
			ret = -3;
		}else if(error_code.equalsIgnoreCase("INVALID_SERVICE"))
		{
			ret = -4;
		}else if(error_code.equalsIgnoreCase("INVALID_VERSION"))
		{
			ret = -5;
		}else if(error_code.equalsIgnoreCase("INVALID_APP"))
		{
			ret = -6;
		}else if(error_code.equalsIgnoreCase("INVALID_OPEN_INFO"))
		{
			ret = -7;
		}else if(error_code.equalsIgnoreCase("INVALID_SIGN"))
		{
			ret = -9;
		}else if(error_code.equalsIgnoreCase("INVALID_SECURE_MODE"))
		{
			ret = -8;
		}else if(error_code.equalsIgnoreCase("INVALID_GAME_ID"))
		{
			ret = 4107;
		}else if(error_code.equalsIgnoreCase("PARTNER_ERROR"))
		{
			ret = -10;
		}else if(error_code.equalsIgnoreCase("DUPLICATE_TRADE_ID"))
		{
			ret = 4108;
		}else if(error_code.equalsIgnoreCase("SID_VERRIFY_FAILED")
				|| error_code.equalsIgnoreCase("ST_VERRIFY_FAILED"))
		{
			ret = 3;
		}else if(error_code.equalsIgnoreCase("UN_CERTIFICATION")
				|| error_code.equalsIgnoreCase("UNDER_AGE_OVER_LIMIT"))
		{
			ret = 4110;
		}
		return ret;
	}
}
