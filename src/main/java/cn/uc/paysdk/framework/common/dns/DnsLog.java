/*
 * A mutable record of one lookup's outcome. Fields start as false and empty strings, so an unset
 * record reads as a failure with no detail.
 */
package cn.uc.paysdk.framework.common.dns;

/**
 * 一次请求的HTTPDNS结果记录（"ucdns"日志）
 */
public class DnsLog {

	private boolean success = false;
	private String detail = "";
	private String reason = "";

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
