/*
 * Holds one address choice as a numeric id and a display name, with plain getters and setters
 * only.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * 地址下拉选项（内部异常上报）
 */
public class AddressEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * An int, so an unset id reads 0 rather than null.
     */
    private int addressId;
    private String addressName;

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }
}
