/*
 * Checked exception carrying an IabResult. Every constructor ends in the (IabResult, Exception)
 * one, which uses the result's message as the exception message and keeps the result for
 * getResult().
 */
package org.belbevio.WifiManager;

public class BillingException extends Exception {
	IabResult result;

	public BillingException(IabResult result) {
		this(result, (Exception) null);
	}

	public BillingException(int response, String message) {
		this(new IabResult(response, message));
	}

	public BillingException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		result = r;
	}

	public BillingException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	public IabResult getResult() {
		return result;
	}
}
