package com.velrotor.reader.base.fragment;

import androidx.fragment.app.Fragment;

/**
 * A spread of the issue viewer. The viewer's pager resumes only the spread in view, so a spread
 * is told it is in view when it resumes and that it left when it pauses.
 */
public abstract class AbstractSpreadFragment extends Fragment {
    /** Unique among the viewer's spreads. */
    public abstract int getItemId();

    public abstract void onVisibilityChanged(boolean isVisible);

    @Override
    public void onResume() {
        super.onResume();
        onVisibilityChanged(true);
    }

    @Override
    public void onPause() {
        onVisibilityChanged(false);
        super.onPause();
    }
}
