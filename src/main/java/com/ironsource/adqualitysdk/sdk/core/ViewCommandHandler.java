/*
 * Translates view lifecycle callbacks into controller events. The Object-typed entry points cast
 * their arguments and forward to typed handlers, which each decode an event name with
 * decodeViewString. sendViewEvent then adds a decoded prefix and passes the name, the stored flag
 * and a four-item list of data, view, target and activity to the controller. All decoding shares
 * the static StreamDecoder state under its lock.
 */
package com.ironsource.adqualitysdk.sdk.core;

import android.app.Activity;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.Arrays;

import org.json.JSONObject;

final class ViewCommandHandler extends ViewCommandBase {
    /**
     * Only the low 16 bits reach each output char, because the XOR result is cast down to char.
     */
    private static long viewMask = 2105411626305940548L;
    private static int viewCounter;
    private static char viewSeed;
    private SdkController owner;
    /**
     * Passed as the controller's first flag on every event from this handler.
     */
    private boolean flag;

    ViewCommandHandler(SdkController controller, boolean flag) {
        this.owner = controller;
        this.flag = flag;
    }

    /**
     * The generic entry points pair off with the typed handlers: start to attach, stop to close,
     * stop with target to refresh, load to render, load with target to hide, resume to open, pause
     * to detach, pause with target to show.
     */
    @Override
    public final void handleViewStart(JSONObject data, Object view, Object activity) {
        this.handleViewAttach(data, (View) view, (Activity) activity);
    }

    @Override
    public final void handleViewStop(JSONObject data, Object view, Object activity) {
        this.handleViewClose(data, (View) view, (Activity) activity);
    }

    @Override
    public final void handleViewStopWithTarget(JSONObject data, Object view, Object target, Object activity) {
        this.handleViewRefresh(data, (View) view, target, (Activity) activity);
    }

    @Override
    public final void handleViewLoad(JSONObject data, Object view, Object activity) {
        this.handleViewRender(data, (View) view, (Activity) activity);
    }

    @Override
    public final void handleViewLoadWithTarget(JSONObject data, Object view, Object target, Object activity) {
        this.handleViewHide(data, (View) view, target, (Activity) activity);
    }

    @Override
    public final void handleViewResume(JSONObject data, Object view, Object activity) {
        this.handleViewOpen(data, (View) view, (Activity) activity);
    }

    @Override
    public final void handleViewPause(JSONObject data, Object view, Object activity) {
        this.handleViewDetach(data, (View) view, (Activity) activity);
    }

    @Override
    public final void handleViewPauseWithTarget(JSONObject data, Object view, Object target, Object activity) {
        this.handleViewShow(data, (View) view, target, (Activity) activity);
    }

    @Override
    public final void handleViewAttach(JSONObject data, View view, Activity activity) {
        float maxVolume = AudioTrack.getMaxVolume();
        // The key mask and seed offset are computed from platform calls when the handler runs,
        // then the decoded name is interned.
        this.sendViewEvent(decodeViewString("", "", "", (char) (1 - (maxVolume > 0.0F ? 1 : (maxVolume == 0.0F ? 0 : -1))), TextUtils.indexOf("", '0', 0, 0) + 1713792423).intern(), data, view, null, activity);
    }

    @Override
    public final void handleViewDetach(JSONObject data, View view, Activity activity) {
        this.sendViewEvent(decodeViewString("", "", "", (char) (42998 - TextUtils.lastIndexOf("", '0', 0, 0)), ViewConfiguration.getJumpTapTimeout() >> 16).intern(), data, view, null, activity);
    }

    @Override
    public final void handleViewShow(JSONObject data, View view, Object target, Activity activity) {
        // Variants with a target pass it on; the others send null in its place.
        this.sendViewEvent(decodeViewString("", "", "", (char) KeyEvent.keyCodeFromString(""), (ViewConfiguration.getScrollBarFadeDuration() >> 16) - 1088757882).intern(), data, view, target, activity);
    }

    @Override
    public final void handleViewHide(JSONObject data, View view, Object target, Activity activity) {
        this.sendViewEvent(decodeViewString("", "", "", (char) (7838 - (android.os.Process.myTid() >> 22)), ExpandableListView.getPackedPositionGroup(0L) - 1628974800).intern(), data, view, target, activity);
    }

    @Override
    public final void handleViewRefresh(JSONObject data, View view, Object target, Activity activity) {
        this.sendViewEvent(decodeViewString("", "", "", (char) KeyEvent.keyCodeFromString(""), TextUtils.indexOf("", '0') + 1).intern(), data, view, target, activity);
    }


    @Override
    public final void handleViewOpen(JSONObject data, View view, Activity activity) {
        this.sendViewEvent(decodeViewString("", "", "", (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), ViewConfiguration.getFadingEdgeLength() >> 16).intern(), data, view, null, activity);
    }

    @Override
    public final void handleViewClose(JSONObject data, View view, Activity activity) {
        this.sendViewEvent(decodeViewString("", "", "", (char) (android.os.Process.myTid() >> 22), ViewConfiguration.getDoubleTapTimeout() >> 16).intern(), data, view, null, activity);
    }

    @Override
    public final void handleViewRender(JSONObject data, View view, Activity activity) {
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
        this.sendViewEvent(decodeViewString("", "", "", (char) (1 - (zoomControlsTimeout < 0L ? -1 : (zoomControlsTimeout == 0L ? 0 : 1))), (packedPosition < 0L ? -1 : (packedPosition == 0L ? 0 : 1)) - 2100847213).intern(), data, view, null, activity);
    }

    private void sendViewEvent(String event, JSONObject data, View view, Object target, Activity activity) {
        // The event list is always four items long, with null where there is no target, so
        // receivers can read fixed positions.
        SdkController.access$12200(this.owner, decodeViewString("", "", "", (char) (34857 - (ViewConfiguration.getKeyRepeatDelay() >> 16)), 825798970 - (ViewConfiguration.getPressedStateDuration() >> 16)).intern() + event, this.flag, false, Arrays.asList(data, view, target, activity));
    }

    /**
     * Decodes dataText with a running key built from four key chars and four seed chars; keyText
     * and seedText must each hold at least four chars.
     */
    private static String decodeViewString(String seedText, String dataText, String keyText, char keyMask, int seedOffset) {
        char[] key;
        if (keyText != null) {
            key = keyText.toCharArray();
        } else {
            key = null;
        }

        char[] input;
        if (dataText != null) {
            input = dataText.toCharArray();
        } else {
            input = null;
        }

        char[] seed;
        if (seedText != null) {
            seed = seedText.toCharArray();
        } else {
            seed = null;
        }

        synchronized(StreamDecoder.lock) {
            // Working copies, so mixing in keyMask and seedOffset never touches the input arrays.
            char[] keyState = key.clone();
            char[] seedState = seed.clone();
            // keyMask only changes key char 0 and seedOffset only adds to seed char 2, each before
            // the first step.
            keyState[0] = (char)(keyMask ^ keyState[0]);
            seedState[2] += (char) seedOffset;
            int length = input.length;
            char[] output = new char[length];

            for(StreamDecoder.index = 0; StreamDecoder.index < length; ++StreamDecoder.index) {
                // At index 0 the seed slot is 2 and the state slot 3; at index 1 they are 3 and 0,
                // so the slots cycle every four chars.
                int seedSlot = (StreamDecoder.index + 2) % 4;
                int stateSlot = (StreamDecoder.index + 3) % 4;
                // Next key char is (key*32718 + seed) mod 65535; with keyState[0]=2 and
                // seedState[2]=5 it is (65436+5)%65535 = 65441.
                StreamDecoder.nextKeyChar = (char)((keyState[StreamDecoder.index % 4] * 32718 + seedState[seedSlot]) % 65535);
                // The quotient of the same kind of product, using the state-slot key char, carries
                // into the seed for later steps.
                seedState[stateSlot] = (char)((keyState[stateSlot] * 32718 + seedState[seedSlot]) / 65535);
                keyState[stateSlot] = StreamDecoder.nextKeyChar;
                // Output char is the new key char XORed with the input char and the three static
                // fields.
                output[StreamDecoder.index] = (char) (int) (keyState[stateSlot] ^ input[StreamDecoder.index] ^ viewMask ^ viewCounter ^ viewSeed);
            }

            return new String(output);
        }
    }
}
