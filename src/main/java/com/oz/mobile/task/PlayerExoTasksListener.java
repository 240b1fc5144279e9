/*
 * Callbacks that the player's background tasks call on the main thread: OZGetStreamUrlTask,
 * OZGetGoogleProductsTask, the queue-purchase tasks, OZPostIapStatusTask, OZGetVideosTask and
 * OZGetSlotsTask each call a subset of them.
 */
package com.oz.mobile.task;

import com.oz.api.data.InAppStatusResponse;
import com.oz.api.data.Slot;
import com.oz.api.data.Video;
import com.oz.api.data.iap.IapProductsResponse;

public interface PlayerExoTasksListener
{
    void onStreamUrl(String streamUrl);

    void onStreamUrlFailed();

    void onGoogleProductResponse(IapProductsResponse iapProductsResponse);

    void onPostQueuePurchase(boolean purchased);

    void onPostQueuePurchasePending();

    void onPatchQueuePurchase(boolean patched);

    void onInAppStatusResponse(InAppStatusResponse inAppStatusResponse);

    void onInAppStatusResponseError(InAppStatusResponse inAppStatusResponse);

    void onInAppStatusResponseServerError();

    void onGetVideoResponse(Video video);

    void onGetSlotResponse(Slot slot);
}
