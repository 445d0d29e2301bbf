/* Stand-in for the Verax NMS API: the host program that loads this plug-in. */
package com.veraxsystems.eNetworkManagementSystem.core.exception;

public class VxUnexpectedValueException extends VxGeneralException {
	private static final long serialVersionUID = 1L;

	public VxUnexpectedValueException(String message, String value) {
		super(message, null);
	}
}
