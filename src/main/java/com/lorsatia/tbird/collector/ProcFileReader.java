package com.lorsatia.tbird.collector;

import com.lorsatia.tbird.util.FormatUtil;
import com.lorsatia.tbird.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

// buffered, token-based reader for space-separated stats files
public final class ProcFileReader {
    /**
     * Tokens start at index 0 of the buffer and end at a single space or newline. Two spaces in a
     * row give an empty token.
     */
    private final InputStream stream;
    private final byte[] buffer;
    private int bufferFill;    //The number of bytes that are actually in the buffer
    private boolean lineEnded;    // True if the current line has already ended

    public ProcFileReader(InputStream stream) throws IOException {
        this.stream = stream;
        // A token with no separator inside these 4096 bytes makes fillBuffer throw, because the
        // buffer is full.
        this.buffer = new byte[4096];
        // Reads ahead so that hasMoreData is correct before the first token is read.
        this.fillBuffer();
    }

    public final void close() {
        try {
            this.stream.close();
        } catch (IOException exception) {
            Logger.errorMessage("StatsFileReader",
                    Logger.format("Failed to close. Error [%s]", exception.getMessage()));
        }
    }

    public final boolean hasMoreData() {
        return this.bufferFill > 0;
    }

    /**
     * If the last token ended the line, its newline was already consumed, so only the flag is
     * cleared. Otherwise everything up to and including the next newline is dropped.
     */
    public final void finishLine() throws IOException {
        if (this.lineEnded) {
            this.lineEnded = false;
        } else {
            // No line end encountered yet - we must find one
            for (int i = 0; ; ) {
                if (i < this.bufferFill) {
                    if (this.buffer[i] == '\n') {
                        this.consume(i + 1);
                        return;
                    }
                    i++;
                } else if (this.fillBuffer() <= 0) {
                    /* No line end was found until the end of file.
                     * There is nothing much we can do about this - the file is broken,
                     * but we can still process the token in the buffer.
                     */
                    return;
                }
            }
        }
    }

    /**
     * Throws once the line has ended. Call finishLine before reading the next line.
     */
    public final String nextString() throws IOException {
        int tokenLength = findToken();
        // We have found a token
        String token = new String(this.buffer, 0, tokenLength, "US-ASCII");
        this.consume(tokenLength + 1);
        return token;
    }

    /**
     * Digits build up as a negative value, so the most negative long can be read even though its
     * magnitude exceeds Long.MAX_VALUE. For example, "-42" builds -4 and then -42 and returns -42,
     * while "42" builds -42 and returns 42.
     */
    public final long nextLong() throws IOException {
        int i = 0;
        int tokenLength = findToken();
        boolean negative = false;
        long number = 0;
        if (buffer[0] == '-') {
            i = 1;
            negative = true;
        }
        for (; i < tokenLength; i++) {
            int decimal = buffer[i] - '0';
            if (decimal < 0 || decimal > 9) {
                throw new NumberFormatException(describeInvalidNumber(tokenLength));
            }

            long newNumber = number * 10 - decimal;
            // A step that yields a larger value has wrapped past Long.MIN_VALUE.
            if (newNumber > number) {
                throw new NumberFormatException(describeInvalidNumber(tokenLength));
            }
            number = newNumber;
        }

        consume(tokenLength + 1); //+1 for the separator
        return negative ? number : -number;
    }

    public final int nextInt() throws IOException {
        long result = this.nextLong();
        if (result < Integer.MIN_VALUE || result > Integer.MAX_VALUE) {
            throw new NumberFormatException(FormatUtil.format("Value [%d] too large for an integer", result));
        }
        return (int) result;
    }

    /**
     * Appends after the existing data. At end of stream it returns -1 and bufferFill stays
     * unchanged.
     */
    private int fillBuffer() throws IOException {
        int bytesToRead = this.buffer.length - this.bufferFill;

        if (bytesToRead <= 0) {
            throw new IOException("Buffer already full!");
        }

        int bytesRead = this.stream.read(this.buffer, this.bufferFill, bytesToRead);
        if (bytesRead != -1) {
            this.bufferFill += bytesRead;
        }
        return bytesRead;
    }

    // consume data from buffer
    private void consume(int size) throws IOException {
        // Moves the remaining bytes to the front, which keeps the next token starting at index 0.
        System.arraycopy(this.buffer, size, this.buffer, 0, this.bufferFill - size);
        this.bufferFill -= size;
        // Refills only when the buffer is empty. A partly buffered token is completed by the
        // refill loop in findToken.
        if (this.bufferFill <= 0) {
            this.fillBuffer();
        }
    }

    // find token from current buffer
    private int findToken() throws IOException {
        if (this.lineEnded) {
            throw new IOException("No tokens on the current line!");
        }

        for (int i = 0; ; ) {
            if (i < this.bufferFill) {
                byte current = this.buffer[i];
                if (current == '\n') {
                    this.lineEnded = true;
                    return i;
                } else if (current == ' ') {
                    return i;
                }
                i++;
            } else if (this.fillBuffer() <= 0) {
                throw new IOException("End of stream while searching for next token");
            }
        }
    }
    /**
     * US-ASCII is a charset every Java platform must support, so the catch does not run.
     */
    private String describeInvalidNumber(int tokenLength) {
        String msg = null;
        try {
            msg = String.format("Invalid number [%s]", new String(this.buffer, 0, tokenLength, "US-ASCII"));
        } catch (UnsupportedEncodingException e) {
        }
        return msg;
    }
}
