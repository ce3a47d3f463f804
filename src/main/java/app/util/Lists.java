package app.util;

import java.util.List;

// List helpers.
public class Lists {

    // the n-th element from the end of the list (n = 1 is the last one)
    public static <T> T fromEnd(List<T> list, int n) {
        return list.get(list.size() - n);
    }
}
