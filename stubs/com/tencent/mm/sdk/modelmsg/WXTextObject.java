// Stand-in for the WeChat SDK (old com.tencent.mm.sdk package, served by no registry): a shared text.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
