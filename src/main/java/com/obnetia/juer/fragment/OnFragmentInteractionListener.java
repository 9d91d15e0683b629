/*
 * Callback contract whose single method hands a Uri to its implementer.
 */
package com.obnetia.juer.fragment;

import android.net.Uri;

public interface OnFragmentInteractionListener {

    void onFragmentInteraction(Uri uri);
}
