// Stand-in for the Google Mobile Ads SDK (see ../AdView.java): the status initialising reports.
package com.google.android.gms.ads.initialization;

/**
 * Has no getAdapterStatusMap, unlike the real interface.
 */
public interface InitializationStatus {
}
