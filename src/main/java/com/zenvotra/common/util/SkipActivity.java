/*
 * Starts activities from one shared context, with overloads that attach different kinds of extras.
 * Every intent targets the given class and carries FLAG_ACTIVITY_NEW_TASK. The singleton keeps the
 * context from the first get call, and later calls return that instance whatever context they
 * pass.
 */
package com.zenvotra.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SkipActivity {

    /**
     * Created once by get; never reset, so the first caller's context is used for every later
     * start.
     */
    private static SkipActivity mSkip = null;
    private Context mContext;

    private SkipActivity(Context context) {
        mContext = context;
    }

    public static SkipActivity get(Context context) {
        // The outer check avoids locking after creation; the inner check under the lock keeps two
        // threads from both creating the instance.
        if (mSkip == null) {
            synchronized (SkipActivity.class) {
                if (mSkip == null) {
                    mSkip = new SkipActivity(context);
                }
            }
        }
        return mSkip;
    }

    private Intent getIntent() {
        return new Intent();
    }

    private Intent getIntent(Class<?> class1) {
        Intent mIntent = getIntent();
        mIntent.setClass(mContext, class1);
        // NEW_TASK lets the start succeed when the stored context is not an activity, such as an
        // application context.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return mIntent;
    }

    private void startActivity(Intent mIntent) {
        mContext.startActivity(mIntent);
    }

    public void skipToActivity(Class<?> cls) {
        Intent mIntent = getIntent(cls);
        startActivity(mIntent);
    }

    public void skipToActivity(Class<?> cls, String name, int value) {
        Intent mIntent = getIntent(cls);
        mIntent.putExtra(name, value);
        startActivity(mIntent);
    }

    public void skipToActivity(Class<?> cls, String name, String value) {
        Intent mIntent = getIntent(cls);
        mIntent.putExtra(name, value);
        startActivity(mIntent);
    }

    public void skipToActivity(Class<?> cls, String name, Serializable value) {
        Intent mIntent = getIntent(cls);
        mIntent.putExtra(name, value);
        startActivity(mIntent);
    }

    public void skipToActivity(Class<?> cls, Bundle extras) {
        Intent mIntent = getIntent(cls);
        // putExtras copies every entry of the bundle into the intent.
        mIntent.putExtras(extras);
        startActivity(mIntent);
    }

    public void skipToActivity(Class<?> cls, String name, Parcelable value) {
        Intent mIntent = getIntent(cls);
        mIntent.putExtra(name, value);
        startActivity(mIntent);
    }

    public void skipToActivity(Class<?> cls, String name, Parcelable[] values) {
        Intent mIntent = getIntent(cls);
        mIntent.putExtra(name, values);
        startActivity(mIntent);
    }

    public void skipToActivity(Class<?> cls, String name, List<? extends Parcelable> values) {
        Intent mIntent = getIntent(cls);
        // The cast succeeds only when values is an ArrayList; any other List type throws
        // ClassCastException.
        mIntent.putParcelableArrayListExtra(name, (ArrayList<? extends Parcelable>) values);
        startActivity(mIntent);
    }

    public void skipToActivity(Class<?> cls, String[] names, String[] values) {
        Intent mIntent = getIntent(cls);
        // Pairs names and values by index, so values must be at least as long as names; extra
        // values are ignored. Example: names {a, b} with values {x, y, z} puts a=x and b=y.
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            String value = values[i];
            mIntent.putExtra(name, value);
        }
        startActivity(mIntent);
    }
}
