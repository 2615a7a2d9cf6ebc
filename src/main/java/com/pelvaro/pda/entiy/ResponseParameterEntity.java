/*
 * Response envelope holding the response string, a result flag and a failure reason, all plain
 * strings.
 */
package com.pelvaro.pda.entiy;

public class ResponseParameterEntity {
    private String responseStr;

    private String resultFlag;

    private String failureReason;

    public String getResponseStr() {
        return responseStr;
    }

    public void setResponseStr(String responseStr) {
        this.responseStr = responseStr;
    }

    public String getResultFlag() {
        return resultFlag;
    }

    public void setResultFlag(String resultFlag) {
        this.resultFlag = resultFlag;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    @Override
    public String toString() {
        // Builds the text by string concatenation, so an unset field appears as the word null
        // rather than causing an exception; the response string is included in full.
        return "ResponseParameterEntity [responseStr=" + responseStr
                + ", resultFlag=" + resultFlag + ", failureReason="
                + failureReason + "]";
    }

}
