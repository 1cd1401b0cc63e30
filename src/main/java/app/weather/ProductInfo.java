package app.weather;

import androidx.annotation.NonNull;

public final class ProductInfo {
    private final String productType;

    /**
     * Only reached through build, so productType is never null.
     */
    ProductInfo(Builder builder) {
        productType = builder.productType;
    }

    /**
     * Creates a new builder instance to construct a ProductInfo.
     */
    @NonNull
    public static Builder builder() {
        return new ProductInfo.Builder();
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * Builder class to create a ProductInfo. Use {@link #builder} to get a new builder instance.
     */
    public static final class Builder {
        private String productType;

        Builder() {
        }

        /**
         * Build a new fully-initialized ProductInfo instance.
         */
        @NonNull
        public ProductInfo build() {
            // Throws unless setProductType was called. An empty string is accepted.
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new ProductInfo(this);
        }

        @NonNull
        public void setProductType(@NonNull String productType) {
            this.productType = productType;
        }
    }
}
