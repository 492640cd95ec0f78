// Stand-in for the TopOn ad SDK's callback (ads are not rebuilt here).
package com.ss.toponsdk;

public interface AdCallBack {
    void onClose();

    void onFailed();

    void onSuccess();
}
