/*
 * Stand-in for the sign-in SDK's report channel.
 */
package com.yy.udbauth.yyproto.report;

public interface IAuthReport {
}
