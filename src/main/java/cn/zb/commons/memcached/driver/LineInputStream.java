/*
 * Line reading, end-of-line skipping and raw byte reads over a response stream.
 */
package cn.zb.commons.memcached.driver;

import java.io.IOException;

public interface LineInputStream {
    String readLine() throws IOException;
    void clearEOL() throws IOException;
    int read(byte[] buffer) throws IOException;
}
