/*
 * Holds a product name and a product type for general goods, both as plain strings.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * 普货货品名称，表 com_pelvaro_pda_product_type
 */
public class ProductTypes implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 货品名称 */
    private String productType;
    /** 货品类型 */
    private String proType;

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProType() {
        return proType;
    }

    public void setProType(String proType) {
        this.proType = proType;
    }
}
