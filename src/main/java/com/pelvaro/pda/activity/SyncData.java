/*
 * Serializable holder for a list of PdaEwbInfo records and three strings: result info, result type
 * and server code. Each field has a plain getter and setter.
 */
package com.pelvaro.pda.activity;

import com.pelvaro.pda.entiy.PdaEwbInfo;

import java.io.Serializable;
import java.util.List;

public class SyncData implements Serializable{
    /**
     * A fixed serialVersionUID stops Java serialization from deriving one from the class shape.
     * Changing it makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1000L;
    private List<PdaEwbInfo> pdaewbinfo;
    private String resultInfo;
    private String resultType;
    private String serverCode;

    public List<PdaEwbInfo> getPdaewbinfo()
    {
        return this.pdaewbinfo;
    }

    public void setPdaewbinfo(List<PdaEwbInfo> pdaewbinfo)
    {
        // Stores the given list reference as is, without making a copy.
        this.pdaewbinfo = pdaewbinfo;
    }

    public String getResultInfo()
    {
        return this.resultInfo;
    }

    public void setResultInfo(String resultInfo)
    {
        this.resultInfo = resultInfo;
    }

    public String getResultType()
    {
        return this.resultType;
    }

    public void setResultType(String resultType)
    {
        this.resultType = resultType;
    }

    public String getServerCode()
    {
        return this.serverCode;
    }

    public void setServerCode(String serverCode)
    {
        this.serverCode = serverCode;
    }
}
