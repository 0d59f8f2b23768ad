/*
 * Maps each PayMethod to a one-character channel code string through a chain of per-family
 * predicates. channelOf tries the predicates in a fixed order and returns the code of the first
 * family that claims the method, so a method listed in two predicates would take the earlier one's
 * code. Each predicate is a switch over the enum and answers false for anything it does not list.
 */
package cn.uc.paysdk.core.model;

public class ChannelCodes {
	public static final String UPOINTER = "1";
	public static final String CARD = "3";
	public static final String ALIPAY = "2";
	public static final String BANK = "4";
	public static final String OPERATOR = "5";
	public static final String WECHAT = "6";
    public static final String QQ="7";
	
	/**
	 * Returns "" for null and for methods that no predicate claims, such as HUABEI or
	 * PURE_DISCOUNT. For example, ALIPAY_BANK is not listed in isAlipay but is listed in isBank,
	 * so it yields "4".
	 */
	public static String channelOf(PayMethod method)
	{
		String ret = "";
		if(method != null)
		{
			if(isOperator(method))
			{
				ret = OPERATOR;
			}else if(isAlipay(method))
			{
				ret = ALIPAY;
			}else if(isBank(method))
			{
				ret = BANK;
			}else if(isWechat(method))
			{
				ret = WECHAT;
			}else if(isCard(method))
			{
				ret = CARD;
			}else if(isUpointer(method))
			{
				ret = UPOINTER;
			}else if(isQq(method)){
            	ret = QQ;
            }
		}
		return ret;
	}
	
	/**
	 * Every predicate switches on its argument directly, so it needs a non-null method: a switch
	 * on a null enum throws NullPointerException, and only channelOf checks for null first.
	 */
	public static boolean isCard(PayMethod method){
		boolean ret = false;
		switch(method)
		{
		case CARD_301_MOBILE:
			ret = true;
			break;
		case CARD_302_UNICOM:
			ret = true;
			break;
		case CARD_303_TELECOM:
			ret = true;
			break;
		case CARD_PAY_UNIFY: 
			ret = true;
			break;
		}
		
	    return ret;
	}
	
	public static boolean isUpointer(PayMethod method){
		boolean ret = false;
		switch(method)
		{
		case UPOINTER_PAY_102:
			ret = true;
			break;
		}
		
	    return ret;
	}
	
	public static boolean isOperator(PayMethod method){
		
	    boolean ret = false;
	    switch(method)
	    {
	    case OPERATOR_CHINA_MOBILE:
	    	ret = true;
	    	break;
	    case OPERATOR_CHINA_TELECOM:
	    	ret = true;
	    	break;
	    case OPERATOR_CHINA_UNICOM:
	    	ret = true;
	    	break;
	    case SMS_UNIFY:
	    	ret = true;
	    	break;
	    }
	    return ret;
    }
	
	public static boolean isAlipay(PayMethod method){
		boolean ret = false;
		switch(method)
		{
		case ALIPAY_207:
			ret = true;
			break;
		case ALIPAY_211:
			ret = true;
			break;
		}
		
		return ret;
	}
	
	public static boolean isBank(PayMethod method)
	{
		boolean ret = false;
		switch(method)
		{
		case BANK:
			ret = true;
		    break;
		case ALIPAY_BANK:
			ret = true;
			break;
		}
		return ret;
	}
	
	public static boolean isWechat(PayMethod method){
		boolean ret = false;
		switch(method)
		{
		case WECHAT:
			ret = true;
			break;
		case NOW_WECHAT_SDK:
			ret = true;
			break;
		case WECHAT_H5PAY:
			ret=true;
			break;
		}
		return ret;
	}
	
	public static boolean isQq(PayMethod method){

		boolean ret = false;
		switch(method)
		{
		case QQ_H5PAY:
			ret = true;
			break;
	
		}
		return ret;
}
}
