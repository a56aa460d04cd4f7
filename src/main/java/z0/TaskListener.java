package z0;

/**
 * 任务监听器接口，用于接收任务执行的回调
 */
public interface TaskListener {
    /**
     * 任务成功回调
     */
    void onSuccess();

    /**
     * 任务失败回调
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    void onFailure(int errorCode, String errorMsg);

    /**
     * 任务进度回调
     * @param currentSize 当前进度大小
     * @param totalSize 总大小
     */
    void onProgress(long currentSize, long totalSize);
}
