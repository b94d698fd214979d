package com.obtalin.uniplugin_printer;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract class BasePrintUtil {


    public abstract boolean print(List<PrintData> data) throws IOException;

    public abstract byte[] assemble(List<PrintData> data) throws IOException;

    /**
     * Polls up to remainRetry times, 250 ms apart, until a full reply arrives. The array
     * length is taken from resultLength, so that many bytes are expected per reply. A retry count of 0
     * returns the all-zero array at once, and a negative count never reaches zero.
     */
    public static int[] getState(OutputStream out, InputStream in, int delay, int remainRetry, List<Integer> cmd, int resultLength) throws IOException {

        // Exceptions in one attempt are printed and the loop goes on, so a broken stream still
        // uses every retry.
        int[] state = new int[resultLength];
        while (true) {
            if (remainRetry == 0) {
                return state;
            }
            try {
                if (get_state_base(out, in, state, delay, cmd)) {
                    return state;
                }
                Thread.sleep(250);
            } catch (Exception e) {
                e.printStackTrace();
            }
            remainRetry--;
        }
    }


    /**
     * Writes each command byte, then waits for a burst of exactly states.length bytes. The wait
     * is at least 2000 ms: a delay of 500 still waits 2000, a delay of 3000 waits 3000. Returns
     * true on a full burst, false on timeout or error.
     */
    private static boolean get_state_base(OutputStream out, InputStream in, int[] states, int delay, List<Integer> cmd) throws IOException {
        try {
            for (int i = 0; i < cmd.size(); i++) {
                out.write(cmd.get(i));
            }
            int count = 0;
            int length = states.length;
            long timeoutTime;
            if (delay < 2000) {
                timeoutTime = 2000L;
            } else {
                timeoutTime = delay;
            }
            int tempChar;
            long start = SystemClock.elapsedRealtime();
            while (true) {
                // only the bytes of the current burst are counted
                count = 0;
                if (in.available() > 0) {
                    tempChar = in.read();
                    while (tempChar != -1) {
                        // Extra bytes in a burst are counted but not stored, so an overlong burst
                        // never equals length and is treated as a miss.
                        if (count < length) {
                            states[count] = tempChar;
                        }
                        count++;
                        if (in.available() > 0) {
                            tempChar = in.read();
                        } else {
                            tempChar = -1;
                        }

                    }
                }
                if (count == length) {
                    return true;
                }
                if (SystemClock.elapsedRealtime() - start > timeoutTime) {
                    return false;
                }
                Thread.sleep(20);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
