/*
 * An empty support Fragment: with no view of its own it shows nothing when added.
 */
package com.weldara.speedglue.fragments;

import android.support.v4.app.Fragment;

public class SettingsFragment extends Fragment {
}
