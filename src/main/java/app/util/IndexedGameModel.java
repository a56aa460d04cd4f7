/*
 * Pairs a SUDOPGameInformationModel with an int index in final fields; nothing here checks the index range or
 * rejects a null model.
 */
package app.util;

import global.sud.op.runtime.core.model.SUDOPGameInformationModel;

/**
 * 封装游戏模型及其索引位置。
 */
public final class IndexedGameModel {
    /**
     * 游戏模型对象。
     */
    public final SUDOPGameInformationModel model;
    /**
     * 索引位置。
     */
    public final int index;

    /**
     * 构造索引游戏模型。
     */
    public IndexedGameModel(SUDOPGameInformationModel model, int index) {
        this.model = model;
        this.index = index;
    }
}
