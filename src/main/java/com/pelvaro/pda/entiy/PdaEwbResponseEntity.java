/*
 * Plain holder for a server reply: a result code and note, a raw data string, a platform code, a
 * server-issued identifying string and the parsed list of PdaEwbListEntity task lists. Unlike the
 * entities it contains, it does not implement Serializable.
 */
package com.pelvaro.pda.entiy;

import java.util.List;

public class PdaEwbResponseEntity {
    // 数据表主键
    private int _id;

    // 服务端返回特征串，唯一
    private String serverCode;

    // 总记录的字符串
    private String data;

    // 平台编码
    private String platformCode;

    // 返回结果集(0.失败 1.成功)
    private Integer resultType;

    // 备注信息
    private String resultInfo;

    // 激活实体集合
    private List<PdaEwbListEntity> pdaEwbsInfoEntity;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    /**
     * resultType is an Integer, so a reply without it reads as null, and unboxing that null for a
     * comparison with 0 or 1 throws NullPointerException.
     */
    public Integer getResultType() {
        return resultType;
    }

    public void setResultType(Integer resultType) {
        this.resultType = resultType;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
    }

    public List<PdaEwbListEntity> getPdaEwbsInfoEntity() {
        return pdaEwbsInfoEntity;
    }

    public void setPdaEwbsInfoEntity(List<PdaEwbListEntity> pdaEwbsInfoEntity) {
        this.pdaEwbsInfoEntity = pdaEwbsInfoEntity;
    }

    public String getServerCode() {
        return serverCode;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

}
