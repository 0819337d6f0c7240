// A small stand-in for the UMeng share SDK's UMImage (com.umeng.socialize.media), written from the
// app's calls; not the vendor's code. An image to share, by its address.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
