/*
 * Declares an empty class with no constructor parameters or members.
 */
package com.yy.yycampro.baselib.utils.env.lab

class LabPayTestHelper
