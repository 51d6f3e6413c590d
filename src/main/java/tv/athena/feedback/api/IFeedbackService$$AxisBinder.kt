/*
 * Implements AxisPointBuilder for IFeedbackService; every buildAxisPoint call returns a new
 * FeedbackService, whatever class is passed.
 */
package tv.athena.feedback.api

import tv.athena.feedback.hide.FeedbackService
import unnamed.AxisPointBuilder

class `IFeedbackService$$AxisBinder` : AxisPointBuilder<IFeedbackService> {
    override fun buildAxisPoint(c: Class<IFeedbackService>): IFeedbackService {
        return FeedbackService()
    }
}
