/*
 * Walks a tree of resource paths depth first and hands each file path that passes the filter to a
 * subclass's visitFile. walkDir asks the subclass for the children of a directory and splits them
 * into sorted file and directory sets. It visits the files first and then, when recursive is on,
 * walks each subdirectory the same way. The comparator, if set before walking, decides the order
 * within each set.
 */
package com.ibm.isccs.core.servlets;

import com.sterlingcommerce.ui.logging.SCUILoggerHelper;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public abstract class SCCSAbstractResourceVisitor {
    private static final Logger log = SCUILoggerHelper.getLogger(SCCSAbstractResourceVisitor.class.getName());

    /**
     * These are indexes into the two-element array from createBuckets, and getFilesDirs and
     * walkDir rely on these fixed positions.
     */
    private final static int DIRS_BUCKET = 1;
    private final static int FILES_BUCKET = 0;

    private boolean recursive = true;
    /**
     * Matches a whole path whose only dot is the one before "xml". For example, "/mashups/a.xml"
     * passes, while "/mashups/a.b.xml" and "/v1.0/a.xml" are skipped with a warning.
     */
    private Pattern pattern = Pattern.compile("[^\\.]*\\.xml");
    protected Comparator comparator;

    public abstract Collection getResourcePaths(String resource);

    protected boolean isDir(String path) {
       // A path counts as a directory only by its trailing slash, so getResourcePaths must return
       // directory entries in that form.
       return path.endsWith("/");
    }

    protected abstract void visitFile(String path);

    private void processDirs(Collection dirs) {
        Iterator iter  = dirs.iterator();
        while (iter.hasNext()) {
            String dir  = (String) iter.next();
            walkDir(dir);
        }
    }

    private void processFiles(Collection files) {
        String file = null;
        Iterator iter  = files.iterator();
        while (iter.hasNext()) {
            file  = (String) iter.next();
            if (!acceptFile(file)) {
                log.warn("# skip mashupxml file="+file);
                continue;
            }
            visitFile(file);
         }

    }

    private Collection[] getFilesDirs(Collection resourcePaths) {
        Collection[] buckets = createBuckets();
        Iterator iter  = resourcePaths.iterator();
        while (iter.hasNext()) {
            String path = (String) iter.next();
            if (isDir(path)) {
                if (log.isDebugEnabled()) log.debug("#dir path="+path);
                buckets[DIRS_BUCKET].add(path);
            } else {
                if (log.isDebugEnabled())log.debug("#file path="+path);
                buckets[FILES_BUCKET].add(path);
            }
        }
        return buckets;
    }

    public void walkDir(String dirPath) {
        if (log.isDebugEnabled())log.debug("> dirPath="+dirPath);
        Collection resourcePaths = getResourcePaths(dirPath);
        // A null listing ends this branch without visiting anything.
        if (resourcePaths == null) return;
        Collection[] buckets = getFilesDirs(resourcePaths);
        processFiles(buckets[FILES_BUCKET]);
        if (isRecursive()) {
            processDirs(buckets[DIRS_BUCKET]);
        }
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    protected boolean acceptFile(String path) {
        if (pattern == null) return true;
        return pattern.matcher(path).matches();
    }

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    protected Collection[] createBuckets() {
        Collection[] buckets = new Collection[2];
        for(int i = 0; i < buckets.length; i++) {
            if (comparator != null) {
                // A TreeSet keeps the paths in order and drops duplicates. Without a comparator it
                // uses natural String order, so files and subdirectories are each handled
                // alphabetically.
                buckets[i] = new TreeSet(comparator);
            } else {
                buckets[i] = new TreeSet();
            }
        }
        return buckets;
    }

}
