/*
 * Stand-in for a part listed by the service: number a, ETag b.
 */
package com.baidubce.services.bos.model;

public class PartSummary {
    public int a;
    public String b;
}
