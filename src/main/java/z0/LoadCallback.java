package z0;

import global.sud.op.runtime.core.model.SUDOPGameInfo;

import meta.GameMeta;

/**
 * 游戏加载结果回调
 */
public interface LoadCallback {

    /**
     * 加载成功时回调
     * @param loader       游戏信息
     * @param manifest     游戏元数据
     */
    void onSuccess(SUDOPGameInfo loader, GameMeta manifest);

    /**
     * 当错误发生时会回调此方法。可以具体处理错误。
     *
     * @param code    错误码
     * @param message 描述信息
     */
    void onFailure(int code, String message);

    /**
     * 加载进度回调
     * @param total   总大小
     * @param current 当前大小
     * @param status  当前状态
     */
    void onGameLoadingProgress(int total, int current, int status);
}
