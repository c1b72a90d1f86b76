// Stand-in for the WeChat SDK (old com.tencent.mm.sdk package, served by no registry): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
