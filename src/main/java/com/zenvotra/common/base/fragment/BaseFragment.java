package com.zenvotra.common.base.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * 功能：Fragment基类，提供懒加载和页面跳转
 * <p>
 * isVisible follows setUserVisibleHint, which a ViewPager adapter calls; a fragment added
 * directly must call setUserVisibleHint(true) itself to load.
 */
public class BaseFragment extends Fragment {

    /**
     * 当前Fragment是否处于可见状态
     */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
        }
    }

    /**
     * 可见时调用
     */
    protected void onVisible() {
        lazyLoad();
    }

    /**
     * 懒加载，子类实现
     */
    protected void lazyLoad() {
    }

    public void skipToActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * values must be at least as long as names.
     */
    public void skipToActivity(Class<?> cls, String[] names, String[] values) {
        Intent mIntent = new Intent(getActivity(), cls);
        for (int i = 0; i < names.length; i++) {
            mIntent.putExtra(names[i], values[i]);
        }
        startActivity(mIntent);
    }
}
