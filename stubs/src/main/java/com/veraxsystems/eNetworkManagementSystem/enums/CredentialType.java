/* Stand-in for the Verax NMS API: the host program that loads this plug-in. */
package com.veraxsystems.eNetworkManagementSystem.enums;

public enum CredentialType {
	NO_CREDENTIAL
}
