/*
 * Turns any Java-serializable object into a deflate-compressed byte sequence and back. serialize
 * writes the object with ObjectOutputStream into an in-memory buffer, compresses that buffer with
 * deflate and writes the result to the caller's stream. deserialize reads a stream to its end,
 * inflates the bytes and reads one object back. inflate and deflate are standalone byte-array
 * helpers that share no state, and both return null or empty input unchanged.
 */
package com.draratro.csx.sagent.recipe.common.contacts;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Serializer/Deserializer for object
 */
public final class ObjectCodec {
    
    /**
     * Serialize the given object, compress it and write the data to the
     * given stream
     * 
     * @param out
     *            output stream
     * @param object
     *            object to serialize
     * @throws IOException
     */
    public static void serialize(OutputStream out, Object object) throws IOException {
        ObjectOutputStream objectOut = null;
        ByteArrayOutputStream byteOut = null;
        try {
            byteOut = new ByteArrayOutputStream();
            objectOut = new ObjectOutputStream(byteOut);
            // The object and everything it references must be Serializable; otherwise writeObject
            // throws and nothing reaches out.
            objectOut.writeObject(object);
            byte[] in = byteOut.toByteArray();
            byte[] compressed = deflate(in);
            // The compressed bytes are written in one call, and out is neither flushed nor closed
            // here, so the caller keeps ownership of it.
            out.write(compressed);
        } finally {
            if (objectOut != null) {
                objectOut.close();
            }
            if (byteOut != null) {
                byteOut.close();
            }
        }
    }
    
    /**
     * Read the compressed data from the given input stream and deserialize it
     * 
     * @param in
     *            input stream
     * @return the object, or null if the stream is empty or cannot be read
     */
    public static Object deserialize(InputStream in) {
        ObjectInputStream dd = null;
        ByteArrayInputStream bb = null;
        try {
            byte[] buf = new byte[1024];
            int len = 0;
            ByteArrayOutputStream bo = null;
            try {
                bo = new ByteArrayOutputStream();
                // Reads until end of stream in 1 KB chunks, so the whole compressed payload is
                // held in memory before inflating; in itself is not closed by this method.
                while ((len = in.read(buf)) != -1) {
                    bo.write(buf, 0, len);
                }
            } finally {
                if (bo != null) {
                    bo.close();
                }
            }
            byte[] bs = bo.toByteArray();
            // An empty stream returns null straight away, before any inflating or object reading
            // is attempted.
            if (bs.length == 0) {
                return null;
            }
            byte[] inflate = inflate(bs);
            bb = new ByteArrayInputStream(inflate);
            dd = new ObjectInputStream(bb);
            // Only the first object in the inflated data is read, and the caller has to cast the
            // result to the expected type.
            return dd.readObject();
        } catch (IOException e) {
            // Read, format and class-lookup failures are printed and fall through to the final
            // null return, so a null result does not tell an empty stream apart from unreadable
            // data.
            e.printStackTrace();
        } catch (DataFormatException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (dd != null) {
                try {
                    dd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bb != null) {
                try {
                    bb.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    
    /**
     * Inflate the given data 
     * 
     * @param data data to be inflated
     * @return inflated data
     * @throws IOException
     * @throws DataFormatException
     */
    public static byte[] inflate(byte[] data) throws IOException, DataFormatException {
        if (null == data) {
            return data;
        }
        if (data.length == 0) {
            return data;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream o = null;
        try {
            o = new ByteArrayOutputStream();
            byte[] buf = new byte[1024 * 4];
            // Runs until the inflater reports the end of the compressed stream, collecting the
            // output 4 KB at a time.
            while (!inflater.finished()) {
                int i = inflater.inflate(buf);
                // A call that yields no bytes while the inflater still wants input or a preset
                // dictionary means the data ended before the compressed stream did; without this
                // throw the loop would repeat forever on truncated input.
                if (i == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("incomplete compressed data");
                }
                o.write(buf, 0, i);
            }
        } finally {
            if (o != null) {
                o.close();
            }
        }
        return o.toByteArray();
    }
    
    /**
     * Deflate the given data
     * 
     * @param data data to be deflated
     * @return deflated data
     * @throws IOException
     */
    public static byte[] deflate(byte[] data) throws IOException {
        if (null == data) {
            return data;
        }
        if (data.length == 0) {
            return data;
        }
        Deflater deflater = new Deflater();
        // BEST_COMPRESSION trades speed for size; a default Deflater emits the zlib format, which
        // the default Inflater in inflate reads back.
        deflater.setLevel(Deflater.BEST_COMPRESSION);
        deflater.setInput(data);
        // finish() before the loop marks all input as supplied, so finished() turns true once the
        // stream trailer is written; without it the loop would not end.
        deflater.finish();
        ByteArrayOutputStream o = null;
        try {
            o = new ByteArrayOutputStream();
            byte[] buf = new byte[1024 * 4];
            while (!deflater.finished()) {
                int i = deflater.deflate(buf);
                o.write(buf, 0, i);
            }
        } finally {
            if (o != null) {
                o.close();
            }
        }
        return o.toByteArray();
    }
}
