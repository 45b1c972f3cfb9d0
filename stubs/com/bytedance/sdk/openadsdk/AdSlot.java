// Stand-in for the Pangle (ByteDance) ad SDK: no network, nothing drawn; events are logged with tag "TTAdSdk".
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private final String codeId;
    private final float expressViewAcceptedWidth;
    private final float expressViewAcceptedHeight;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        expressViewAcceptedWidth = builder.width;
        expressViewAcceptedHeight = builder.height;
    }

    public String getCodeId() {
        return codeId;
    }

    public float getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    public static class Builder {
        private String codeId;
        private float width;
        private float height;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /** Accepted for source compatibility; the stand-in has no orientation-dependent behaviour. */
        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float w, float h) {
            width = w;
            height = h;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
