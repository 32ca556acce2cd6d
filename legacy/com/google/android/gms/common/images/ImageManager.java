/*
 * Declares a final class holding only fields and no methods: a context, handler, executor service
 * and three maps per instance.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.c.tz;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class ImageManager {
    /**
     * These two static fields are shared by every instance.
     */
    static final Object a = new Object();
    static HashSet b = new HashSet();
    Context c;
    Handler d;
    ExecutorService e;
    b f;
    tz g;
    Map h;
    Map i;
    Map j;

}
