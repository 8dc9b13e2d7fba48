/*
 * Splits lists into copied chunks: [1,2,3,4,5] with size 2 gives [1,2],[3,4],[5], and an empty
 * list gives no chunks.
 */
package com.dranetec.lib.internal.common.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtility {

    /**
     * Splits the list, in order, into lists of the given size; the last one holds the rest.
     */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> partitions = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            // Copying detaches each chunk from the source list.
            partitions.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return partitions;
    }
}
