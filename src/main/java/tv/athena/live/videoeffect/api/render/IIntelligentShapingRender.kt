package tv.athena.live.videoeffect.api.render

/**
 * The render of the intelligent face shaping effect.
 */
interface IIntelligentShapingRender : IVideoEffectRender
