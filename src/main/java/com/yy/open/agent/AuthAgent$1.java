/*
 * Defines a Runnable whose run method throws a NullPointerException whenever called.
 */
package com.yy.open.agent;

class AuthAgent$1
  implements Runnable
{
  @Override
  public final void run()
  {
    throw null;
  }
}
