package tv.athena.live.videoeffect.api.render

/**
 * An effect render that draws on the player's texture instead of the camera's.
 */
interface IPlayerTextureRender : IVideoEffectRender
