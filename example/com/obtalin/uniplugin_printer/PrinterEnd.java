package com.obtalin.uniplugin_printer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;

/**
 * The printer's end of the plug-in's classic Bluetooth link, as Robolectric plays it: it reads what
 * the plug-in sends as it is sent (the socket's pipe holds only 1 KiB) and can answer through the
 * socket's input.
 */
public class PrinterEnd {
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final PipedInputStream sink;
    private final PipedOutputStream feeder;

    private PrinterEnd(BluetoothSocket socket) {
        sink = shadowOf(socket).getOutputStreamSink();
        feeder = shadowOf(socket).getInputStreamFeeder();
        // The reader drains the socket's pipe while the plug-in writes. Without it, any write past
        // the pipe's 1 KiB would block the plug-in.
        Thread reader = new Thread(this::readAll, "printer end");
        // A daemon, so a reader still blocked on a pipe that stays open does not keep the JVM
        // running.
        reader.setDaemon(true);
        reader.start();
    }

    /** The end of the link that Printer holds now, or null when it holds none. */
    public static PrinterEnd ofConnection() throws ReflectiveOperationException {
        Field field = Printer.class.getDeclaredField("bluetoothSocket");
        field.setAccessible(true);
        // The field is static, so it is read with a null target.
        BluetoothSocket socket = (BluetoothSocket) field.get(null);
        return socket == null ? null : new PrinterEnd(socket);
    }

    private void readAll() {
        byte[] buffer = new byte[4096];
        try {
            // read blocks until at least one byte is there and returns -1 once the link closes,
            // which ends the loop.
            for (int n; (n = sink.read(buffer)) > 0; ) {
                // take holds the same lock while it copies and resets, so a chunk is never half in
                // one take and half in the next.
                synchronized (received) {
                    received.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // the link was closed
        }
    }

    /** Everything received since the last call, once the pipe has been emptied. */
    public byte[] take() throws IOException, InterruptedException {
        while (sink.available() > 0) {
            Thread.sleep(10);
        }
        // The pipe being empty does not mean the reader has appended its last chunk. The pause
        // gives it 50 ms to do so. Bytes written after this land in the next take.
        Thread.sleep(50);
        synchronized (received) {
            byte[] bytes = received.toByteArray();
            received.reset();
            return bytes;
        }
    }

    /** Sends the plug-in a reply, as the printer's status bytes. */
    public void reply(int... bytes) throws IOException {
        for (int b : bytes) {
            // Only the low 8 bits of each int are sent, so values above 255 are cut down to one
            // byte.
            feeder.write(b);
        }
        feeder.flush();
    }

    /** Printable ASCII, CR and LF as they are; any other byte as <XX>. */
    public static String show(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // Java bytes are signed, so 0x80 to 0xFF are negative and always take the <XX> form.
            if ((b >= 0x20 && b < 0x7F) || b == '\r' || b == '\n') {
                text.append((char) b);
            } else {
                text.append('<').append(Utils.ByteToString(b)).append('>');
            }
        }
        return text.toString();
    }
}
