package jp.obnotia.vamp.vast;

import java.io.Serializable;

/**
 * VASTの {@code <NonLinear>} を保持するクラスです。
 */
public class NonLinear implements Serializable {

    private final int width;
    private final int height;
    private final String resource;
    private final String clickThrough;

    /**
     * @param resource     StaticResource、IFrameResource または HTMLResource の内容
     * @param clickThrough NonLinearClickThrough
     */
    public NonLinear(int width, int height, String resource, String clickThrough) {
        this.width = width;
        this.height = height;
        this.resource = resource;
        this.clickThrough = clickThrough;
    }
}
