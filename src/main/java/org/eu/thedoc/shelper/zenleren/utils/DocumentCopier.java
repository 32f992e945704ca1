package org.eu.thedoc.shelper.zenleren.utils;

import android.content.Context;
import android.net.Uri;

import logging.Log2;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies between java.io.File trees and Storage Access Framework DocumentFile trees, with optional
 * filtering to SQLite files.
 */
public class DocumentCopier {

    /**
     * Copies the contents of a directory into a document directory.
     * Sub-directories are created in the destination as they are met.
     *
     * @param context        The context to use.
     * @param fromDir        The directory to copy from.
     * @param visitor        Visitor that will be notified as files are copied.
     * @param sqliteOnly     Whether to only copy sqlite files.
     * @param toDir          The directory to copy to.
     * @throws IOException if the source or destination is invalid. or copy fails.
     */
    public static void copyDirToDocument(
            Context context,
            File fromDir,
            DocumentFile toDir,
            boolean sqliteOnly,
            FileVisitor visitor
    ) throws IOException {
        if (toDir.exists() && !toDir.isDirectory()) {
            throw new IOException("Destination '" + toDir + "' exists but is not a directory");
        }
        // canWrite is false for a missing destination, so the destination directory must already
        // exist.
        if (!toDir.canWrite()) {
            throw new IOException(
                    "Destination '" + toDir + "' cannot be written to"
            );
        }
        File[] files = fromDir.listFiles();
        if (files == null) {
            throw new IOException("Failed to list contents of " + fromDir);
        }
        for (File source : files) {
            // The visitor hears about every entry, including files later skipped by the SQLite
            // filter.
            visitor.onEntry(source.getName());
            if (source.isDirectory()) {
                // If the directory cannot be created, that whole subtree is skipped without an
                // error.
                DocumentFile target = toDir.createDirectory(source.getName());
                if (target != null && target.exists()) {
                    copyDirToDocument(context, source, target, sqliteOnly, visitor);
                }
            }
            else {
                DocumentFile target = null;
                Uri uri = Uri.fromFile(source);
                // Filtering reads the header bytes of each file, so every candidate is opened once
                // before copying.
                if (sqliteOnly) {
                    if (FileUtils.isSqliteFile(context, uri)) {
                        target = toDir.createFile(FileUtils.getMimeType(context, Uri.fromFile(source)), source.getName());
                    } else {
                        Log2.debug("skipping %s", source.getAbsolutePath());
                        continue;
                    }
                } else {
                    target = toDir.createFile(FileUtils.getMimeType(context, uri), source.getName());
                }

                // createFile can return null, and such a file is skipped without an error.
                if (target == null) {
                    continue;
                }
                copyFileToDocument(context, source, target);
            }
        }
    }

    /**
     * Copies only the top-level files of fromDir. Sub-directories are ignored. With overWrite
     * false, existing targets are kept.
     */
    public static void copyDocumentFiles(Context context, DocumentFile fromDir, File toDir, boolean sqliteOnly, boolean overWrite, FileVisitor visitor) throws IOException{
        if (toDir.exists() && !toDir.isDirectory()) {
            throw new IOException("Destination '" + toDir + "' exists but is not a directory");
        }
        if (!toDir.canWrite()) {
            throw new IOException(
                    "Destination '" + toDir + "' cannot be written to"
            );
        }
        DocumentFile[] files = fromDir.listFiles();

        for (DocumentFile source : files) {
            // Unnamed entries are skipped before the visitor is told, because their name is needed
            // for both.
            if (source == null || source.getName() == null || source.getName().length() <= 0) {
                continue;
            }
            Log2.debug(" > %s", source.getName());
            visitor.onEntry(source.getName());
            File target = new File(toDir, source.getName());
            if (source.isFile()) {
                // In SQLite mode a non-SQLite file is skipped whatever overWrite says.
                if (sqliteOnly && !FileUtils.isSqliteFile(context, source.getUri())) {
                    Log2.warn("%s not valid sqlite. skipping ", target.getAbsolutePath());
                    continue;
                } else {
                    if (target.exists() && !overWrite) {
                        Log2.debug("%s exists . skipping ", target.getAbsolutePath());
                        continue;
                    }
                }

                copyDocumentToFile(context, source, target);
            }
        }
    }

    /**
     * Copies the contents of a document directory into a directory.
     * Sub-directories are created in the destination as they are met.
     *
     * @param context        The context to use.
     * @param fromDir        The directory to copy from.
     * @param visitor        Visitor that will be notified as files are copied.
     * @param sqliteOnly     Whether to only copy sqlite files.
     * @param overWrite      Whether to overWrite files in the target directory
     * @param toDir          The directory to copy to.
     * @throws IOException if the source or destination is invalid. or copy fails.
     */
    public static void copyDocumentTree(
            Context context,
            DocumentFile fromDir,
            File toDir,
            boolean sqliteOnly,
            boolean overWrite,
            FileVisitor visitor
    ) throws IOException {
        // The destination must already exist, since canWrite fails on a missing path. Nested
        // directories are then created level by level with mkdir.
        if (toDir.exists() && !toDir.isDirectory()) {
            throw new IOException("Destination '" + toDir + "' exists but is not a directory");
        }
        if (!toDir.canWrite()) {
            throw new IOException(
                    "Destination '" + toDir + "' cannot be written to"
            );
        }
        DocumentFile[] files = fromDir.listFiles();

        for (DocumentFile source : files) {
            if (source == null || source.getName() == null || source.getName().length() <= 0) {
                continue;
            }
            Log2.debug(" > %s", source.getName());
            visitor.onEntry(source.getName());
            File target = new File(toDir, source.getName());
            if (source.isDirectory()) {
                if (!target.exists()) {
                    if (target.mkdir()) {
                        Log2.debug("creating dir %s", target.getAbsolutePath());
                    }
                }
                copyDocumentTree(context, source, target, sqliteOnly, overWrite, visitor);
            }
            else {
                if (sqliteOnly && !FileUtils.isSqliteFile(context, source.getUri())) {
                    Log2.debug("%s not valid sqlite. skipping ", target.getAbsolutePath());
                    continue;
                } else {
                    if (target.exists() && !overWrite) {
                        Log2.debug("%s exists . skipping ", target.getAbsolutePath());
                        continue;
                    }
                }

                copyDocumentToFile(context, source, target);
            }
        }
    }

    /**
     * Copies a single document to a file.
     *
     * @param context The context to use.
     * @param from    The document to copy from.
     * @param to      The file to copy to.
     * @throws IOException if the destination is a directory or copy fails.
     */
    public static void copyDocumentToFile(Context context, DocumentFile from, File to) throws IOException {
        if (to.exists() && to.isDirectory()) {
            throw new IOException("Destination '" + to + "' exists but is a directory");
        }
        Log2.debug("copying %s", to.getAbsolutePath());
        InputStream ins = context.getContentResolver().openInputStream(from.getUri());
        FileUtils.copyStream(ins, new FileOutputStream(to));
        // Lengths are compared after the copy. A mismatch throws, but the partly written target is
        // left in place.
        long inSize = from.length();
        long outSize = to.length();
        if (inSize != outSize) {
            throw new IOException(
                    "Failed to copy full contents from '" + from + "' to '" + to + "'");
        }
    }

    /**
     * Copies a single file to a document.
     *
     * @param context The context to use.
     * @param from    The file to copy from.
     * @param to      The document to copy to.
     * @throws IOException if the destination is a directory or copy fails.
     */
    public static void copyFileToDocument(Context context, File from, DocumentFile to) throws IOException {
        if (to.exists() && to.isDirectory()) {
            throw new IOException("Destination '" + to + "' exists but is a directory");
        }
        InputStream ins = new FileInputStream(from);
        // "rwt" truncates the document, so a shorter source leaves none of the older content's
        // tail bytes behind.
        FileUtils.copyStream(ins, context.getContentResolver().openOutputStream(to.getUri(), "rwt"));
        long inSize = from.length();
        long outSize = to.length();
        if (inSize != outSize) {
            throw new IOException(
                    "Failed to copy full contents from '" + from + "' to '" + to + "'");
        }
    }

    /**
     * Creates any missing parent directories of target. A bare name such as "a.txt" has no parent
     * and nothing is done.
     */
    public static void ensureParentDir(File target) {
        String parent = target.getParent();
        if (parent == null || parent.isEmpty()) {
            return; // root dir
        }
        File parentFile = new File(parent);
        if (!parentFile.exists()) {
            if (parentFile.mkdirs())
                Log2.debug("created parent file %s", parentFile.getAbsolutePath());
        }
    }

    public interface FileVisitor{
        void onEntry(String name);
    }
}
