/*
 * Collects the parts of a batched reply, keyed by integer, and sends them on once every part has
 * arrived. handleResponse drops responses whose session is not the current one. It schedules a
 * later run when a response reports no parts, and it starts over when the reported part count
 * changes. When the count of distinct keys matches the part count, the map goes to
 * BatchHelper.sendResults through Task.execute, with a RequestBatchCallback that reschedules or
 * reports failure and then calls reset. resultHandler tallies per-item result codes and calls the
 * stored callback once the expected number has been counted.
 */
package cn.jpush.im.android.helpers.request;

import cn.jpush.im.android.UserSession;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.helpers.BatchHelper;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.proto.packet.im.response.ImResponse;
import cn.jpush.im.android.tasks.RequestPackager;
import cn.jpush.im.api.BasicCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class RequestBatch {

    private static final String[] STRINGS;

    /**
     * Part count of the batch being collected; 0 means none yet, so the first response never
     * triggers a reset.
     */
    private int lastPartCount;

    /**
     * Written by handleResponse and read by the task that sends the batch, so it is a
     * ConcurrentHashMap; a repeated key overwrites, so size counts distinct keys, and a null body
     * cannot be stored.
     */
    Map<Integer, Object> results = new ConcurrentHashMap<Integer, Object>();
    /**
     * Set through setTotalCount and lowered by one for each -100 result, with the new value passed
     * to the packager.
     */
    AtomicInteger totalCount = new AtomicInteger();
    /**
     * Counts every onResult call, whatever the code; reset sets it back to 0.
     */
    AtomicInteger receivedCount = new AtomicInteger();

    RequestPackager packager;
    /**
     * Overwritten by every handleResponse call before the session check, and later passed to the
     * packager when a -100 result arrives.
     */
    long sessionId;
    long startTime;

    /**
     * Combines per-item codes into one outcome: -100 counts as received but not as a failure, and
     * any other nonzero code marks failure, so the last such code wins.
     */
    ResultListener resultHandler = new ResultListener() {
        private static final String[] STRINGS;
        private int resultCode = 0;
        private String resultMessage = STRINGS[3];

        // XOR-decodes the string table
        static {
            // Fills four slots in order, slot 0 first, and assigns STRINGS only after the last
            // slot is written.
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
                                    key = 107;
                                    break;
                                case 1:
                                    key = 44;
                                    break;
                                case 2:
                                    key = 69;
                                    break;
                                case 3:
                                    key = 86;
                                    break;
                                default:
                                    key = 85;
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

        @Override
        public final void reset() {
            resultCode = 0;
            resultMessage = STRINGS[3];
        }

        @Override
        public final void onResult(final int code) {
            Logger.debug(STRINGS[1], STRINGS[2] + code);
            // With codes 0, 5, -100, 7, an expected count of 4 and totalCount 4: the -100 lowers
            // totalCount to 3, the packager is given 3, and the fourth call passes code 7 to the
            // callback.
            if (-100 == code) {
                if (null != packager) {
                    packager.updateTotalCount(sessionId, totalCount.decrementAndGet());
                }
            } else if (0 != code) {
                resultCode = code;
                resultMessage = STRINGS[0];
            }
            // The equality test makes the callback fire only on the call that reaches the expected
            // count exactly; later calls do not fire it again, and an expected count of 0 is never
            // reached.
            if (receivedCount.incrementAndGet() == getExpectedCount() && callback != null) {
                callback.gotResult(resultCode, resultMessage);
            }
        }
    };

    protected BasicCallback callback;

    // XOR-decodes the string table
    static {
        // Fills nine slots in order, slot 0 first, and assigns STRINGS only after slot 8 is
        // written.
        String[] decoded = new String[9];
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
                                key = 20;
                                break;
                            case 1:
                                key = 11;
                                break;
                            case 2:
                                key = 53;
                                break;
                            case 3:
                                key = 10;
                                break;
                            default:
                                key = 65;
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
                            encoded = "";
                            state = 2;
                            slot = 3;
                            continue decode;
                        case 2:
                            decoded[slot] = value;
                            encoded = "";
                            state = 3;
                            slot = 4;
                            continue decode;
                        case 3:
                            decoded[slot] = value;
                            encoded = "";
                            state = 4;
                            slot = 5;
                            continue decode;
                        case 4:
                            decoded[slot] = value;
                            encoded = "";
                            state = 5;
                            slot = 6;
                            continue decode;
                        case 5:
                            decoded[slot] = value;
                            encoded = "";
                            state = 6;
                            slot = 7;
                            continue decode;
                        case 6:
                            decoded[slot] = value;
                            slot = 8;
                            encoded = "";
                            state = 7;
                            continue decode;
                        case 7:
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

    RequestBatch(final RequestPackager packager) {
        this.packager = packager;
    }

    /**
     * Time passed to scheduleAt when a response reports zero parts.
     */
    abstract long getDueTime(ImResponse response);

    /**
     * Key under which the response body is stored; 0 means the body is not stored.
     */
    abstract int getKey(ImResponse response);

    /**
     * Number of distinct keys that make a batch complete; 0 means there is nothing to collect.
     */
    abstract int getPartCount(ImResponse response);

    abstract int getExpectedCount();

    /**
     * Called with the due time of a zero-part response, or with startTime once a batch is sent
     * successfully.
     */
    abstract void scheduleAt(long startTime);

    /**
     * Clears the collected parts, the received count and the combined result so the next batch
     * starts empty; lastPartCount and totalCount are left as they are.
     */
    void reset() {
        results.clear();
        receivedCount.set(0);
        resultHandler.reset();

        if (null != packager) {
            packager.clearCache();
        }
    }

    void setCallback(BasicCallback callback) {
        this.callback = callback;
    }

    final void setTotalCount(int count) {
        this.totalCount.set(count);
    }

    public final void handleResponse(final ImResponse response) {
        // Stored before the session comparison, so a stale response still replaces the field.
        sessionId = response.getSessionId();
        long currentSessionId = UserSession.getCurrentSessionId();
        Logger.debug(STRINGS[8], STRINGS[6] + response.getSessionId());
        if (sessionId != currentSessionId) {
            Logger.warn(STRINGS[8], STRINGS[5]);
            return;
        }
        final int partCount = getPartCount(response);
        // No parts to collect, so the next run is scheduled and nothing is stored.
        if (partCount == 0) {
            Logger.info(STRINGS[8], STRINGS[1]);
            scheduleAt(getDueTime(response));
            return;
        }
        // If parts of a 3-part batch were held and a response now reports 4 parts, the partial map
        // is dropped and collection starts again under 4.
        if (lastPartCount != partCount && lastPartCount != 0) {
            Logger.warn(STRINGS[8], STRINGS[2]);
            reset();
        }
        lastPartCount = partCount;
        final int key = getKey(response);
        // Key 0 adds nothing to the map, but the completeness check below still runs.
        if (0 != key) {
            results.put(key, response.getBody());
            Logger.verbose(STRINGS[8], STRINGS[4] + key + STRINGS[3] + response.getBody());
            Logger.verbose(STRINGS[8], STRINGS[0] + results.keySet());
        }
        // With a part count of 3, keys 1, 2, 2 give size 2 and nothing is sent; key 3 then makes
        // size 3 and triggers the send.
        if (lastPartCount == results.size()) {
            Logger.debug(STRINGS[8], STRINGS[7] + lastPartCount);
            // The Runnable reads the shared map when it runs rather than a copy, and the callback
            // it passes resets this batch after the send.
            Task.execute(new Runnable() {
                @Override
                public void run() {
                    BatchHelper.sendResults(results, new RequestBatchCallback(RequestBatch.this));
                }
            });
        }
    }


    /**
     * Receives per-item codes through onResult; reset restores the starting state between batches.
     */
    interface ResultListener {
        void reset();
        void onResult(int result);
    }
}
