/*
 * Stand-in for GalleryFinal's cn.finalteam.galleryfinal.FunctionConfig (the GalleryFinal SDK is not
 * served): the picker options the app sets. The stand-in picker has no preview, edit, crop or rotate
 * screens, so only the multi-select limit changes what it hands back; the other options are taken
 * and have no effect.
 */
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    /** 多选时最多张数，-1 = 未设置 */
    private final int maxSize;

    private FunctionConfig(Builder builder) {
        maxSize = builder.maxSize;
    }

    /**
     * @return 多选最多张数，未设置时为 -1
     */
    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {
        private int maxSize = -1;

        public Builder setEnableCamera(boolean enableCamera) {
            return this;
        }

        public Builder setEnableEdit(boolean enableEdit) {
            return this;
        }

        public Builder setEnableCrop(boolean enableCrop) {
            return this;
        }

        public Builder setEnableRotate(boolean enableRotate) {
            return this;
        }

        public Builder setCropSquare(boolean cropSquare) {
            return this;
        }

        public Builder setEnablePreview(boolean enablePreview) {
            return this;
        }

        public Builder setCropReplaceSource(boolean cropReplaceSource) {
            return this;
        }

        public Builder setRotateReplaceSource(boolean rotateReplaceSource) {
            return this;
        }

        public Builder setMutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
