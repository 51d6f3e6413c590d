/*
 * Declares the contract for one source of user-config state and actions, exposing UI state as
 * flows alongside suspend operations that load, save, commit and reset. Mutable flows let callers
 * both observe and write state, while StateFlow getters are observe-only. Flows are untyped and
 * suspend results are Any?, so callers must cast to whatever an implementation emits. Item changes
 * pass a UserConfigData, red points are checked and marked through RedPoint, and tasks are built
 * from a TaskRequest. The nested EmptyHolder class has no members.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.core.data.ImageContentAuditRepo

interface StateProvider {
    fun isActive(): Boolean
    fun isEnabled(): Boolean
    fun getSelectionState(): MutableStateFlow<*>
    fun hasChanges(): Boolean
    fun getProgressState(): MutableStateFlow<*>
    fun updateItem(item: UserConfigData)
    suspend fun fetchNext(): Any?
    suspend fun submitItem(): Any?
    fun getDraftState(): MutableStateFlow<*>
    fun applyUpdate(item: UserConfigData): Unit
    fun getBadgeState(): MutableStateFlow<*>
    fun getVisibleState(): StateFlow<*>
    suspend fun reloadData(): Any?
    fun getStatusState(): StateFlow<*>
    suspend fun refreshList(): Any?
    suspend fun startSession(): Any?
    fun getErrorState(): StateFlow<*>
    fun getUploadState(): MutableStateFlow<*>
    fun getToastState(): MutableStateFlow<*>
    suspend fun commitChanges(): Any?
    suspend fun saveDraft(): Any?
    fun getCurrentItem(): UserConfigData
    fun getFilterState(): StateFlow<*>
    fun getLoadingState(): MutableStateFlow<*>
    fun clearSelection(): Unit
    fun isDirty(): Boolean
    fun getHistoryState(): StateFlow<*>
    fun canShowRedPoint(redPoint: RedPoint): Boolean
    suspend fun createSession(): Any?
    fun getTitleState(): StateFlow<*>
    fun isVisible(): Boolean
    fun getHintState(): StateFlow<*>
    suspend fun validateInput(): Any?
    fun getMessageState(): MutableStateFlow<*>
    fun getDisplayState(): StateFlow<*>
    fun getRedPointState(): MutableStateFlow<*>
    fun getUserKey(): String
    fun getLabelState(): MutableStateFlow<*>
    fun getSortState(): MutableStateFlow<*>
    suspend fun requestReset(): Any?
    fun getSnapshotState(): MutableStateFlow<*>
    fun getCurrentValue(): Any?
    fun getCountState(): StateFlow<*>
    fun buildTask(request: TaskRequest): TaskResult
    fun getAuditRepo(): ImageContentAuditRepo
    suspend fun checkPermission(): Any?
    fun getOptionsState(): MutableStateFlow<*>
    suspend fun saveItem(item: UserConfigData): Any?
    suspend fun awaitResult(): Any?
    fun markRedPoint(redPoint: RedPoint)
    fun getSelectedState(): MutableStateFlow<*>
    suspend fun loadConfig(): Any?
    fun getProgressFlow(): StateFlow<*>
    fun getPendingState(): MutableStateFlow<*>
    /**
     * The result is nullable, so callers must treat null separately from false.
     */
    fun isFeatureEnabled(): Boolean?
    fun getConfigState(): StateFlow<*>
    class EmptyHolder
}
