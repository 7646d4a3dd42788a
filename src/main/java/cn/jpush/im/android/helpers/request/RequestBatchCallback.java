/*
 * Callback given to BatchHelper.sendResults for one completed batch. A zero result code schedules
 * the batch again at its startTime, and any other code logs a warning and calls
 * BatchHelper.handleFailure. Either way it logs the code and description and then resets the
 * batch, so the collected parts and counters start empty for the next round.
 */
package cn.jpush.im.android.helpers.request;

import cn.jpush.im.android.helpers.BatchHelper;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.api.BasicCallback;

final class RequestBatchCallback extends BasicCallback {
    private static final String[] STRINGS;

    /**
     * The batch whose parts were sent; scheduled and reset from gotResult.
     */
    final RequestBatch batch;

    // XOR-decodes the string table
    static {
        // Fills four slots in order, slot 0 first, and assigns STRINGS only after the last slot is
        // written.
        String[] decoded = new String[4];
        String encoded = "";
        int state = -1;
        int slot = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int xorPending;
            if (length <= 1) {
                pos = 0;
                xorPending = length;
            } else {
                pos = 0;
                xorPending = 0;
            }
            while (true) {
                if (xorPending != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char ch = chars[pos];
                        int key;
                        // The key repeats every five characters, picked by the character's
                        // position modulo 5.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 44;
                                break;
                            case 1:
                                key = 9;
                                break;
                            case 2:
                                key = 99;
                                break;
                            case 3:
                                key = 125;
                                break;
                            default:
                                key = 53;
                                break;
                        }
                        chars[pos] = (char) (ch ^ key);
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    xorPending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            decoded[slot] = value;
                            encoded = "";
                            state = 1;
                            slot = 2;
                            continue decode;
                        case 1:
                            decoded[slot] = value;
                            slot = 3;
                            encoded = "";
                            state = 2;
                            continue decode;
                        case 2:
                            decoded[slot] = value;
                            STRINGS = decoded;
                            break decode;
                        default:
                            decoded[slot] = value;
                            encoded = "";
                            state = 0;
                            slot = 1;
                            continue decode;
                    }
                }
                xorPending = 1;
            }
        }
    }

    RequestBatchCallback(RequestBatch batch) {
        this.batch = batch;
    }

    @Override
    public final void gotResult(final int resultCode, final String description) {
        if (0 == resultCode) {
            // Success only schedules the next run; the failure path is left to
            // BatchHelper.handleFailure.
            batch.scheduleAt(batch.startTime);
        } else {
            Logger.warn(STRINGS[2], STRINGS[1]);
            BatchHelper.handleFailure();
        }
        Logger.verbose(STRINGS[2], STRINGS[0] + resultCode + STRINGS[3] + description);
        // Runs on both paths, after scheduling or failure handling, so the same batch object can
        // collect the next round from an empty map.
        batch.reset();
    }
}
