package z0;

/**
 * 进度状态类
 * 用于记录进度信息和状态
 */
public final class ProgressState {
    /**
     * 已下载大小
     */
    public long downloaded;
    /**
     * 总大小
     */
    public long total;
    /**
     * 是否完成的标志
     */
    public boolean finished;
}
