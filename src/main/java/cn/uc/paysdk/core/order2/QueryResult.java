/*
 * Carries an order query's outcome, a success flag plus an error code and message, to the Callback
 * that maps it to a PayCallback result code and Bundle. errorCode is set only in the constructor.
 */
package cn.uc.paysdk.core.order2;

public class QueryResult {
	private boolean success;
	private String message;
	private String errorCode;

	public QueryResult(boolean success, String errorCode, String message) {
		this.errorCode = errorCode;
		this.success = success;
		this.message = message;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getErrorCode() {
		return this.errorCode;
	}
}
