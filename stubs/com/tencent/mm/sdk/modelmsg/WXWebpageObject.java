// Stand-in for the WeChat SDK (old com.tencent.mm.sdk package, served by no registry): a shared web page.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
