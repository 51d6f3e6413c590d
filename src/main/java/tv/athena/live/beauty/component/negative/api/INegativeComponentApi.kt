package tv.athena.live.beauty.component.negative.api

import tv.athena.live.base.arch.IComponentApi

/**
 * The public API of the negative feedback component; its work goes through the inner API.
 */
interface INegativeComponentApi : IComponentApi
