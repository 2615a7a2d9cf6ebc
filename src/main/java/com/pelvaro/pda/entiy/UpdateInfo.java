package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class UpdateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 版本号 */
    private String version;
    /** 更新内容 */
    private String content;
    /** 下载地址 */
    private String url;
    /** 安装包大小 */
    private int appLength;
    /** 1 强制更新 */
    private int isForce;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getAppLength() {
        return appLength;
    }

    public void setAppLength(int appLength) {
        this.appLength = appLength;
    }

    public int getIsForce() {
        return isForce;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }
}
