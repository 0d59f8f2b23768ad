/*
 * Maps two-digit response status codes to constants and back.
 */
package cn.uc.paysdk.core.model;

public enum ResponseStatus {
	SUCCESSFUL("00"),FAILURE("01"),NOT_RESP("02");
	
	private String code;
	
	private ResponseStatus(String code){
		this.code = code;
	}
	
	public String getCode(){
		return code;
	}
	
	/**
	 * Matches against the code, not the constant name, because toString returns the code: "01"
	 * gives FAILURE, while "FAILURE" gives null.
	 */
	public static ResponseStatus fromCode(String code)
	{
		ResponseStatus[] codes = ResponseStatus.values();
		for(ResponseStatus status:codes)
		{
			if(code.equalsIgnoreCase(status.toString()))
			{
				return status;
			}
		}
		return null;
	}
	
	@Override
	public String toString(){
		return code;
	}

}
