package tv.athena.live.beauty.utils
