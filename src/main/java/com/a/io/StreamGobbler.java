/*
 * Drains an InputStream on its own thread into a shared StringBuffer, line by line or in raw byte
 * chunks, as chosen by mode at construction. run prints and swallows IOException, so the buffer
 * may hold partial output, and it is complete only once the thread has finished. Both helpers
 * close the stream when they reach its end.
 */
package com.a.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamGobbler extends Thread {
    private InputStream input;
    private StringBuffer output;
    /**
     * READ_BY_STRING or READ_BY_BYTE; any other value makes run do nothing.
     */
    private int mode;

    public static final int READ_BY_STRING = 1;
    public static final int READ_BY_BYTE = 2;

    StreamGobbler(InputStream is, StringBuffer output, int mode) {
        this.input = is;
        this.output = output;
        this.mode = mode;
    }


    /**
     * Appends a line break after every line and closes the reader when done. Null input
     * or output does nothing.
     */
    public final static void readLines(InputStream input, StringBuffer output) throws IOException{
        if (input == null || output == null) {
            return;
        }
        InputStreamReader inputReader = new InputStreamReader(input);
        BufferedReader reader = new BufferedReader(inputReader);

        String line = null;
        while ((line = reader.readLine()) != null) {
            // Both \r\n and \r endings become \n, since readLine strips whatever terminator it
            // finds.
            output.append(line).append("\n");
        }
        reader.close();
    }


    public final static void readBytes(InputStream input, StringBuffer output, byte[] buf) throws IOException{
        if (input == null || output == null) {
            return;
        }
        if (buf == null) {
            buf = new byte[1024];
        }
        int len = -1;
        while ((len = input.read(buf)) != -1) {
            // Each chunk is decoded on its own with the default charset.
            output.append(new String(buf, 0, len));
        }
        input.close();
    }

    @Override
    public void run() {
        try {
            if(mode == READ_BY_STRING) {
                readLines(input, output);
            } else if(mode == READ_BY_BYTE) {
                readBytes(input, output, null);
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
