/*
 * Stand-in for the simple file-storage library's Storage (not served here): files kept in folders
 * under one root folder. A failed read or write throws a RuntimeException.
 */
package com.sromku.simple.storage;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class Storage {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private File mRoot;

    Storage(File root) {
        mRoot = root;
    }

    // ------------------------------- Folders -------------------------------------
    public boolean isDirectoryExists(String directoryName) {
        return new File(mRoot, directoryName).isDirectory();
    }

    public boolean createDirectory(String directoryName) {
        return new File(mRoot, directoryName).mkdirs();
    }
    // ------------------------------- Folders -------------------------------------



    // ------------------------------- Files -------------------------------------
    public boolean isFileExist(String directoryName, String fileName) {
        return new File(new File(mRoot, directoryName), fileName).isFile();
    }

    public boolean deleteFile(String directoryName, String fileName) {
        return new File(new File(mRoot, directoryName), fileName).delete();
    }

    public boolean createFile(String directoryName, String fileName, String content) {
        return createFile(directoryName, fileName, content.getBytes(UTF_8));
    }

    public boolean createFile(String directoryName, String fileName, byte[] content) {
        createDirectory(directoryName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(new File(mRoot, directoryName), fileName));
            out.write(content);
            return true;
        } catch (IOException e) {
            throw new RuntimeException("Failed to write " + directoryName + "/" + fileName, e);
        } finally {
            close(out);
        }
    }

    public String readTextFile(String directoryName, String fileName) {
        return new String(readFile(directoryName, fileName), UTF_8);
    }

    public byte[] readFile(String directoryName, String fileName) {
        InputStream in = null;
        try {
            in = new FileInputStream(new File(new File(mRoot, directoryName), fileName));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Failed to read " + directoryName + "/" + fileName, e);
        } finally {
            close(in);
        }
    }
    // ------------------------------- Files -------------------------------------

    private void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
