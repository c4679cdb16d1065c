package com.garvavo.modernage.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the game's tab fragments. Screens find them through their activity's fragment manager
 * (UpdatesListener), so a fragment needs no registration of its own.
 */
public abstract class BaseFragment extends Fragment {
}
