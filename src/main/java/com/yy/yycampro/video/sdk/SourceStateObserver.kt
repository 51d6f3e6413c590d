/*
 * Suspends while forwarding the renderer's sourceState flow to the coordinator.
 */
package com.yy.yycampro.video.sdk

internal suspend fun observeSourceState(coordinator: HostInputCoordinator) {
    coordinator.capabilitySession.getRenderer().sourceState.collect(SourceStateCollector(coordinator))
}
