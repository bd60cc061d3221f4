/*
 * Reads lines from a LineSource into a HeaderBlock until the first empty line, passing each
 * readLine call the character budget that remains.
 */
package app.io;

import java.io.EOFException;

import buffer.LineSource;
import http.HeaderBlock;
import http.HeaderBlockBuilder;

public final class LineReader {
    // Total number of characters still allowed for all lines read.
    public long limit = 262144;
    public final LineSource source;

    public LineReader(LineSource lineSource) {
        this.source = lineSource;
    }

    public final HeaderBlock readAll() throws EOFException {
        HeaderBlockBuilder builder = new HeaderBlockBuilder();
        while (true) {
            String line = this.source.readLine(this.limit);
            // The budget is never reset, so a later readAll call gets only what earlier calls
            // left.
            this.limit -= line.length();
            if (line.length() == 0) {
                break;
            }
            builder.addLine(line);
        }
        return builder.build();
    }
}
