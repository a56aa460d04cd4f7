/*
 * The host's game whose package SUDRT.loadPackage loads; it receives the load's progress and result.
 */
package global.sud.op.runtime.core;

import global.sud.op.runtime.core.model.SUDOPGameInfo;

import meta.GameMeta;

public interface SUDRTFSMGame {
    void onSuccess(SUDOPGameInfo gameInfo, GameMeta gameMeta);

    void onFailure(int code, String message);

    /** stage 2 while loading, 3 when done; code is non-zero on a failure; progress 0..100. */
    void onGameLoadingProgress(int stage, int code, int progress);
}
