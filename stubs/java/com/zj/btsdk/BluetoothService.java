// Stand-in for the Bluetooth printer SDK's BluetoothService: a stand-in that does the real work through Android's Bluetooth API (RFCOMM serial port).
package com.zj.btsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Keeps one Bluetooth RFCOMM serial-port connection: connect opens it on a background thread, and
 * the attempt counter makes any attempt overtaken by a later start, stop or connect close its
 * socket and quit. Each state change is posted to the handler as message 1 with the new state in
 * arg1. A current connect that fails, or a failed write, returns to STATE_LISTEN and posts
 * MESSAGE_UNABLE_CONNECT or MESSAGE_CONNECTION_LOST, while sendMessage drops text unless
 * connected.
 */
public class BluetoothService {
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_CONNECTION_LOST = 5;
    public static final int MESSAGE_UNABLE_CONNECT = 6;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler handler;
    private int state = STATE_NONE;
    private BluetoothSocket socket;
    private OutputStream out;
    /** Bumped by start, stop and connect, so a connect attempt that was overtaken gives up. */
    private int attempt;

    public BluetoothService(Context context, Handler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int newState) {
        state = newState;
        if (handler != null) handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }

    private void signal(int what) {
        if (handler != null) handler.obtainMessage(what).sendToTarget();
    }

    /** Listening needs no server socket here; only the state changes. */
    public synchronized void start() {
        attempt++;
        closeSocket();
        setState(STATE_LISTEN);
    }

    public synchronized void stop() {
        attempt++;
        closeSocket();
        setState(STATE_NONE);
    }

    public BluetoothDevice getDevByMac(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public synchronized void connect(final BluetoothDevice device) {
        final int myAttempt = ++attempt;
        closeSocket();
        setState(STATE_CONNECTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null) adapter.cancelDiscovery();
                    s.connect();
                    OutputStream stream = s.getOutputStream();
                    synchronized (BluetoothService.this) {
                        if (myAttempt != attempt) {
                            close(s);
                            return;
                        }
                        socket = s;
                        out = stream;
                        setState(STATE_CONNECTED);
                    }
                } catch (IOException | SecurityException e) {
                    close(s);
                    synchronized (BluetoothService.this) {
                        if (myAttempt != attempt) return;
                        setState(STATE_LISTEN);
                    }
                    signal(MESSAGE_UNABLE_CONNECT);
                }
            }
        }, "BluetoothService-connect").start();
    }

    public void sendMessage(String text, String charset) {
        OutputStream stream;
        synchronized (this) {
            if (state != STATE_CONNECTED || out == null) return;
            stream = out;
        }
        byte[] bytes;
        try {
            bytes = text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        try {
            stream.write(bytes);
            stream.flush();
        } catch (IOException e) {
            synchronized (this) {
                if (out != stream) return; // already stopped or replaced meanwhile
                closeSocket();
                setState(STATE_LISTEN);
            }
            signal(MESSAGE_CONNECTION_LOST);
        }
    }

    private synchronized void closeSocket() {
        if (out != null) {
            try { out.close(); } catch (IOException ignored) { }
            out = null;
        }
        close(socket);
        socket = null;
    }

    private static void close(BluetoothSocket s) {
        if (s != null) {
            try { s.close(); } catch (IOException ignored) { }
        }
    }
}
