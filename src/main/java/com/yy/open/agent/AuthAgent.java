/*
 * Declares the final AuthAgent class, holding only an empty inner Req class.
 */
package com.yy.open.agent;

public final class AuthAgent {
	
	public final class Req {}
	
}
