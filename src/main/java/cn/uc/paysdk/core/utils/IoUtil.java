/*
 * Stream helpers: byte and char copy loops, string reading, byte-array collection with a counted
 * copy, and an OutputStream wrapper that serializes writes on a lock. The readString overloads
 * narrow down to a Reader copied into a StringWriter, and toByteArray goes through copyCount and
 * copyLong into a ByteArrayOutputStream. The copy and read methods neither close nor flush the
 * streams they are given; closeQuietly is the separate helper for closing.
 */
package cn.uc.paysdk.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 输入/输出工具类
 * 
 */
public class IoUtil {

    /**
     * Default buffer is 8 KiB for byte copies; char copies default to 4096 chars instead.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

    /**
     * Null is ignored, and an IOException from close is printed, not rethrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if(closeable!=null){
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        copy(in, out, -1);
    }

    /**
     * -1 selects the 8192-byte default; any other value is used unchanged as the buffer length.
     */
    public static void copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        bufferSize = bufferSize == -1 ? DEFAULT_BUFFER_SIZE : bufferSize;
        byte[] buffer = new byte[bufferSize];
        int n;
        // The loop ends only when read returns -1; every chunk read, including a zero-length one,
        // is written before the next read.
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
    }

    public static void copy(Reader in, Writer out) throws IOException {
        copy(in, out, -1);
    }

    public static void copy(Reader in, Writer out, int bufferSize) throws IOException {
        // Here -1 means a 4096-char buffer, half the byte-copy default.
        bufferSize = bufferSize == -1 ? 4096 : bufferSize;
        char[] buffer = new char[bufferSize];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
    }

    public static OutputStream synchronizedStream(OutputStream out) {
        return new SynchronizedOutputStream(out);
    }

    public static OutputStream synchronizedStream(OutputStream out, Object lock) {
        return new SynchronizedOutputStream(out, lock);
    }

    /**
     * Every write, flush and close runs inside synchronized(lock). Calls through wrappers that
     * share one lock object, including one wrapper used from several threads, therefore never
     * overlap.
     */
    private static class SynchronizedOutputStream extends OutputStream {

        private OutputStream out;
        private Object lock;

        SynchronizedOutputStream(OutputStream out) {
            // Without an explicit lock, the wrapped stream itself is the monitor.
            this(out, out);
        }

        SynchronizedOutputStream(OutputStream out, Object lock) {
            this.out = out;
            this.lock = lock;
        }

        @Override
        public void write(int datum) throws IOException {
            synchronized (lock) {
                out.write(datum);
            }
        }

        @Override
        public void write(byte[] data) throws IOException {
            synchronized (lock) {
                out.write(data);
            }
        }

        @Override
        public void write(byte[] data, int offset, int length) throws IOException {
            synchronized (lock) {
                out.write(data, offset, length);
            }
        }

        @Override
        public void flush() throws IOException {
            synchronized (lock) {
                out.flush();
            }
        }

        @Override
        public void close() throws IOException {
            synchronized (lock) {
                out.close();
            }
        }
    }

    public static String readString(InputStream in) throws IOException {
        return readString(in, (String) null);
    }

    public static String readString(InputStream in, String encoding) throws IOException {
        return readString(in, encoding, -1);
    }

    public static String readString(InputStream in, String encoding, int bufferSize) throws IOException {
        // A null encoding uses InputStreamReader's platform default charset.
        Reader reader = encoding == null ? new InputStreamReader(in) : new InputStreamReader(in, encoding);
        return readString(reader, bufferSize);
    }

    public static String readString(Reader reader) throws IOException {
        return readString(reader, -1);
    }

    public static String readString(Reader reader, int bufferSize) throws IOException {
        StringWriter writer = new StringWriter();
        copy(reader, writer, bufferSize);
        return writer.toString();
    }
    
    /**
     * 将输入流中的数据转化成字节数组
     * @return 输入流数据的字节数组
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
       ByteArrayOutputStream output = new ByteArrayOutputStream();
       copyCount(input, output);
       return output.toByteArray();
    }
    
    /**
     * Returns -1 when more than Integer.MAX_VALUE bytes were copied; all the bytes have still been
     * written to output by then.
     */
    public static int copyCount(InputStream input, OutputStream output) throws IOException{
        long count=copyLong(input, output);
    	if(count>Integer.MAX_VALUE){
    		return -1;
    	}
    	return (int)count;
    }
    
    public static long copyLong(InputStream input, OutputStream output) throws IOException {
        int n;
        byte[] buffer = new byte[8192];
        long count = 0;
        // Counting in a long keeps totals past 2 GiB from overflowing before copyCount checks
        // them.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

}
