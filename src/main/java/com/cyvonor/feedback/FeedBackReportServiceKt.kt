/*
 * Defines the shared feedback log tag and a getter that resolves the report service on each
 * access.
 */
package com.cyvonor.feedback

import com.cyvonor.feedback.impl.IFeedBackReportService
import unnamed.AxisCenter

const val TAG_Feed = "feedback_FeedBackReportService"

val feedBackReportService: IFeedBackReportService? get() = AxisCenter.getServiceUnique(IFeedBackReportService::class.java)
