/*
 * Declares only fields: an Android Context, a Handler, an ExecutorService, three raw maps, and
 * static state shared across all instances.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.internal.qf;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class ImageManager {

    Context c;
    Handler d;
    ExecutorService e;
    Map h;
    Map i;
    b_2 f;
    Map j;
    qf g;

    /**
     * Both statics belong to the class, so every ImageManager instance sees the same object and
     * the same set.
     */
    static final Object a = new Object();
    static HashSet b = new HashSet();
}
