package com.tencent.webnet;

/**
 * Stand-in for the SDK's answer to a pre-billing query (WebNetInterface.PreSMSBillingPoint):
 * whether the charge point can be billed, and a text for the pay screen.
 */
public class PreSMSReturn {
	public String m_contents;
	public boolean m_bSuccess;

	public PreSMSReturn() {
	}
}
