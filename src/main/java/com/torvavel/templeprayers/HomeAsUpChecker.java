/*
 * Decides once per instance whether an activity should use home-as-up navigation and caches the
 * answer. Later calls return the cached value, whatever activity or parent they pass.
 */
package com.torvavel.templeprayers;

import android.app.Activity;

public final class HomeAsUpChecker {

    private boolean homeAsUp;
    private boolean homeAsUpChecked;

    public final boolean shouldUseHomeAsUp(Activity activity, String parentActivity) {
        if (!this.homeAsUpChecked) {
            StringBuilder sb = new StringBuilder();
            sb.append("shouldUseHomeAsUp called from ");
            sb.append(activity);
            boolean useHomeAsUp;
            // Any parent other than "none", including null, turns it on. With "none", the result
            // depends on whether UiHelper finds an action bar.
            if (!"none".equals(parentActivity)) {
                useHomeAsUp = true;
            } else {
                if (UiHelper.getActionBar(activity) != null) {
                    useHomeAsUp = true;
                } else {
                    useHomeAsUp = false;
                }
            }

            this.homeAsUp = useHomeAsUp;
            this.homeAsUpChecked = true;
        }
        return homeAsUp;
    }
}
