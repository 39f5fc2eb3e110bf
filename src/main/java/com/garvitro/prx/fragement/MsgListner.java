package com.garvitro.prx.fragement;

import android.os.Bundle;

/**
 * Receives a message sent back by a fragment opened for result.
 */
public interface MsgListner {
    void onMsg(MsgType msgType, Bundle payLoad);
}
