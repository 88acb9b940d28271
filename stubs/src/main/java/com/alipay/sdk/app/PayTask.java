// Stand-in for the Alipay SDK's PayTask, a billing stand-in: no payment service is reached here,
// so pay() answers unpaid (resultStatus 4000). Only code in this package can set paid, and the
// main code has none: a test alone, from com.alipay.sdk.app among the tests, may set it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** Called on a worker thread; answers "resultStatus={..};memo={..};result={..}". */
	public String pay(String payInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={success=\"true\"}";
		}
		return "resultStatus={4000};memo={no payment service on this device};result={}";
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in";
	}
}
