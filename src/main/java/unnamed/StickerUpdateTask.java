/*
 * Passes a pair of coordinates to a sticker renderer when run: mode 0 updates the sticker's offset
 * and any other mode updates its position.
 */
package unnamed;

/**
 * 更新贴纸偏移或位置参数的task
 */
public final class StickerUpdateTask implements Runnable {
    public final int mode;

    public final float x;
    public final float y;
    public final DynamicStickerRenderImpl target;

    public StickerUpdateTask(DynamicStickerRenderImpl target, float x, float y, int mode) {
        this.mode = mode;
        this.target = target;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        // Every nonzero mode, including negative values, takes the position branch.
        switch (mode) {
            case 0:
                target.updateStickerOffset(x, y);
                break;
            default:
                target.updateStickerPosition(x, y);
                break;


        }
    }
}
