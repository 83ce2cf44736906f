package com.zalvalin.musicbubbleforvk.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.zalvalin.musicbubbleforvk.R;

public class FragmentUtil {

    /**
     * Replaces Fragment in a fragment container with given fragment
     *
     * @param fragmentManager
     * @param fragment fragment we want to add
     * @param shouldAddBackStack should we add fragment to a backstack
     */

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, boolean shouldAddBackStack){
        // The fragment is always placed in R.id.container.
        FragmentTransaction fTrans = fragmentManager.beginTransaction();
        fTrans.replace(R.id.container, fragment);
        fTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Without a back stack entry, every existing entry is popped so Back cannot return to
        // earlier screens.
        if (shouldAddBackStack)
            fTrans.addToBackStack(null);
        else
            fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commit is asynchronous and will throw if called after the activity has saved its state.
        fTrans.commit();
    }
}
