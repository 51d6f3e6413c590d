/*
 * Who holds the engine's external video source slot: the base camera framework, or an override
 * such as screen recording that takes the slot over for a while.
 */
package com.yy.yycampro.video.adapter.thunder

enum class ThunderVideoSourceOwner {
    BASE,
    OVERRIDE
}
