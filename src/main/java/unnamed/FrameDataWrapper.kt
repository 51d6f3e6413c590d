package unnamed

import com.orangefilterpub.OrangeFilter

/** One frame's recognition data from the effect engine, as handed to the custom identifier listeners. */
class FrameDataWrapper(@JvmField val frameData: OrangeFilter.OFP_FrameData)
