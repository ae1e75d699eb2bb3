/*
 * Slash-separated path string in which backslashes become '/', a trailing '/' marks a directory,
 * and a leading "./" or "../" marks a relative path. getParent and getLeaf cut at the last '/'.
 * merge resolves a relative path against this one by dropping one component for each "../".
 */
package android.feghahat.baharsound.ir.feghahat;

public class Path {
    String _path;

    public Path() {
    }

    public Path(String v) {
        this(v, false);
    }

    // appends a trailing "/" when asDir is set and the path has none
    public Path(String v, boolean asDir) {
        _path = v.replaceAll("\\\\", "/");

        if (asDir && !is_directory()) {
            _path += "/";
        }
    }

    public boolean is_directory() {
        return _path.endsWith("/");
    }

    // true iff path starts with "../" or "./"
    public boolean is_relative() {
        return _path.startsWith("./") || _path.startsWith("../");
    }

    /**
     * "a/b/c" gives "a/b", and the directory "a/b/" also gives "a/b", its own path without the
     * slash; with no '/' this same object is returned.
     */
    public Path getParent() {
        int n = _path.lastIndexOf('/');

        if (n != -1) {
            return new Path(_path.substring(0, n));
        }

        return this;
    }

    public String getLeaf() {
        int end = _path.length();
        if (is_directory()) {
            --end;
        }

        // For "a/b/" end is 3, the search from index 2 finds the '/' at 1, and the leaf is "b";
        // with no '/', start is -1 and the whole string is returned.
        int start = _path.lastIndexOf('/', end - 1);

        return _path.substring(start + 1, end);
    }

    public Path merge(String p) {
        return merge(new Path(p));
    }

    public Path merge(Path p) {
        if (!p.is_relative()) {
            return p;
        }

        int pickupCount = 0;
        String p2 = p._path;
        // skip all relative components of p
        for (;;) {
            if (p2.startsWith("./")) {
                p2 = p2.substring(2);
            }
            else if (p2.startsWith("../")) {
                p2 = p2.substring(3);
                ++pickupCount;
            }
            else {
                break;
            }
        }

        // pick up components from this path
        String p1 = _path;
        if (is_directory()) {
            p1 = p1.substring(0, p1.length() - 1);
        }

        // Stops when no '/' is left, so extra "../" cannot climb above the first component: "a/"
        // merged with "../../x" gives "a/x".
        while (pickupCount != 0) {
            int n = p1.lastIndexOf('/');
            if (n == -1) break;
            p1 = p1.substring(0, n);
            --pickupCount;
        }

        // For example, "a/b/c/" merged with "../d" drops "c" and gives "a/b/d".
        return new Path(p1 + "/" + p2);
    }

    public String toString() {
        return _path;
    }
}
