/*
 * A pager adapter that refreshes conversation or contact list pages on request. upDateFg marks a
 * page and notifies the pager. The next instantiateItem for that page calls refresh on its
 * fragment and clears the mark. getCount sizes the flag array from fragments, so it must run
 * before the other two methods index the array.
 */
package com.zenvotra.common.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.zenvotra.common.ease.ui.ContactListFragment;
import com.zenvotra.common.ease.ui.ConversationListFragment;

/**
 * tab pager adapter
 */

public class EaseBaseFragmentPagerAdapter extends BaseFragmentPagerAdapter {
    
    /**
     * Holds one flag per page; true means refresh the page the next time it is instantiated.
     */
    private boolean fragmentsUpdateFlag[] ;
    
    public EaseBaseFragmentPagerAdapter(FragmentManager fm, Context ctx) {
        super(fm, ctx);
    }
    
    @Override
    public int getCount() {
        // 仅在页数变化时重建，保留已设置的刷新标记
        if (fragmentsUpdateFlag == null || fragmentsUpdateFlag.length != fragments.size()) {
            fragmentsUpdateFlag=new boolean[fragments.size()];
        }
        return super.getCount();
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment=(Fragment) super.instantiateItem(container, position);
        // The modulo keeps the index inside the array even if position is at or beyond its length.
        if(fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]){
            // A marked page holding any other fragment type is unmarked without a refresh.
            if(fragment instanceof ConversationListFragment){
                ((ConversationListFragment)fragment) .refresh();
            }else if (fragment instanceof ContactListFragment) {
                ((ContactListFragment)fragment) .refresh();
            }
            fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
        }
        return fragment;
    }
    
    /**
     * Unlike instantiateItem, this applies no modulo, so position must be between 0 and the
     * current page count minus 1.
     */
    public void upDateFg(int position){
        //标记需要刷新的页面
        fragmentsUpdateFlag[position]=true;
        this.notifyDataSetChanged();
    }
    
}
