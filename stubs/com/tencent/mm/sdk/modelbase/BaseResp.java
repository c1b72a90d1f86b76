// Stand-in for the WeChat SDK (old com.tencent.mm.sdk package, served by no registry): WeChat's answer.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    /** 1 login, 2 share, 5 pay. */
    public abstract int getType();
}
