// A small stand-in for the UMeng share SDK's SHARE_MEDIA (com.umeng.socialize), written from the
// app's calls; not the vendor's code. The share targets the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
