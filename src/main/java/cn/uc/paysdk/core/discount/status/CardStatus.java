package cn.uc.paysdk.core.discount.status;

import cn.uc.paysdk.core.control.PayCtrlFilter;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.paytype.upay.direct.UPayErrors;
import cn.uc.paysdk.core.privilege.Privilege;
import cn.uc.paysdk.core.privilege.ReduceEvent;
import cn.uc.paysdk.core.privilege.ReduceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide pay-method state of the current order: the supported methods, the Huabei switch,
 * the U-point balance status, the last-used and preselected pay type, the bank card id, and the
 * pay methods' reductions from the reduce events ReduceInfo stores.
 */
public class CardStatus {

	/** Huabei may be offered ("can_use_huabei" = "Y" in the pre-pay reply). */
	public static volatile boolean huabeiEnabled = false;

	/** Pay type of the category the player used last, may be null. */
	public static volatile String lastPayType = null;

	/** Bind id of the bank card chosen for this order, "" when none. */
	public static volatile String bankCardId = "";

	/** Null until first set. */
	private static volatile List<PayMethod> supportedMethods = null;

	/** 0 when U-point can pay the order, otherwise a UPayErrors code. */
	private static volatile int upointBalanceStatus = UPayErrors.ERR_NO_UPOINT_ACCOUNT;

	/** Pay type forced by the merchant, preselected by the page. */
	private static volatile String selectedPayType = null;

	private CardStatus() {
	}

	public static List<PayMethod> getSupportedMethods() {
		return supportedMethods;
	}

	public static void setSupportedMethods(List<PayMethod> methods) {
		supportedMethods = methods;
	}

	/**
	 * Recomputes the state derived from the order: writes the supported method names into the
	 * order's pay methods ("a,b", "" when none), recomputes the U-point status, and drops the
	 * preselection of an earlier order.
	 */
	public static void refresh(PayParam param) {
		selectedPayType = null;
		int status = UPayErrors.ERR_NO_UPOINT_ACCOUNT;
		if (param != null) {
			List<PayMethod> methods = supportedMethods;
			if (methods != null) {
				StringBuilder names = new StringBuilder();
				for (PayMethod method : methods) {
					if (names.length() > 0) {
						names.append(',');
					}
					names.append(method.getName());
				}
				param.setPayMethods(names.toString());
			} else if (param.getPayMethods() == null) {
				param.setPayMethods("");
			}
			try {
				status = UPayErrors.checkAmount(param.getOrderAmount());
			} catch (RuntimeException e) {
				status = UPayErrors.ERR_ABNORMAL_STATUS;
			}
		}
		upointBalanceStatus = status;
	}

	public static int getUpointBalanceStatus() {
		return upointBalanceStatus;
	}

	/** True if any of the pay types has a discount. */
	public static boolean isDiscountEnabled(String[] payTypes) {
		if (payTypes != null) {
			for (String payType : payTypes) {
				if (payType != null && payType.length() > 0 && ReduceInfo.hasDiscount(payType, false)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The merchant-forced pay type when it is in the list and selectable, otherwise the first
	 * selectable type of the list; null when none is.
	 */
	public static String firstSelectable(List<String> payTypes) {
		if (payTypes == null) {
			return null;
		}
		String selected = selectedPayType;
		if (selected != null && payTypes.contains(selected) && isSelectable(selected)) {
			return selected;
		}
		for (String payType : payTypes) {
			if (isSelectable(payType)) {
				return payType;
			}
		}
		return null;
	}

	/**
	 * The type is supported, and is not Huabei while Huabei is off, nor U-point while the balance
	 * cannot pay.
	 */
	public static boolean isSelectable(String payType) {
		PayMethod method = PayMethod.findByName(payType);
		if (method == null) {
			return false;
		}
		List<PayMethod> methods = supportedMethods;
		if (methods != null && !methods.contains(method)) {
			return false;
		}
		if (method == PayMethod.HUABEI && !huabeiEnabled) {
			return false;
		}
		if (method == PayMethod.UPOINTER_PAY_102 && upointBalanceStatus != UPayErrors.STATUS_OK) {
			return false;
		}
		return true;
	}

	/** The selectable subset of the given methods. */
	public static List<PayMethod> filterCards(List<PayMethod> methods) {
		List<PayMethod> result = new ArrayList<PayMethod>();
		if (methods != null) {
			for (PayMethod method : methods) {
				if (isSelectable(method.getName())) {
					result.add(method);
				}
			}
		}
		return result;
	}

	/** The first supported method whose parent category id matches, or null. */
	public static PayMethod findPayMethod(String categoryId) {
		List<PayMethod> methods = supportedMethods;
		if (methods == null || categoryId == null) {
			return null;
		}
		for (PayMethod method : methods) {
			if (method.getParent() != null && categoryId.equals(method.getParent().getCategoryId())) {
				return method;
			}
		}
		return null;
	}

	public static void markSelected(String payType) {
		selectedPayType = payType;
	}

	/** The operator SMS method when it is the only supported method, otherwise null. */
	public static PayMethod getSmsPayMethod() {
		List<PayMethod> methods = supportedMethods;
		if (methods != null && methods.size() == 1 && PayCtrlFilter.isOperatorMethod(methods.get(0))) {
			return methods.get(0);
		}
		return null;
	}

	/**
	 * Gives each pay method the best reduction among the events of the current order for its
	 * category (empty main_pays: every category), or none.
	 */
	public static synchronized void save(List<ReduceEvent> events) {
		for (PayMethod method : PayMethod.values()) {
			Privilege best = null;
			String category = method.getParent() == null ? null : method.getParent().getCategoryId();
			if (category != null && events != null) {
				for (ReduceEvent event : events) {
					String mainPays = event.getMainPays();
					if ((mainPays == null || mainPays.length() == 0 || mainPays.contains(category))
							&& (best == null || event.getPrivilege().getValue() > best.getValue())) {
						best = event.getPrivilege();
					}
				}
			}
			method.setPrivilege(best);
		}
	}

	/** Takes the reductions off the pay methods; the methods and flags stay. */
	public static void clear() {
		save(null);
	}
}
