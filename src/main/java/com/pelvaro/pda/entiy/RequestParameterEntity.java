/*
 * Request envelope pairing a request string with a service type name.
 */
package com.pelvaro.pda.entiy;

public class RequestParameterEntity {
    private String requestStr;
    /**
     * Defaults to this service name unless setType replaces it.
     */
    private String type = "pdaLoginService";

    public String getRequestStr() {
        return requestStr;
    }

    public void setRequestStr(String requestStr) {
        this.requestStr = requestStr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
