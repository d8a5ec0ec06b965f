package jp.obnotia.vamp.vast;

import java.io.Serializable;

/**
 * VASTの {@code <Companion>} を保持するクラスです。
 */
public class Companion implements Serializable {

    private final int width;
    private final int height;
    private final String resource;
    private final String clickThrough;

    /**
     * @param resource     StaticResource、IFrameResource または HTMLResource の内容
     * @param clickThrough CompanionClickThrough
     */
    public Companion(int width, int height, String resource, String clickThrough) {
        this.width = width;
        this.height = height;
        this.resource = resource;
        this.clickThrough = clickThrough;
    }

    public int getWidth() {
        return width;
    }
}
