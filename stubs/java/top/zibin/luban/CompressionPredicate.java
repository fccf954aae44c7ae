// Stand-in for Luban (top.zibin:Luban 1.1.x): decides which paths get compressed.
package top.zibin.luban;

public interface CompressionPredicate {
    /** True to compress the image at path; false passes it through as it is. */
    boolean apply(String path);
}
