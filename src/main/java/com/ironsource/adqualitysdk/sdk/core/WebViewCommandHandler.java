/*
 * Translates web view lifecycle callbacks into controller events. The Object-typed entry points
 * cast their arguments and forward to typed handlers. Each decodes an event name with
 * decodeWebViewString, and sendWebViewEvent prefixes another decoded string and sends name, stored
 * flag and a four-item list of data, web view, target and activity. Decoding shares ShiftDecoder's
 * static index under its lock.
 */
package com.ironsource.adqualitysdk.sdk.core;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Arrays;

import org.json.JSONObject;

final class WebViewCommandHandler extends WebCommandBase {
    private SdkController owner;
    private boolean flag;

    WebViewCommandHandler(SdkController controller, boolean flag) {
        this.owner = controller;
        this.flag = flag;
    }

    /**
     * Pairings: page started to attach, page finished to close, error with target to refresh, load
     * to render, load with target to hide, resume to open, pause to detach, pause with target to
     * show.
     */
    @Override
    public final void onWebViewPageStarted(JSONObject data, Object view, Object activity) {
        this.onWebViewAttach(data, (WebView)view, (Activity)activity);
    }

    @Override
    public final void onWebViewPageFinished(JSONObject data, Object view, Object activity) {
        this.onWebViewClose(data, (WebView)view, (Activity)activity);
    }

    @Override
    public final void onWebViewErrorWithTarget(JSONObject data, Object view, Object target, Object activity) {
        this.onWebViewRefresh(data, (WebView)view, target, (Activity)activity);
    }

    @Override
    public final void onWebViewLoad(JSONObject data, Object view, Object activity) {
        this.onWebViewRender(data, (WebView)view, (Activity)activity);
    }

    @Override
    public final void onWebViewLoadWithTarget(JSONObject data, Object view, Object target, Object activity) {
        this.onWebViewHide(data, (WebView)view, target, (Activity)activity);
    }

    @Override
    public final void onWebViewResume(JSONObject data, Object view, Object activity) {
        this.onWebViewOpen(data, (WebView)view, (Activity)activity);
    }

    @Override
    public final void onWebViewPause(JSONObject data, Object view, Object activity) {
        this.onWebViewDetach(data, (WebView)view, (Activity)activity);
    }

    @Override
    public final void onWebViewPauseWithTarget(JSONObject data, Object view, Object target, Object activity) {
        this.onWebViewShow(data, (WebView)view, target, (Activity)activity);
    }

    @Override
    public final void onWebViewAttach(JSONObject data, WebView webView, Activity activity) {
        this.sendWebViewEvent(decodeWebViewString("", true, new int[]{}).intern(), data, webView, null, activity);
    }

    @Override
    public final void onWebViewDetach(JSONObject data, WebView webView, Activity activity) {
        this.sendWebViewEvent(decodeWebViewString("", false, new int[]{}).intern(), data, webView, null, activity);
    }

    @Override
    public final void onWebViewShow(JSONObject data, WebView webView, Object target, Activity activity) {
        // The only call that passes a null mask, so its name skips the bit step and starts with
        // rotation.
        this.sendWebViewEvent(decodeWebViewString(null, true, new int[]{}).intern(), data, webView, target, activity);
    }

    @Override
    public final void onWebViewHide(JSONObject data, WebView webView, Object target, Activity activity) {
        this.sendWebViewEvent(decodeWebViewString("", false, new int[]{}).intern(), data, webView, target, activity);
    }

    @Override
    public final void onWebViewClose(JSONObject data, WebView webView, Activity activity) {
        this.sendWebViewEvent(decodeWebViewString("", false, new int[]{}).intern(), data, webView, null, activity);
    }

    @Override
    public final void onWebViewOpen(JSONObject data, WebView webView, Activity activity) {
        this.sendWebViewEvent(decodeWebViewString("", false, new int[]{}).intern(), data, webView, null, activity);
    }

    @Override
    public final void onWebViewRefresh(JSONObject data, WebView webView, Object target, Activity activity) {
        this.sendWebViewEvent(decodeWebViewString("", false, new int[]{}).intern(), data, webView, target, activity);
    }

    @Override
    public final void onWebViewRender(JSONObject data, WebView webView, Activity activity) {
        this.sendWebViewEvent(decodeWebViewString("", false, new int[]{}).intern(), data, webView, null, activity);
    }

    private void sendWebViewEvent(String event, JSONObject data, WebView webView, Object target, Activity activity) {
        // The prefix is decoded with reverse true, like the attach and show names.
        SdkController.access$12200(this.owner, decodeWebViewString("", true, new int[]{}).intern() + event, this.flag, false, Arrays.asList(data, webView, target, activity));
    }

    /**
     * Shared source text; every decoded string is a slice of it picked by offset and length.
     */
    private static char[] decodeKey = new char[0];

    /**
     * params holds offset, length, shift and rotation in that order; the slice is unmasked,
     * rotated, reversed and shifted in that order.
     */
    private static String decodeWebViewString(String mask, boolean reverse, int[] params) {
        try {
            byte[] maskBytes = mask != null ? mask.getBytes("") : null;

            String decodedText;
            synchronized(ShiftDecoder.lock) {
                int offset = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] chars = new char[length];
                System.arraycopy(decodeKey, offset, chars, 0, length);
                if (maskBytes != null) {
                    char[] decoded = new char[length];
                    ShiftDecoder.index = 0;

                    for(char previous = 0; ShiftDecoder.index < length; ++ShiftDecoder.index) {
                        // Each char is doubled, plus one when its mask byte is 1, minus the
                        // previous decoded char; for example 5 with bit 1 after 3 gives 10+1-3 =
                        // 8.
                        if (maskBytes[ShiftDecoder.index] == 1) {
                            decoded[ShiftDecoder.index] = (char)((chars[ShiftDecoder.index] << 1) + 1 - previous);
                        } else {
                            decoded[ShiftDecoder.index] = (char)((chars[ShiftDecoder.index] << 1) - previous);
                        }

                        previous = decoded[ShiftDecoder.index];
                    }

                    chars = decoded;
                }

                // Left rotation by rotation places: "abcde" rotated by 2 becomes "cdeab".
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    System.arraycopy(copy, 0, chars, length - rotation, rotation);
                    System.arraycopy(copy, rotation, chars, 0, length - rotation);
                }

                if (reverse) {
                    char[] reversed = new char[length];
                    ShiftDecoder.index = 0;

                    while(true) {
                        if (ShiftDecoder.index >= length) {
                            chars = reversed;
                            break;
                        }

                        reversed[ShiftDecoder.index] = chars[length - ShiftDecoder.index - 1];
                        ++ShiftDecoder.index;
                    }
                }

                // Subtracts shift from every char, after any reversal.
                if (shift > 0) {
                    for(ShiftDecoder.index = 0; ShiftDecoder.index < length; ++ShiftDecoder.index) {
                        chars[ShiftDecoder.index] = (char)(chars[ShiftDecoder.index] - params[2]);
                    }
                }

                decodedText = new String(chars);
            }

            return decodedText;
        } catch (Throwable thrown) {
            // getBytes declares a checked exception; rethrow lets it and any other failure leave
            // unchanged without a throws clause.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
