/*
 * Carries an SGThirdPartyError and an optional message for third-party calls. getErrorCode returns
 * the enum ordinal, so numeric codes follow the declaration order in SGThirdPartyError: SUCCESS is
 * 0, FAIL is 1, JSON_PARSE_ERROR is 2.
 */
package com.ixderia.thirdparty;

public class SGThirdPartyException extends Exception {
	private static final long serialVersionUID = 1L;
	
	protected SGThirdPartyError errorCode;
	protected String errorMessage = null;
	
	public SGThirdPartyException(SGThirdPartyError code) {
		errorCode = code;
    }

    public SGThirdPartyException(SGThirdPartyError code, String message) {
    	this.errorCode = code;
    	this.errorMessage = message;
    }
    
    /**
     * Wrapping any exception records FAIL and keeps only its message. If that message is null,
     * getMessage falls back to "api call fail".
     */
    public SGThirdPartyException(Exception e){
        errorCode = SGThirdPartyError.FAIL;
    	errorMessage = e.getMessage();
    }

    /**
     * Reordering SGThirdPartyError constants changes every code reported here.
     */
    public int getErrorCode() {
        return errorCode.ordinal();
    }

    @Override
    public String getMessage() {
        String message = "";
        // An explicit message, even an empty one, wins over the per-code text.
        if(null != errorMessage)
        {
            message = errorMessage;
        }
        else
        {
            switch (errorCode)
            {
                case SUCCESS:
                {
                    message = "";
                }
                break;
                case FAIL:
                {
                    message = "api call fail";
                }
                break;
                case JSON_PARSE_ERROR:
                {
                    message = "json parse error";
                }
                break;
                // The Facebook and Sina Weibo codes all land here and read "unknow error".
                default:
                {
                    message = "unknow error";
                }
                break;
            }
        }
        return message;
    }
}
