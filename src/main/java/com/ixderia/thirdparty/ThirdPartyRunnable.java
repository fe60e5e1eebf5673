/*
 * Base for tasks that report to a ThirdPartyCallback. Subclasses override run and report through
 * finish or one of the error overloads. Each overload builds an SGThirdPartyException and forwards
 * its ordinal code and message. When no callback was given, finish and every error overload report
 * nothing.
 */
package com.ixderia.thirdparty;

import android.app.Activity;

public abstract class ThirdPartyRunnable implements Runnable {
	protected Activity activity = null;
	protected ThirdPartyCallback callback = null;
	
	public ThirdPartyRunnable(Activity act, ThirdPartyCallback callback) {
		this.activity = act;
		this.callback = callback;
	}
	
	/**
	 * The default does nothing, so a subclass that never overrides run never reports.
	 */
	public void run() {
		
	};
		
	public void finish(String result) {
		if(null != this.callback) this.callback.onCompleted(result);
	}
	
	public void error(SGThirdPartyException e) {
		if(null != this.callback) {
			// A null exception is reported as FAIL, code 1, with "api call fail".
			if(null == e) e = new SGThirdPartyException(SGThirdPartyError.FAIL);
			this.callback.onError(e.getErrorCode(), e.getMessage());
		}
	}
	
	public void error(SGThirdPartyError code) {
		SGThirdPartyException e = new SGThirdPartyException(code);
		this.error(e);
	}
	
	public void error(SGThirdPartyError code, String message) {
        SGThirdPartyException e = new SGThirdPartyException(code, message);
        this.error(e);
    }
	
	public void error(Exception e){
        SGThirdPartyException ee = new SGThirdPartyException(e);
        this.error(ee);
    }
}
