/*
 * Keeps two class-wide string collections. One is a list of up to 100 names that rejects
 * duplicates and evicts the oldest name first. The other is a sorted set of file names gathered
 * from a directory. The mutating methods synchronize on the class, and getSet hands the set out
 * for callers to iterate and drain.
 */
package com.fenvatra.util;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class CollectionUtilities {


    public static Logger logger = Logger.getLogger(CollectionUtilities.class);

    /**
     * Static, so every instance shares one list. attemptAdd and attemptRemove lock on the
     * class, so two instances do not interleave on it.
     */
    private static List<String> list = Collections.synchronizedList(new LinkedList<String>());

    private static Set<String> set = Collections.synchronizedSortedSet(new TreeSet<String>());

    /**
     * Returns false when the name is already held. At 100 names a new one first drops the oldest,
     * so the 101st distinct name evicts the 1st and the size stays 100.
     */
    public static synchronized boolean attemptAdd(String name) {

        boolean added = false;

        if (!list.contains(name)) {

            if (list.size() >= 100) {

                // drop the oldest entry
                list.remove(0);

            }
            list.add(name);

            added = true;
        }

        return added;
    }

    public static synchronized boolean attemptRemove(String name) {

        boolean removed = false;

        if (list.contains(name)) {
            list.remove(name);
            removed = true;
        }

        return removed;
    }

    public synchronized static void fillSet(String directory, String fileRegex) {

        File[] files = new File(directory).listFiles();

        // A folder that is missing or can't be read adds nothing.
        if (files == null) {
            return;
        }

        for (File f : files) {

            // String.matches must match the whole name, so ".*dat" takes a.dat but not a.dat.bak.
            // The contains check only stops the log line from repeating for names already held.
            if (!f.isDirectory() && f.getName().matches(fileRegex) && !set.contains(f.getName())) {

                set.add(f.getName());

                logger.info("Added " + f.getName());

            }
        }
    }

    public static Set<String> getSet() {
        return set;
    }

    public static void setSet(TreeSet<String> set) {
        CollectionUtilities.set = set;
    }

    /**
     * Fills the set from ./data, then prints and removes each name in sorted order, which leaves
     * the set empty.
     */
    public static void main(String[] args) {
        System.out.println("here");
        fillSet("data", ".*dat");
        Iterator<String> it = getSet().iterator();
        while (it.hasNext()) {
            String name = it.next();
            System.out.println("sent file:" + name);
            it.remove();
            File file = new File("data", name);
        }
        System.out.println(getSet());
    }
}
