/*
 * Enumerates payment methods, each with a server-side name string and a PayCategory built from a
 * category code string. findByName resolves a name to its constant by a case-insensitive scan, and
 * isSupported builds on it to accept only a fixed subset. Each constant also carries a mutable
 * parent category and privilege. Because enum constants are single shared instances, setting
 * either one on a constant affects every user of that constant in the process.
 */
package cn.uc.paysdk.core.model;

import android.text.TextUtils;

import cn.uc.paysdk.core.preprocess.PayCategory;
import cn.uc.paysdk.core.privilege.Privilege;

public enum PayMethod {
    QQ_H5PAY("212",new PayCategory<>("7")),//QQ H5支付
    WECHAT_H5PAY("210",new PayCategory<>("6")),//微信H5支付
    UPOINTER_PAY_102("102",new PayCategory<>("1")),
    CARD_PAY_UNIFY("3",new PayCategory<>("3")),
    CARD_301_MOBILE("301",new PayCategory<>("3")),
    CARD_302_UNICOM("302",new PayCategory<>("3")),
    CARD_303_TELECOM("303",new PayCategory<>("3")),
    OPERATOR_CHINA_MOBILE("305",new PayCategory<>("5")),
    OPERATOR_CHINA_UNICOM("306",new PayCategory<>("5")),
    OPERATOR_CHINA_TELECOM("307",new PayCategory<>("5")),
    SMS_UNIFY("30",new PayCategory<>("5")),
    ALIPAY_207("207",new PayCategory<>("2")),
    ALIPAY_211("211",new PayCategory<>("2")),
    HUABEI("213",new PayCategory<>("8")),//花呗
    ALIPAY_BANK("800",new PayCategory<>("2")),
    BANK("519",new PayCategory<>("4")),
WECHAT("208",new PayCategory<>("6")),
NOW_WECHAT_SDK("209",new PayCategory<>("6")),
    PURE_DISCOUNT("pure_discount",new PayCategory<>("-1")),
    ;

    private final String mName;
    /**
     * Starts null and is assigned only through setPrivilege, and it is shared by every holder of
     * this constant.
     */
    private Privilege privilege;
    /**
     * Set by the constructor and replaceable through setParent.
     */
    private PayCategory<?> parent =null;

    PayMethod(String name_enum, PayCategory parent) {
        this.mName = name_enum;
        this.parent= parent;
    }

    public String getName() {
        return mName;
    }
    
    /**
     * Unknown, empty or null names give false because findByName returns null for them. Of the
     * known methods, only CARD_PAY_UNIFY, SMS_UNIFY and PURE_DISCOUNT fall to the default and are
     * rejected, so for example isSupported("305") is true while isSupported("30") is false.
     */
    public static boolean isSupported(String mehodStr){
    	boolean ret = false;
    	PayMethod method = PayMethod.findByName(mehodStr);
    	if(method != null)
    	{
    		switch(method){
        	case OPERATOR_CHINA_MOBILE:
        		ret = true;
        		break;
        	case OPERATOR_CHINA_UNICOM:
        		ret = true;
        		break;
        	case OPERATOR_CHINA_TELECOM:
        		ret = true;
        		break;
        	case CARD_301_MOBILE:
        		ret = true;
        		break;
        	case CARD_302_UNICOM:
        		ret = true;
        		break;
        	case CARD_303_TELECOM:
        		ret = true;
        		break;
        	case ALIPAY_207:
        		ret = true;
        		break;
        	case ALIPAY_211:
        		ret = true;
        		break;
        	case ALIPAY_BANK:
        		ret = true;
        		break;
        	case BANK:
        		ret = true;
        		break;
        	case WECHAT:
        		ret = true;
        		break;
        	case NOW_WECHAT_SDK:
        		ret = true;
        		break;
            case WECHAT_H5PAY:
                ret = true;
                break;
            case UPOINTER_PAY_102:
        		ret = true;
        		break;
            case QQ_H5PAY:
                ret = true;
                break;
        	case HUABEI:
        		ret = true;
        		break;
    		default:
    		  	ret = false;			
    		}
    	}
    	return ret;
    }

    /**
     * Returns the first constant, in declaration order, whose name equals the argument ignoring
     * case, or null for null, empty or unmatched input; for example, findByName("PURE_DISCOUNT")
     * gives PURE_DISCOUNT.
     */
    public static PayMethod findByName(String name)
    {
        if(!TextUtils.isEmpty(name))
        {
            for(PayMethod method:PayMethod.values())
            {
                if(name.equalsIgnoreCase(method.getName())){
                    return method;
                }
            }
        }
        return null;
    }
    public PayCategory<?> getParent(){
        return parent;
    }

    public void setParent(PayCategory<?> parent){
        this.parent =parent;
    }

    public void setPrivilege(Privilege pvg){
        this.privilege=pvg;
    }
    public Privilege getPrivilege(){
        return this.privilege;
    }

    @Override
    public String toString() {
        return "PayMethod{" +
                "mName='" + mName +  '\'' +
                ", privilege=" + privilege +
                ", mParent=" + parent +
                '}';
    }
}
