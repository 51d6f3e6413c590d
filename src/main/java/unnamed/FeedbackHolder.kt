package unnamed

import tv.athena.live.beauty.ui.negativefeedback.NegativeFeedbackRepository

/** Links the shake detector to the negative-feedback repository whose shake flows it feeds. */
class FeedbackHolder(val repository: NegativeFeedbackRepository)
