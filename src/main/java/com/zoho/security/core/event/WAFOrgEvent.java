/*
 * Holds the severity levels an Attack can carry.
 */
package com.zoho.security.core.event;

public class WAFOrgEvent {
    public enum SEVERITY_TYPE { HIGH, LOW }
}
