/*
 * Builds one part of a VoiceChangerManager on demand and returns it from invoke(), or null when
 * that part cannot be made. Each instance is tied to one manager and one index. Parts that need
 * the audio cache or other manager values read them through getValue() on the manager's holders,
 * so building the audition implementation or the audition controller first asks for the audio
 * cache. Audio cache creation never throws out of invoke(); its failure becomes a logged warning
 * and a null result.
 */
package com.yy.yycampro.home.main.voicechanger;

import com.yy.yycampro.home.main.voicechanger.audition.AudioSaverAudition;
import com.yy.yycampro.home.main.voicechanger.audition.VoiceChangerAudioCache;
import com.yy.yycampro.home.main.voicechanger.audition.VoiceChangerAuditionController;
import com.yy.yycampro.home.main.voicechanger.state.VoiceChangerRestoreController;

import java.util.Objects;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.flow.StateFlow;

import tv.athena.klog.api.KLog;

import unnamed.AppContextHolder;
import unnamed.AuditionRecorder;
import unnamed.DispatchFunction;
import unnamed.DispatchingFunction3;
import unnamed.TrackListener;

/**
 * Lazy initializer for the parts of a {@link VoiceChangerManager}; the index selects the audio cache (0),
 * the audition implementation (1), the restore controller (2) or the audition controller (other).
 */
public final class VoiceChangerFactory implements Function0 {
    /**
     * Chooses the branch in invoke(); any value other than 0, 1 or 2 falls through to the audition
     * controller.
     */
    public final int index;
    /**
     * Supplies every dependency passed to the built parts; nothing is read from it until invoke()
     * runs.
     */
    public final VoiceChangerManager manager;

    public VoiceChangerFactory(VoiceChangerManager voiceChangerManager, int i) {
        this.index = i;
        this.manager = voiceChangerManager;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.index;
        VoiceChangerManager voiceChangerManager = this.manager;
        // Stays null on every path that builds nothing, so the trailing return yields null.
        Object obj = null;
        switch (i) {
            case 0:
                // Creation is wrapped in a Result so any Throwable, including requireNonNull
                // rejecting a null files directory, becomes a failure value instead of escaping
                // invoke().
                try {
                    Result.Companion companion = Result.Companion;
                    obj = Result.constructor_impl(new VoiceChangerAudioCache(Objects.requireNonNull(AppContextHolder.getAppContext().getFilesDir()), new VoiceChangerManager$audioCache$2$1$1(voiceChangerManager)));
                } catch (Throwable th) {
                    Result.Companion companion2 = Result.Companion;
                    obj = Result.constructor_impl(ResultKt.createFailure(th));
                }
                // A failure is logged as a warning first and then turned into null below, so
                // callers see a missing cache rather than an exception.
                Throwable th2 = Result.exceptionOrNull_impl(obj);
                if (th2 != null) {
                    KLog.w("VoiceChangerManager", "create audio cache failed", th2);
                }
                return (VoiceChangerAudioCache) (Result.isFailure_impl(obj) ? null : obj);
            case 1:
                // The audition implementation cannot exist without the cache; if case 0 yielded
                // null, the break below leads to returning null.
                VoiceChangerAudioCache voiceChangerAudioCache = (VoiceChangerAudioCache) voiceChangerManager.audioCache.getValue();
                if (voiceChangerAudioCache != null) {
                    return new AudioSaverAudition(voiceChangerManager.thunderApi, voiceChangerAudioCache, new VoiceChangerManager$auditionImplementation$2$1$1(voiceChangerManager));
                }
                break;
            case 2:
                // The controller receives the StateFlow objects taken from the manager's uidFlow
                // and vipStateFlow holders, plus callbacks bound to the manager's effectStore and
                // to the manager itself.
                return new VoiceChangerRestoreController(voiceChangerManager.scope, (StateFlow) voiceChangerManager.uidFlow.getValue(), (StateFlow) voiceChangerManager.vipStateFlow.getValue(), new VoiceChangerManager$restoreController$2$1(voiceChangerManager.effectStore), new VoiceChangerManager$restoreController$2$2(voiceChangerManager));
            default:
                // Unlike case 1, this branch passes the audio cache even when it is null, together
                // with the recorder, scope and nowProvider taken from the manager.
                return new VoiceChangerAuditionController(voiceChangerManager.scope, (AuditionRecorder) voiceChangerManager.auditionRecorder.getValue(), (VoiceChangerAudioCache) voiceChangerManager.audioCache.getValue(), voiceChangerManager.nowProvider, new TrackListener(voiceChangerManager, 3), new VoiceChangerManager$auditionController$2$2(voiceChangerManager), new DispatchingFunction3(voiceChangerManager, 7), new DispatchFunction(voiceChangerManager, 25), new VoiceChangerManager$auditionController$2$5(voiceChangerManager));
        }
        // Reached only from case 1 when no cache exists, so the result is null.
        return obj;
    }
}
