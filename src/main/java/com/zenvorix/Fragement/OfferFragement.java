/*
 * Empty support-library fragment with no layout or behavior of its own.
 */
package com.zenvorix.Fragement;

import android.support.v4.app.Fragment;

public class OfferFragement extends Fragment {
}
