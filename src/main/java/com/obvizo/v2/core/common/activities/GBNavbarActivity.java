/*
 * onCreate builds the root in code: a FrameLayout whose first child is the content container and
 * whose second child, the navbar, is drawn over it. Both setContentView overloads and
 * setContentFragment target that container. Any subclass content call must therefore come after
 * super.onCreate has created the container.
 */
package com.obvizo.v2.core.common.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import appyness.clicfraicheur.R;

import com.obvizo.v2.core.common.accessibility.IAccessibilityInterface;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;

/**
 * An activity whose content sits under the app's navbar: setContentView and setContentFragment put
 * the content in a container over which the navbar is drawn, and screens pad their content by its
 * height. A collapsed navbar is not shown (screens that bring their own navbar). A content fragment
 * that names itself for accessibility gives the activity its title, which TalkBack announces.
 */
public abstract class GBNavbarActivity extends AppCompatActivity {

    private CommonNavbar mNavbar;
    private FrameLayout mContentContainer;

    /**
     * This is read only once, in onCreate, before the rest of a subclass's onCreate runs. A later
     * change of answer neither shows nor hides the navbar.
     */
    public abstract boolean isNavbarCollapsed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mContentContainer = new FrameLayout(this);
        // setContentFragment's replace looks the container up by this id, so the id must stay on
        // it.
        mContentContainer.setId(R.id.view_navbar_content);
        root.addView(mContentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mNavbar = new CommonNavbar(this);
        mNavbar.setVisibility(isNavbarCollapsed() ? View.GONE : View.VISIBLE);
        root.addView(mNavbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mNavbar.getNavBarHeight()));
        // Calling super is required here, because this class's own setContentView overloads would
        // put the root inside its own child container.
        super.setContentView(root);

        // The false flag limits the callback to fragments of this manager, not their child
        // fragments. The title is set again each time such a fragment's view is created.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                if (f instanceof IAccessibilityInterface) {
                    setTitle(((IAccessibilityInterface) f).getScreenTitleForAccessibility());
                }
            }
        }, false);
    }

    public CommonNavbar getNavbar() {
        return mNavbar;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clearing first makes each call replace the previous content rather than stack on it.
        mContentContainer.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mContentContainer, true);
    }

    @Override
    public void setContentView(View view) {
        mContentContainer.removeAllViews();
        mContentContainer.addView(view);
    }

    /** Shows the fragment as this screen's content. */
    protected void setContentFragment(Fragment fragment) {
        // commit is asynchronous, so the fragment is not yet attached when this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.view_navbar_content, fragment).commit();
    }
}
