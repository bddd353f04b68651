/*
 * Turns activity shown and hidden callbacks into controller events, but only for activities that
 * pass the controller check access$11800 against the stored permission list. Each event name is
 * built from strings decoded by decodeBlocks. The name is sent once right away, and an
 * ActivityNotifyTask is posted to TaskRunner to send it again later.
 */
package com.ironsource.adqualitysdk.sdk.core;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

final class ActivityPermissionHandler implements ActivityLifecycleListener {
    /**
     * Base key schedule, never changed by decoding: each call works on its own clone, which
     * BlockDecoder.updateKey then changes freely.
     */
    private static int[] cipherKey = new int[0];
    private List permissions;
    /**
     * Read by ActivityNotifyTask, so the deferred send goes to the same controller as the
     * immediate one.
     */
    final SdkController owner;

    ActivityPermissionHandler(SdkController controller, List permissions) {
        this.owner = controller;
        this.permissions = permissions;
    }

    @Override
    public final void onActivityShown(Activity activity) {
        this.dispatchPermissionEvent(decodeBlocks(new int[0], 11 - TextUtils.getOffsetAfter("", 0)).intern(), activity, this.permissions);
    }

    @Override
    public final void onActivityHidden(Activity activity) {
        this.dispatchPermissionEvent(decodeBlocks(new int[0], 16 + TextUtils.lastIndexOf("", '0', 0)).intern(), activity, this.permissions);
    }

    /**
     * When the activity fails the check, nothing is sent and no task is posted.
     */
    private void dispatchPermissionEvent(String event, Activity activity, List<String> list) {
        if (SdkController.access$11800(activity, list)) {
            // Prepends a second decoded string, so the name sent is prefix plus the shown or
            // hidden name.
            event = decodeBlocks(new int[0], 17 + Color.alpha(0)).intern() + event;
            SdkController.access$12200(this.owner, event, true, false, Collections.singletonList(activity));
            // The activity is sent first with the first flag true and then, once TaskRunner runs
            // the posted task, with it false.
            TaskRunner.post(new ActivityNotifyTask(this, event, activity));
        }
    }

    /**
     * Decodes pairs of ints as 64-bit blocks through 16 rounds of mixing with a working key,
     * giving two chars per int; data must hold an even number of ints.
     */
    private static String decodeBlocks(int[] data, int length) {
        String decodedText;
        // BlockDecoder.index, left and right are shared statics, so every decode of the block
        // cipher takes this lock.
        synchronized(BlockDecoder.lock) {
            char[] block = new char[4];
            // Each int gives two chars, so 4 ints give 2 blocks and 8 chars, of which the first
            // length are kept.
            char[] result = new char[data.length << 1];
            int[] twisterKey = cipherKey.clone();
            BlockDecoder.index = 0;

            while(true) {
                if (BlockDecoder.index >= data.length) {
                    decodedText = new String(result, 0, length);
                    break;
                }

                // Each int is split into its high and low 16 bits, then joined back into the two
                // 32-bit halves.
                block[0] = (char)(data[BlockDecoder.index] >> 16);
                block[1] = (char)data[BlockDecoder.index];
                block[2] = (char)(data[BlockDecoder.index + 1] >> 16);
                block[3] = (char)data[BlockDecoder.index + 1];
                BlockDecoder.left = (block[0] << 16) + block[1];
                BlockDecoder.right = (block[2] << 16) + block[3];
                BlockDecoder.updateKey(twisterKey);

                for(int idx = 0; idx < 16; ++idx) {
                    // One round: left is mixed with the next key word, passed through
                    // BlockDecoder.round and folded into right, then the halves swap.
                    BlockDecoder.right = BlockDecoder.round(BlockDecoder.left ^= twisterKey[idx]) ^ BlockDecoder.right;
                    int swap = BlockDecoder.left;
                    BlockDecoder.left = BlockDecoder.right;
                    BlockDecoder.right = swap;
                }

                // Undoes the last round's swap, then whitens the halves with key words 16 and 17,
                // so the schedule needs at least 18 entries.
                int swap = BlockDecoder.left;
                BlockDecoder.left = BlockDecoder.right;
                BlockDecoder.right = swap ^ twisterKey[16];
                BlockDecoder.left ^= twisterKey[17];
                block[0] = (char)(BlockDecoder.left >>> 16);
                block[1] = (char)BlockDecoder.left;
                block[2] = (char)(BlockDecoder.right >>> 16);
                block[3] = (char)BlockDecoder.right;
                BlockDecoder.updateKey(twisterKey);
                // Block at int index i fills chars 2i to 2i+3, which is why index steps by 2.
                result[BlockDecoder.index << 1] = block[0];
                result[(BlockDecoder.index << 1) + 1] = block[1];
                result[(BlockDecoder.index << 1) + 2] = block[2];
                result[(BlockDecoder.index << 1) + 3] = block[3];
                BlockDecoder.index += 2;
            }
        }

        return decodedText;
    }
}
