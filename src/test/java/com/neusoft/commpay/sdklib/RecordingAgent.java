/*
 * Implements both agent interfaces by appending one string per callback to events, so tests can
 * compare the whole sequence as one list.
 */
package com.neusoft.commpay.sdklib;

import com.neusoft.commpay.sdklib.api.CommPayAgent;
import com.neusoft.commpay.sdklib.pay.card.api.CardPayAgent;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records what the SDK reports, e.g. "error:1", "success:{...}". */
public class RecordingAgent implements CommPayAgent, CardPayAgent {
    public final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    public void onSuccess(Map<String, String> result) {
        // A TreeMap orders the keys, so the same result always prints the same way, e.g.
        // success:{a=1, b=2}; an empty map prints success:{}.
        events.add("success:" + new TreeMap<>(result));
    }

    @Override
    public void onError(String error) {
        events.add("error:" + error);
    }

    @Override
    public void onCancel() {
        events.add("cancel");
    }

    @Override
    public void onDealing() {
        events.add("dealing");
    }
}
