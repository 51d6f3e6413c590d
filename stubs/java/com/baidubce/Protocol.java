/*
 * Stand-in for the cloud storage SDK's transport protocols.
 */
package com.baidubce;

public enum Protocol {
    HTTP, HTTPS
}
