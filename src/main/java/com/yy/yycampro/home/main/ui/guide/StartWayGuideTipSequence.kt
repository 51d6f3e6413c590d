/*
 * Declares an empty class with no members.
 */
package com.yy.yycampro.home.main.ui.guide

class StartWayGuideTipSequence
