/*
 * Extends CommonResponse with a ProductInfo payload, read through getData.
 */
package com.selviro.elephantnose.data;

public class ProductInfoResponse extends CommonResponse {
    private ProductInfo data;

    public ProductInfo getData() {
        return data;
    }
}
